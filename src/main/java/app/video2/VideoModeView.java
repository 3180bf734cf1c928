/*
 * Inflates module_video_layout as a ConstraintLayout that fills its container and hands it to the
 * ViewHost framework through getViewGroup. Its ivTakeVideo image view starts disabled and
 * invisible. This class never changes that, so a thumbnail set through setThumbnail shows only
 * after other code enables and shows the view.
 */
package app.video2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;

import app.viewhost.ViewHost;
import camera.callback.HandTrackBtnListener;

public class VideoModeView extends ViewHost {
    public ConstraintLayout rootView;
    public ImageView takeVideoButton;

    public VideoModeView(Context context, HandTrackBtnListener handTrackBtnListener) {
        super(context, handTrackBtnListener);
        // 初始化根布局
        rootView = (ConstraintLayout) LayoutInflater.from(context)
                .inflate(R.layout.module_video_layout, null);

        // 设置布局参数
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        // Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT params
        // are set here to make the view fill its container.
        rootView.setLayoutParams(params);

        // 初始化视图组件
        takeVideoButton = rootView.findViewById(R.id.ivTakeVideo);
        takeVideoButton.setEnabled(false);
        // INVISIBLE rather than GONE keeps the button's space, so views constrained to it keep
        // their positions.
        takeVideoButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public ViewGroup getViewGroup() {
        return rootView;
    }

    /**
     * Sets the image even while the view is hidden, so it is already in place when the view is
     * shown.
     */
    public void setThumbnail(Bitmap bitmap) {
        takeVideoButton.setImageBitmap(bitmap);
    }
}
