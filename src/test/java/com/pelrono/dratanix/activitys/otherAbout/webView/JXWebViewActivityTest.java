/*
 * Opens JXWebViewActivity the way a caller starts it, then checks the page load, the title bar,
 * the camera-capture path of the file chooser, and a close right after loading. open builds the
 * activity from the intent that start produced, and child finds views by class among the root's
 * direct children. capture builds the parameters a page's capture input passes to
 * onShowFileChooser. Results reach the page through a ValueCallback, whose value each test keeps
 * in a one-slot array.
 */
package com.pelrono.dratanix.activitys.otherAbout.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.otherAbout.webView.configure.JXWebViewConfigure;
import com.pelrono.dratanix.components.publicAbout.topBar.JXSimpleTopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JXWebViewActivityTest {

    /**
     * The address passed to start, which the web view is expected to load unchanged.
     */
    private static final String PAGE = "https://example.org/help.html";

    private JXWebViewActivity open(JXWebViewConfigure configure) {
        // start is called on a real host activity, so the intent it starts can be read from that
        // host's shadow and built into the page with all its extras.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        JXWebViewActivity.start(caller, PAGE, configure);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(JXWebViewActivity.class, intent).setup().get();
    }

    private static <T extends View> T child(JXWebViewActivity page, Class<T> type) {
        ViewGroup root = page.findViewById(R.id.webView_root);
        // Only direct children of webView_root are searched; the first match is returned, or null,
        // and deeper views are never found.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) return type.cast(root.getChildAt(i));
        }
        return null;
    }

    /** What a page's file input with capture on asks for. */
    private static WebChromeClient.FileChooserParams capture(String acceptType) {
        // Only the mode, the single accept type and the capture flag carry values; the title,
        // filename hint and intent are null.
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{acceptType}; }
            @Override public boolean isCaptureEnabled() { return true; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    @Test
    public void theStartedPageLoadsItsUrlUnderATitleBarWhoseBackButtonCloses() {
        JXWebViewConfigure configure = new JXWebViewConfigure();
        // The url field holds the title text: the title bar is expected to show Help, while the
        // loaded address comes from start.
        configure.url = "Help";
        JXWebViewActivity page = open(configure);

        WebView webView = child(page, WebView.class);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        JXSimpleTopBar bar = child(page, JXSimpleTopBar.class);
        assertEquals("Help", bar.titleView.getText().toString());
        // The web view is constrained to the bottom of the bar, so the page starts below the
        // title.
        assertEquals(bar.getId(), ((ConstraintLayout.LayoutParams) webView.getLayoutParams()).topToBottom);

        bar.backButton.performClick();
        // The back button finishes the activity.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPhotoInputAsksForTheCameraThenHandsTheCapturedFileToThePage() {
        JXWebViewActivity page = open(new JXWebViewConfigure());
        WebView webView = child(page, WebView.class);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Holds the value delivered to the callback, and stays null until the page hands over a
        // result.
        Uri[][] answer = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> answer[0] = value;
        WebChromeClient.FileChooserParams params = capture("image/*");

        ShadowActivity shadow = shadowOf(page);
        // Without the camera permission, the chooser returns true and requests CAMERA first;
        // Robolectric records that request as an ACTION_REQUEST_PERMISSIONS activity start.
        assertTrue(chrome.onShowFileChooser(webView, callback, params));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());

        // The grant is recorded before the result callback runs, so a permission check made inside
        // the callback sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, image capture is launched for a result, writing to a
        // content URI from the app's file provider.
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.aochuan.dratanix.album.provider", output.getAuthority());

        // Request code 1 with RESULT_OK and no data: the page hands over a file URI for its own
        // capture file ending in .jpg, not anything taken from the intent.
        page.onActivityResult(1, Activity.RESULT_OK, null);
        assertNotNull(answer[0]);
        assertEquals("file", answer[0][0].getScheme());
        assertTrue(answer[0][0].getPath().endsWith(".jpg"));
    }

    @Test
    public void aVideoInputHandsTheRecordedClipToThePage() {
        JXWebViewActivity page = open(new JXWebViewConfigure());
        WebView webView = child(page, WebView.class);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        Uri[][] answer = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> answer[0] = value;
        WebChromeClient.FileChooserParams params = capture("video/*");

        // Granting first skips the permission request, so the video capture starts at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(chrome.onShowFileChooser(webView, callback, params));
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());

        page.onActivityResult(1, Activity.RESULT_OK, null);
        assertNotNull(answer[0]);
        assertEquals("file", answer[0][0].getScheme());
        // The returned file is the page's own clip file, ending in .mp4.
        assertTrue(answer[0][0].getPath().endsWith(".mp4"));
    }

    @Test
    public void closingThePageRightAfterItFinishedLoadingDoesNotCrash() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        JXWebViewActivity.start(caller, PAGE, new JXWebViewConfigure());
        ActivityController<JXWebViewActivity> screen = Robolectric.buildActivity(JXWebViewActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        WebView webView = child(screen.get(), WebView.class);
        // Progress of 100 is reported just before the screen is torn down.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);

        screen.pause().stop().destroy();
        // Runs every pending and delayed UI task after destroy. The test passes only if none of
        // them throws once the activity is gone.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertTrue(screen.get().isDestroyed());
    }
}
