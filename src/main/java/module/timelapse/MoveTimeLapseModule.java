/*
 * Builds the moving time-lapse screen as a ViewHost: the constructor inflates the layout once and
 * keeps its root and time-lapse view, and getViewGroup returns that same root after telling the
 * view to show the device location.
 */
package module.timelapse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.moveTimeLapse.about.JXMoveTimeLapseView;

import app.viewhost.ViewHost;
import camera.callback.HandTrackBtnListener;

public class MoveTimeLapseModule extends ViewHost {
    public ConstraintLayout root;
    public JXMoveTimeLapseView timeLapseView;
    public MoveTimeLapseModule(Context context, HandTrackBtnListener handTrackBtnListener) {
        super(context, handTrackBtnListener);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with no parent, so the XML root's layout params are not applied, and the
        // match-parent params set below stand in their place.
        root = (ConstraintLayout)layoutInflater.inflate(R.layout.module_movetimelapse_layout,null);

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(lp);

        timeLapseView = root.findViewById(R.id.moveTimeLapse_moveTimeLapseAlert);
    }

    @Override
    public ViewGroup getViewGroup() {
        // This runs on every call, so each time the host fetches the view the device location is
        // shown again.
        timeLapseView.showDeviceLocation();
        return root;
    }

    public JXMoveTimeLapseView getTimeLapseView(){
        return  timeLapseView;
    }

}
