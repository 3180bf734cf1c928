package com.pelrono.dratanix.module.symeLor.galviRix.compose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.media.clip.ClipInfo;
import app.media.compose.MediaComposer;
import app.media.config.ComposeConfig;

import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Await;

/**
 * Joining the smart template's clips: the concat list is written next to the first clip and ffmpeg
 * (a stand-in here, which is not available) reports the failure to the compose screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoComposerTest {

    private final int[] failed = {0};
    private final ArrayList<Long> finishes = new ArrayList<>();
    /** Held here: the composer keeps its listener only weakly. */
    private final VideoComposer.ComposeListener listener = new VideoComposer.ComposeListener() {
        public void onReset() {}
        public void onSuccess(ArrayList<String> p, String out, long t) { finishes.add(t); }
        public void onProgress(int progress) {}
        public void onFailed() { failed[0]++; }
    };

    @Test
    public void clipsAreListedInOrderAndTheMissingFfmpegReportsAFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "clips");
        dir.mkdirs();
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(dir + "/1.mp4", dir + "/2.mp4"));
        ArrayList<JXMireLorModel> models = new ArrayList<>(Arrays.asList(new JXMireLorModel("a"), new JXMireLorModel("b")));
        VideoComposer composer = new VideoComposer();
        composer.setListener(listener);

        composer.concatVideos(context, models, new ArrayList<>(paths.subList(0, 1)), false);
        composer.concatVideos(context, models, paths, false);
        Await.await(() -> failed[0] != 0);

        List<String> lines = Files.readAllLines(new File(dir, "filelist.txt").toPath());
        assertEquals(Arrays.asList("file '" + paths.get(0) + "'", "file '" + paths.get(1) + "'"), lines);
        assertEquals(1, failed[0]);
    }

    @Test
    public void aStreamThatFailsWhileTheOtherStillWritesEndsTheComposeOnlyWhenThatOneCompletes() {
        Context context = RuntimeEnvironment.getApplication();
        ClipInfo clip = new ClipInfo();
        clip.path = new File(context.getCacheDir(), "clip.mp4").getPath();
        clip.duration = 1000000;
        ComposeConfig config = new ComposeConfig();
        config.videoClips.add(clip);
        config.audioClips.add(clip);
        config.outputPath = new File(context.getCacheDir(), "out.mp4").getPath();
        config.mode = 1;
        VideoComposer composer = new VideoComposer();
        composer.setListener(listener);
        MediaComposer media = new MediaComposer(context, config, composer);

        media.onVideoComplete(-1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, finishes.size());
        media.onComplete(1000000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(-1L), finishes);
    }
}
