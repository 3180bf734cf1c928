/*
 * The start command's host (not a stand-in): runs the app with Robolectric as its host. It loads the
 * Application that the manifest names, brings up the stand-ins (the server standin.AppServer with its
 * routes, the phone standin.PhoneStandIn with its cameras, the gimbal standin.GimbalStandIn), sends
 * the LAUNCHER intent to the activity that the manifest declares for it, prints the visible texts of
 * the screen it reaches and writes a PNG screenshot of it.
 *   mvn -q test -Dtest=StartApp                      the launcher as a user first sees it
 *   mvn -q test -Dtest=StartApp -Dstart.accept=true  taps the consent's positive button (where the
 *                                                    launcher asks) and goes on to the screen it routes to
 * -Dstart.png=FILE (default target/start.png), -Dstart.gimbal=NAME and -Dstart.gimbal.category=1|2.
 * -Dstart.orientation=portrait|landscape holds the phone so (PhoneStandIn.hold; portrait when unset).
 * -Dstart.deviceType=N picks the build's device type (app.device2.DeviceType, 1 when unset), which the
 * launcher routes by: 1 the main screen, 10 JXGimbalSHomeActivity, any other JXHomeActivity.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import app.device2.DeviceType;
import standin.AccountRoutes;
import standin.ContentRoutes;
import standin.GimbalStandIn;
import standin.PhoneStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        String url = ContentRoutes.register();
        AccountRoutes.register();
        System.setProperty("app.server.url", url);
        System.out.println("server stand-in: " + url);
    }

    @Test
    public void start() throws Exception {
        DeviceType.currentType = Integer.getInteger("start.deviceType", 0);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        PhoneStandIn.install();
        PhoneStandIn.hold(PhoneStandIn.Held.valueOf(System.getProperty("start.orientation", "portrait").toUpperCase(Locale.ROOT)));
        GimbalStandIn.install(System.getProperty("start.gimbal", "SMART_S1"),
                Integer.getInteger("start.gimbal.category", 1)).advertise();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) {
            throw new AssertionError("the manifest declares no MAIN/LAUNCHER activity");
        }
        launch.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<? extends Activity> screen = open(launch);

        if (Boolean.getBoolean("start.accept")) {
            View sure = findInWindows(app.getResources().getIdentifier("btnSure", "id", app.getPackageName()));
            if (sure == null) {
                // types 2 to 4 ask no consent: the launcher routes after its splash
                System.out.println("(no consent button on this screen)");
            } else {
                sure.performClick();
            }
            idle(Duration.ofSeconds(2));
            // Robolectric's record of started activities is read once here; the old screen is torn
            // down only if it is finishing, else it stays alive beneath the next.
            Intent next = shadowOf(screen.get()).getNextStartedActivity();
            if (next != null) {
                if (screen.get().isFinishing()) {
                    screen.pause().stop().destroy();
                }
                screen = open(next);
            }
        }
        report(screen.get());
    }

    private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        System.out.println("starting " + intent.getComponent().getClassName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle(Duration.ofMillis(500));
        return controller;
    }

    /** Idles the main looper in steps, giving the app's background threads (server calls) real time to answer. */
    private static void idle(Duration time) {
        // Ten rounds of 100 ms real sleep, each idling the looper a tenth of time: two seconds
        // advance the clock 200 ms per round yet take about one real second.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(time.dividedBy(10));
        }
    }

    private static List<View> windows() {
        return WindowManagerGlobal.getInstance().getWindowViews();
    }

    private static View findInWindows(int id) {
        List<View> roots = windows();
        // Windows are walked from last to first, so a dialog above the activity wins over a view
        // with the same id beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private static void report(Activity screen) throws Exception {
        System.out.println("screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
        List<View> roots = new ArrayList<>(windows());
        roots.remove(screen.getWindow().getDecorView());
        roots.add(0, screen.getWindow().getDecorView());
        for (View root : roots) {
            printTexts(root);
        }
        File png = new File(System.getProperty("start.png", "target/start.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            screenshot(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** The activity's window with every window above it (dialogs), centred and dimmed as on a phone. */
    private static Bitmap screenshot(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        // At least 1x1, since createBitmap rejects a zero size before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        List<View> roots = new ArrayList<>(windows());
        roots.remove(decor);
        roots.add(0, decor);
        for (View root : roots) {
            if (!root.isShown() || root.getWidth() == 0) {
                continue;
            }
            if (root != decor && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    // A dimAmount of 0.6 paints black at alpha 153 over all drawn so far, before
                    // the dialog itself.
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
            }
            int save = canvas.save();
            // The decor stays at the top left; others are centred, e.g. a 600x400 dialog on a
            // 720x1480 bitmap goes to (60, 540).
            canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, root == decor ? 0 : (bitmap.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        return bitmap;
    }
}
