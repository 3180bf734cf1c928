package app.layout;

import android.content.Context;
import android.graphics.Rect;

import app.device3.AlbumRepository;

/**
 * Holds timings, sizes and bottom rectangles for slider positioning,
 * computed from the screen size and display density.
 */
public class SliderConfig {

    public Context context;
    /** The full bottom rect, 40% of the screen height. */
    public Rect bottomRect;
    /** A smaller bottom rect, 34% of the screen height. */
    public Rect smallBottomRect;
    public Rect currentRect;
    public boolean enabled;
    public boolean visible;
    public boolean interactive;

    public int primaryHeight;
    public int secondaryHeight;
    public int tertiaryHeight;

    public boolean animatePrimary;
    public boolean animateSecondary;
    public boolean animateTertiary;
    public boolean animateQuaternary;

    public float primaryOffset;
    public int secondaryOffset;
    public int tertiaryOffset;

    public long primaryDuration;
    public long secondaryDuration;
    public long tertiaryDuration;

    public boolean autoHide;
    public boolean changed;

    public interface RectChangeListener {
        void onRectChanged(Rect rect);
    }

    public RectChangeListener rectListener;

    public SliderConfig(Context context) {
        this.context = context;
        primaryDuration = 200;
        secondaryDuration = 100;
        tertiaryDuration = 100;
        autoHide = true;

        // currentRect is set to this same Rect object, so changing its fields changes both until
        // currentRect is reassigned.
        bottomRect = getBottomRect(context);
        smallBottomRect = getSmallBottomRect(context);

        // default position
        currentRect = bottomRect;

        changed = false;

        // Runs last because the offsets read the density through context, which is set above.
        applyDefaults();
    }

    /**
     * Returns the smaller bottom area, 34% of the screen height.
     */
    public static Rect getSmallBottomRect(Context context) {
        return createBottomRect(context, 0.34f);
    }

    /**
     * Returns the full bottom area used for sliders, 40% of the screen height.
     */
    public static Rect getBottomRect(Context context) {
        return createBottomRect(context, 0.4f);
    }

    /**
     * Creates a full-width rect at the bottom of the screen whose height is the given
     * fraction of the screen height.
     */
    public static Rect createBottomRect(Context context, float scale) {
        // The height truncates toward zero: on a 2000 px screen, 0.4 gives 800, so the rect spans
        // y 1200 to 2000.
        int bottomHeight = (int) (AlbumRepository.getScreenHeight(context) * scale);
        return new Rect(0, AlbumRepository.getScreenHeight(context) - bottomHeight, AlbumRepository.getScreenWidth(context), AlbumRepository.getScreenHeight(context));
    }

    /**
     * Final because the constructor calls it. It also resets visible to false and enabled and
     * interactive to true.
     */
    public final void applyDefaults() {
        enabled = true;

        // These heights are plain numbers and are not scaled by density, unlike the offsets below.
        primaryHeight = 44;
        secondaryHeight = 34;
        tertiaryHeight = 34;

        // Scale pixel-dependent values by the display density.
        animatePrimary = true;
        // Offsets are density-scaled pixels; at density 2 they come to 60, 70 and 100.
        primaryOffset = AlbumRepository.getDensity(context) * 30;

        animateSecondary = true;
        secondaryOffset = AlbumRepository.getDensity(context) * 35;

        animateTertiary = true;
        tertiaryOffset = AlbumRepository.getDensity(context) * 50;

        animateQuaternary = true;

        visible = false;
        interactive = true;
    }

}
