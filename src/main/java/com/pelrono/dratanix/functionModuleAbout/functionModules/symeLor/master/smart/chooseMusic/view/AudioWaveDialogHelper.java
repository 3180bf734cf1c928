/*
 * Shows a JXMusicModel in a dialog whose only content is a JXAudioWaveDlgView, sized from screen
 * metrics that the constructor reads once. show builds the dialog and view on its first call, then
 * rebinds the model and shows the dialog on every call. dismiss stops the wave and clears the
 * dialog. The helper registers itself as the view's listener and forwards close clicks as
 * onDismiss and scroll-state changes as onPlaybackChanged to a weakly held DialogListener. Those
 * events are dropped if setListener was never called or the listener has been collected.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.model.JXMusicModel;

import java.lang.ref.WeakReference;

public class AudioWaveDialogHelper implements JXAudioWaveDlgView.WaveDialogListener {

    public Context context;
    public WeakReference<DialogListener> listener;
    public Dialog dialog = null;
    public float density;//显示像素密度
    public float screenWidth;//屏幕宽度
    public float screenHeight;//屏幕高度

    public JXAudioWaveDlgView waveView;

    public JXMusicModel model;

    @Override
    public void onCloseClicked() {
        if (listener != null && listener.get() != null) {
            listener.get().onDismiss();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (listener != null && listener.get() != null) {
            listener.get().onPlaybackChanged(visible);
        }
    }

    public void dismiss() {
        if (waveView != null) {
            waveView.stopWave();
        }
        if (dialog != null) {
            dialog.dismiss();
            // Nulling the dialog makes the next show build a new dialog and a new wave view
            // instead of reshowing the old ones.
            dialog = null;
        }
    }

    public AudioWaveDialogHelper(@NonNull Context context, JXMusicModel model) {
        this.context = context;
        this.model = model;
        readDisplayMetrics();
    }

    /**
     * Pixel sizes are read once in the constructor, so later changes to the screen size are not
     * picked up by show.
     */
    public final void readDisplayMetrics() {
        final DisplayMetrics dMetrics = this.context.getResources().getDisplayMetrics();
        density = dMetrics.density;
        screenWidth = dMetrics.widthPixels;
        screenHeight = dMetrics.heightPixels;
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(this.context, R.style.FullScreenDialog);
            // Example: on a 1080x2400 pixel screen, 1080*0.68 = 734.4 truncates to 734 and
            // 2400*0.55 = 1320, so the view is 734x1320.
            int width = (int) (screenWidth * 0.68);
            int height = (int) (screenHeight * 0.55);
            waveView = new JXAudioWaveDlgView(context, null, width, height);
            waveView.setListener(this);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
            params.width = width;
            params.height = height;
            dialog.setContentView(waveView, params);
            dialog.setCanceledOnTouchOutside(false);
            // With both cancel paths off, neither an outside touch nor back closes the dialog,
            // leaving the view's close button as the route out.
            dialog.setCancelable(false);
        }
        // Binding runs on every show, not only the first, so changing model before calling show
        // again displays the new audio.
        bindModel();
        dialog.show();
    }

    public final void bindModel() {
        if (waveView != null) {
            waveView.bindModel(model);
        }
    }

    public void setListener(DialogListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public interface DialogListener {
        void onPlaybackChanged(boolean status);

        void onDismiss();
    }
}
