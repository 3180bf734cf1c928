/*
 * Shows every video of one module in a full-screen list and opens the player for whichever video
 * is tapped. onCreate has to set the content view before setupVideoList looks up the root, and
 * load the model before bindModuleModel receives it. A tap arrives through onVideoClick and passes
 * the chosen model on to JXMainVideoPlayActivity.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainHomeAbout.moreVideo;

import android.content.Intent;
import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.DeviceCheck;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainHomeAbout.mainHome.ui.videoList.JXMainVideoListUI;
import com.pelrono.dratanix.activitys.mainAbout.mainHomeAbout.mainVideoPlay.JXMainVideoPlayActivity;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

public class JXModuleVideoActivity extends BaseActivity implements JXMainVideoListUI.VideoListListener {
    public JXVideoModuleModel videoModule;
    public JXMainVideoListUI videoListUi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemBars();
        setContentView(R.layout.activity_main_video_list);
        loadModuleModel();
        setupVideoList();
        bindModuleModel(videoModule);
    }

    @Override
    public void onBack() {
        finishWithAnimation();
    }

    public final void loadModuleModel() {
        Bundle extras = getIntent().getExtras();
        // The result may be null. bindModuleModel then skips binding and the list stays empty.
        videoModule = (JXVideoModuleModel) extras.getSerializable("videoModuleModel");
    }

    public final void setupVideoList() {
        ConstraintLayout root = (ConstraintLayout) findViewById(R.id.main_video_list_root);
        int rootId = root.getId();
        JXMainVideoListUI listUi = new JXMainVideoListUI(this);
        // Registering here routes list taps to onVideoClick.
        listUi.setListener(this);
        videoListUi = listUi;
        ConstraintLayout.LayoutParams lay = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        if (DeviceCheck.hasStatusBarInset()) {
            // setPadding takes raw pixels, so the 58 offset is not scaled by screen density. It is
            // applied only when hasStatusBarInset returns true.
            listUi.setPadding(0,58, 0, 0);
        }
        lay.leftToLeft = rootId;
        lay.rightToRight = rootId;
        lay.topToTop = rootId;
        lay.bottomToBottom = rootId;
        root.addView(listUi, lay);
    }

    public final void bindModuleModel(JXVideoModuleModel model) {
        if (model == null) return;
        if (videoListUi == null) return;
        videoListUi.setModule(model);
    }

    @Override
    public void onVideoClick(JXVideoModel model) {
        Intent intent = new Intent(JXModuleVideoActivity.this, JXMainVideoPlayActivity.class);
        Bundle bundle = new Bundle();
        // The key must match the one JXMainVideoPlayActivity.onPreLayout reads, or the player gets
        // no model.
        bundle.putSerializable("videoModel", model);
        intent.putExtras(bundle);
        startActivityWithAnim(intent);
    }
}
