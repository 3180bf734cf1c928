/*
 * Runs BlurUtils.blurBitmap on a new background thread and delivers the result to the callback
 * through a main-looper handler. The view constructor renders the view into a bitmap right away,
 * so the blur shows the view as it was at construction, not at start.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Blurs on a worker thread and hands the result to the callback on the main thread. A view is
 * drawn on the calling thread first, since drawing must happen there.
 */
public class AsyncBlur {

    public interface BlurCallback {
        void onBlurred(Bitmap bitmap);
    }

    public final Context context;
    public final Bitmap source;
    public final BlurOptions options;
    public final BlurCallback callback;

    public AsyncBlur(View view, BlurOptions options, BlurCallback callback) {
        this(view.getContext(), snapshot(view, options), options, callback);
    }

    public AsyncBlur(Context context, Bitmap source, BlurOptions options, BlurCallback callback) {
        this.context = context;
        this.source = source;
        this.options = options;
        this.callback = callback;
    }

    private static Bitmap snapshot(View view, BlurOptions options) {
        // The bitmap size comes from options, at least 1x1, not from the view's own size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(options.width, 1), Math.max(options.height, 1), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    public void start() {
        // The handler is bound to the main looper before the thread starts, so the callback always
        // runs on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        // Each start call spawns its own thread, so calling it twice blurs twice and calls back
        // twice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap blurred = BlurUtils.blurBitmap(context, source, options);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onBlurred(blurred);
                        }
                    }
                });
            }
        }, "AsyncBlur").start();
    }
}
