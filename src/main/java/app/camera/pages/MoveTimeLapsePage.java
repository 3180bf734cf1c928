/*
 * Camera mode page holding an inflated ConstraintLayout and the JXMoveTimeLapseView inside it.
 * createView calls switchToLocation on that view before handing out the layout.
 */
package app.camera.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.timeLapse.JXMoveTimeLapseView;

import app.camera.callback.HandTrackCallback;

public class MoveTimeLapsePage extends CameraModePage{

    public ConstraintLayout layout;
    public JXMoveTimeLapseView moveTimeLapseView;

    public MoveTimeLapsePage(Context context, HandTrackCallback controller) {
        super(context, controller);
        // No parent is passed, so full-size layout params are applied by hand.
        layout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.module_movetimelapse_layout, null);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        moveTimeLapseView = layout.findViewById(R.id.moveTimeLapse_moveTimeLapseAlert);
    }

    @Override
    public ViewGroup createView() {
        // Runs on every createView call, not only the first, while the layout itself is built only
        // once.
        moveTimeLapseView.switchToLocation();
        return layout;
    }

    public JXMoveTimeLapseView getMoveTimeLapseView(){ return moveTimeLapseView; }
}
