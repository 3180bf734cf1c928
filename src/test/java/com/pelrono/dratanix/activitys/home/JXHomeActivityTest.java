/*
 * Starts the home screen from the launcher with DeviceType.currentType forced to 5, then checks
 * the brand's cover, its intro video and the gimbal search. Each case calls resetDeviceType before
 * setting the type, and restoreDeviceType resets it again afterwards, so neither model names nor
 * the type carry over between cases or into other classes. Video progress is watched through
 * waitWithClock polls on the player view.
 */
package com.pelrono.dratanix.activitys.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static testing.Await.waitWithClock;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraFixture;
import com.pelrono.dratanix.activitys.startPage.JXStartPageActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ble.BleManager;
import app.device2.DeviceType;
import standin.GimbalStandIn;

@RunWith(RobolectricTestRunner.class)
public class JXHomeActivityTest {

    /**
     * From the launcher on brand type 5: the home names the brand's gimbal under its cover picture,
     * plays its video, whose first frame hides the cover; Start lists the gimbal, and tapping it
     * connects and opens the camera.
     */
    @Test
    public void aBrandsHomePlaysItsVideoAndStartConnectsTheListedGimbal() throws Exception {
        CameraFixture.prepareLauncher();
        // a build of type 5, started afresh: no model names kept from another type
        JXStartPageActivityTest.resetDeviceType();
        // The type is set only after the reset, because the reset would otherwise undo it.
        DeviceType.currentType = 5;
        JXHomeActivity home = CameraFixture.fromLauncher(JXHomeActivity.class).get();

        assertEquals("IZI GO-X", home.modeView.getText().toString());
        ImageView cover = home.videoPlayView.imageView;
        // The cover is matched by the resource its drawable was created from.
        assertEquals(R.drawable.xpro_video_izi, shadowOf(cover.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The first frame is what hides the cover, so this waits for playback and an INVISIBLE
        // cover together.
        waitWithClock(() -> home.videoPlayView.isVideoPlaying() && cover.getVisibility() == View.INVISIBLE);

        // The gimbal is installed before Start, so it can advertise once the search begins.
        GimbalStandIn gimbal = GimbalStandIn.install("IZI GO-X", 1);
        home.startUseButton.performClick();
        gimbal.advertise();
        RecyclerView list = home.bluetoothSearchDialog.getSearchView().recyclerView;
        waitWithClock(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Tapping the first row starts the connection; acceptPairing then answers the pairing it
        // asks for.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        gimbal.acceptPairing();
        // A one-slot array lets the lambda both poll for the intent and keep the one it found,
        // since a lambda cannot assign a local.
        Intent[] next = new Intent[1];
        waitWithClock(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(CameraActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("IZI GO-X", BleManager.getInstance().findConnectedModel().deviceName);
    }

    /** From the launcher on brand type 5: the home's video, once it has played to its end, plays again from its start. */
    @Test
    public void theHomeVideoPlaysAgainFromItsStartWhenItEnds() throws Exception {
        CameraFixture.prepareLauncher();
        JXStartPageActivityTest.resetDeviceType();
        DeviceType.currentType = 5;
        JXHomeActivity home = CameraFixture.fromLauncher(JXHomeActivity.class).get();

        VideoView video = home.videoPlayView.videoView;
        waitWithClock(() -> home.videoPlayView.isVideoPlaying());
        // furthest keeps the largest position seen. The wait ends only when playback has reached
        // within 500 of the duration, the current position is back below that maximum, and the
        // video is still playing, meaning it restarted rather than stopped. For example, with
        // duration 10000, seeing 9600 and then 200 while playing meets all three.
        int[] furthest = {0};
        waitWithClock(() -> {
            int at = video.getCurrentPosition();
            furthest[0] = Math.max(furthest[0], at);
            return furthest[0] >= video.getDuration() - 500 && at < furthest[0] && video.isPlaying();
        });
    }

    @After
    public void restoreDeviceType() {
        JXStartPageActivityTest.resetDeviceType();
    }
}
