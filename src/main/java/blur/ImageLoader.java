/*
 * A fluent entry point for blurring a view group, a view or a bitmap. with() returns a LoadBuilder
 * that collects one BlurOptions object (radius, sampling, placeholder color) plus fade and async
 * flags. forView and forBitmap hand that same options object to a request. Each into or toBitmap
 * call fills in width and height from its source, then blurs through BlurUtils directly or through
 * AsyncBlur with a callback. LoadBuilder.into adds a tagged overlay view to the container, which
 * removeTaggedView finds again by that tag.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageLoader {


  public static final String TAG = "d";

  public static String getTag() {
    return TAG;
  }

  public static void removeTaggedView(ViewGroup container) {
    // findViewWithTag compares tags with equals and returns the first match, so each call removes
    // at most one overlay.
    View taggedView = container.findViewWithTag(TAG);
    if (taggedView != null) {
      container.removeView(taggedView);
    }
  }

  /**
   * Creates a builder for blurring into views or bitmaps.
   */
  public static LoadBuilder with(Context context) {
    return new LoadBuilder(context);
  }

  /**
   * Holds the blur options and how the result is shown.
   */
  public static class LoadBuilder {
    public final Context context;
    public final View view;
    public final BlurOptions options;
    public boolean fade;
    public boolean async;
    /**
     * The duration is in milliseconds and is passed to the AlphaAnimation; setFadeDuration also
     * turns fading on.
     */
    public int fadeDuration = 300;

    public LoadBuilder(Context context) {
      this.context = context;
      // The builder has one overlay view, tagged so that removeTaggedView can find it after into()
      // has added it.
      this.view = new View(context);
      this.view.setTag(TAG);
      this.options = new BlurOptions();
    }

    public LoadBuilder enableFade() {
      this.fade = true;
      return this;
    }

    public LoadBuilder setFadeDuration(int duration) {
      this.fade = true;
      this.fadeDuration = duration;
      return this;
    }

    public LoadBuilder enableAsync() {
      this.async = true;
      return this;
    }

    public LoadBuilder placeholder(int color) {
      this.options.color = color;
      return this;
    }

    public LoadBuilder radius(int px) {
      this.options.radius = px;
      return this;
    }

    public LoadBuilder sampling(int factor) {
      this.options.scale = factor;
      return this;
    }

    /**
     * The request shares this options object by reference, and async is copied by value now, so
     * calling enableAsync after forView does not affect the request.
     */
    public ViewRequest forView(View child) {
      return new ViewRequest(context, child, options, async);
    }

    public BitmapRequest forBitmap(Bitmap bitmap) {
      return new BitmapRequest(context, bitmap, options, async);
    }

    public void into(ViewGroup container) {
      // Measured sizes are 0 until the container has been measured, so into() is meant to run
      // after layout.
      options.width = container.getMeasuredWidth();
      options.height = container.getMeasuredHeight();
      if (async) {
        new AsyncBlur(container, options, new AsyncBlur.BlurCallback() {
          @Override
          public void onBlurred(Bitmap bitmap) {
            showDrawable(container, new BitmapDrawable(container.getResources(), bitmap));
          }
        }).start();
      } else {
        showDrawable(container, new BitmapDrawable(context.getResources(), BlurUtils.blurView(container, options)));
      }
    }

    /**
     * The drawable becomes the overlay's background, the overlay is added on top of the
     * container's children, and only then does the optional fade start.
     */
    public final void showDrawable(ViewGroup container, Drawable drawable) {
      view.setBackground(drawable);
      container.addView(view);
      if (this.fade) ViewUtils.fadeIn(this.view, this.fadeDuration);
    }

  }

  public static class ViewRequest {
    public final Context context;
    public final View view;
    public final BlurOptions options;
    public final boolean async;

    public ViewRequest(Context context, View view, BlurOptions options, boolean async) {
      this.context = context;
      this.view = view;
      this.options = options;
      this.async = async;
    }

    public void into(ImageView imageView) {
      options.width = view.getMeasuredWidth();
      options.height = view.getMeasuredHeight();
      if (async) {
        new AsyncBlur(view, options, new AsyncBlur.BlurCallback() {
          @Override
          public void onBlurred(Bitmap bitmap) {
            final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            imageView.setImageDrawable(drawable);
          }
        }).start();
      } else {
        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BlurUtils.blurView(view, options));
        imageView.setImageDrawable(drawable);
      }
    }

    /**
     * This always blurs asynchronously, whatever the async flag says, and delivers the bitmap to
     * the given callback.
     */
    public void into(AsyncBlur.BlurCallback callback) {
      options.width = view.getMeasuredWidth();
      options.height = view.getMeasuredHeight();
      new AsyncBlur(view, options, callback).start();
    }

    public Bitmap toBitmap() {
      // A request built with async enabled is rejected here, because toBitmap must return the
      // bitmap synchronously.
      if (async) throw new IllegalArgumentException("Use getAsync() instead of async().");
      options.width = view.getMeasuredWidth();
      options.height = view.getMeasuredHeight();
      return BlurUtils.blurView(view, options);
    }

  }

  public static class BitmapRequest {
    public final Context context;
    public final Bitmap bitmap;
    public final BlurOptions options;
    public final boolean async;

    public BitmapRequest(Context context, Bitmap bitmap, BlurOptions options, boolean async) {
      this.context = context;
      this.bitmap = bitmap;
      this.options = options;
      this.async = async;
    }

    public void into(ImageView imageView) {
      // The size comes from the source bitmap itself rather than from a measured view.
      options.width = bitmap.getWidth();
      options.height = bitmap.getHeight();
      if (async) {
        new AsyncBlur(imageView.getContext(), bitmap, options, new AsyncBlur.BlurCallback() {
          @Override
          public void onBlurred(Bitmap bitmap) {
            final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            imageView.setImageDrawable(drawable);
          }
        }).start();
      } else {
        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BlurUtils.blurBitmap(imageView.getContext(), bitmap, options));
        imageView.setImageDrawable(drawable);
      }
    }

  }

}
