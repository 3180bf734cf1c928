/*
 * Inflates module_dornefen_layout as a ConstraintLayout that fills its container and hands it to
 * the ViewHost framework through getViewGroup. Its one control is the ivTakePhoto image view, and
 * setThumbnail replaces that view's image.
 */
package app.dornefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;

import app.viewhost.ViewHost;
import camera.callback.HandTrackBtnListener;

public class DorneFenView extends ViewHost {
    public ConstraintLayout rootView;
    public ImageView takePhotoButton;

    public DorneFenView(Context context, HandTrackBtnListener handTrackBtnListener) {
        super(context, handTrackBtnListener);
        // 初始化根布局
        rootView = (ConstraintLayout) LayoutInflater.from(context)
                .inflate(R.layout.module_dornefen_layout, null);

        // 设置布局参数
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        // Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT params
        // are set here to make the view fill whatever container it is added to.
        rootView.setLayoutParams(params);

        // 初始化视图组件
        takePhotoButton = rootView.findViewById(R.id.ivTakePhoto);
    }

    @Override
    public ViewGroup getViewGroup() {
        return rootView;
    }

    /**
     * Like any view update, this must run on the main thread.
     */
    public void setThumbnail(Bitmap bitmap) {
        takePhotoButton.setImageBitmap(bitmap);
    }
}
