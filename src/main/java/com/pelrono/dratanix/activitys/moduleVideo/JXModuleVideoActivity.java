/*
 * Shows the videos of one module. It reads a serialized JXVideoModuleModel from the intent, builds
 * a JXMainVideoListUI in code inside the root ConstraintLayout, and binds the module to it.
 * Selecting a video opens the player activity with that video. The onCreate order matters: the
 * model and the list must both exist before bindVideoModel, whose null guards would otherwise skip
 * binding and leave the list empty.
 */
package com.pelrono.dratanix.activitys.moduleVideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.SdkVersion;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.main.ui.videoList.JXMainVideoListUI;
import com.pelrono.dratanix.activitys.videoPlay.JXMainVideoPlayActivity;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

public class JXModuleVideoActivity extends BaseActivity implements JXMainVideoListUI.VideoListListener {

    public JXVideoModuleModel videoModuleModel;
    public JXMainVideoListUI videoListUI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemBars();
        setContentView(R.layout.activity_main_video_list);
        loadVideoModel();
        initVideoListUI();
        bindVideoModel(videoModuleModel);
    }

    @Override
    public void onBackClick() {
        finishWithSlideOut();
    }

    public final void loadVideoModel() {
        Bundle bundle = getIntent().getExtras();
        // The model is read under the key "videoModuleModel", so the starting intent must put it
        // under exactly that key.
        videoModuleModel = (JXVideoModuleModel) bundle.getSerializable("videoModuleModel");
    }

    public final void initVideoListUI() {
        ConstraintLayout root = (ConstraintLayout) findViewById(R.id.main_video_list_root);
        int parentId = root.getId();

        // Create and setup the video list UI
        JXMainVideoListUI videoListView = new JXMainVideoListUI(this);
        videoListView.setListener(this);
        this.videoListUI = videoListView;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // setPadding takes raw pixels, so on SDK 28 and below the list is pushed down by 58 px
        // whatever the screen density.
        if (SdkVersion.isSdkAtMost28()) {
            videoListView.setPadding(0, 58, 0, 0);
        }
        // Pinning all four edges to the root, together with the MATCH_PARENT size, makes the list
        // fill the root.
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;
        root.addView(videoListView, layoutParams);
    }

    public final void bindVideoModel(JXVideoModuleModel videoModule) {
        if (videoModule == null) {
            return;
        }
        if (this.videoListUI == null) {
            return;
        }
        this.videoListUI.bindModule(videoModule);
    }

    @Override
    public void onVideoSelected(final JXVideoModel videoModel) {
        Intent intent = new Intent(JXModuleVideoActivity.this,
                JXMainVideoPlayActivity.class);
        Bundle bd = new Bundle();
        // The chosen video travels to the player serialized under the key "videoModel".
        bd.putSerializable("videoModel", videoModel);
        intent.putExtras(bd);
        startActivityWithSlideIn(intent);
    }
}
