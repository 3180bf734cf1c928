/*
 * Builds a full-screen Dialog that the user cannot cancel, holding a JXAudioWaveDlgView sized from
 * the display, and binds the music model into it. The view's close and wave-state callbacks are
 * passed on to a weakly held DialogListener. show can be called more than once: the dialog is
 * built on the first call, but every call binds the model again. dismiss pauses the wave and drops
 * the dialog, so the next show builds a new dialog and view.
 */
package com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model.JXMusicModel;

import java.lang.ref.WeakReference;

public class AudioWaveDialogController implements JXAudioWaveDlgView.Listener {
    public interface DialogListener{
        void onDialogClose();
        void onWaveStateChanged(boolean playing);
    }
    public Context context;
    public float density;
    public float screenWidth,screenHeight;
    public JXAudioWaveDlgView waveView;
    public JXMusicModel musicModel;
    public Dialog dialog = null;
    /**
     * Held weakly, so the caller must keep its own strong reference to the listener, or the
     * callbacks stop once it is collected.
     */
    public WeakReference<DialogListener> listenerRef;
    public AudioWaveDialogController(@NonNull Context context,JXMusicModel musicModel) {
        this.context = context;
        this.musicModel = musicModel;
        initScreenMetrics();
    }
    @Override
    public void onClose() {
        // Only passes the close request on; the dialog stays open until dismiss is called.
        if (listenerRef !=null && listenerRef.get() !=null){
            listenerRef.get().onDialogClose();
        }
    }
    @Override
    public void onWaveStateChanged(boolean playing) {
        if (listenerRef !=null && listenerRef.get() !=null){
            listenerRef.get().onWaveStateChanged(playing);
        }
    }

    public void dismiss(){
        if (waveView !=null){
            waveView.pauseWave();
        }
        if (dialog !=null){
            dialog.dismiss();
            // Cleared so that a later show builds a new Dialog and wave view instead of reusing
            // the dismissed one.
            dialog = null;
        }
    }
    public final void initScreenMetrics(){
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        density  = displayMetrics.density ;
        screenWidth = displayMetrics.widthPixels;
        screenHeight =  displayMetrics.heightPixels;
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.FullScreenDialog);
            // Example: a 1080 by 2160 pixel display gives a 734 by 1188 pixel view, because the
            // casts truncate 734.4 and 1188.0.
            int width = (int) (screenWidth * 0.68);
            int height = (int) (screenHeight * 0.55);
            JXAudioWaveDlgView view = new JXAudioWaveDlgView(context,null,width,height);
            waveView = view;
            view.setListener(this);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            params.width = width;
            params.height = height;
            dialog.setContentView(view, params);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        // Runs on every show, not just the first, so each call binds the model again and calls
        // startPlayback in the view.
        updateView();
        dialog.show();
    }
    public final void updateView(){
        if (waveView != null){
            waveView.bindMusic(musicModel);
        }
    }
    public void setListener(DialogListener listener){
        this.listenerRef = new WeakReference<>(listener);
    }
}
