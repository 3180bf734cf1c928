/*
 * Static view helpers: fadeIn runs an alpha animation from transparent to opaque over the given
 * milliseconds, and containsZero reports whether any argument is zero.
 */
package blur;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class ViewUtils {


    public static void fadeIn(View view, int duration) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(duration);
        view.startAnimation(anim);
    }


    public static boolean containsZero(int... values) {
        for (int v : values) if (v == 0) return true;
        return false;
    }

}
