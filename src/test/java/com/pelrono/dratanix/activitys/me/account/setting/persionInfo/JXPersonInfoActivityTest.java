/*
 * Tests the profile screen, with both tests starting signed in. The first test reaches the screen
 * through the account page and the settings menu, saves a new nickname and the female choice, and
 * checks both the session model and the server account. The second grants media permissions and
 * taps the avatar to open the image selector. It answers that request with a red PNG written to
 * the cache directory, waits for the upload toast, and checks that a newly built account page
 * draws red at the avatar's centre.
 */
package com.pelrono.dratanix.activitys.me.account.setting.persionInfo;

import static com.pelrono.dratanix.activitys.me.AccountFixture.waitFor;
import static com.pelrono.dratanix.activitys.me.AccountFixture.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.pelrono.dratanix.activitys.me.AccountFixture;
import com.pelrono.dratanix.activitys.me.account.JXAccountActivity;
import com.pelrono.dratanix.activitys.me.account.setting.JXAccountSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import session.Session;
import standin.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class JXPersonInfoActivityTest {
    /**
     * The server-side account from signIn, read after saving to see what reached the server.
     */
    public AccountRoutes.Account account;

    @Before
    public void setUp() throws Exception {
        AccountFixture.setUp();
        account = AccountFixture.signIn();
    }

    @Test
    public void theProfileIsReachedFromThePersonalCenterAndSaved() throws Exception {
        JXAccountActivity center = Robolectric.buildActivity(JXAccountActivity.class).setup().get();
        center.accountSettingButton.performClick();
        JXAccountSettingActivity settings = Robolectric.buildActivity(JXAccountSettingActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        // Idle so the menu rows are laid out before position 0 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        settings.menuList.findViewHolderForAdapterPosition(0).itemView.performClick();
        JXPersonInfoActivity info = Robolectric.buildActivity(JXPersonInfoActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        info.nicknameEdit.setText("Bea");
        // The female icon must give gender 1, unlike the 2 that signIn stored, so the assertions
        // show the choice was saved.
        info.femaleIcon.performClick();
        info.confirmButton.performClick();
        waitFor(info::isFinishing);
        assertEquals("Bea", Session.loginModel.nickname);
        assertEquals(1, Session.loginModel.gender);
        assertEquals("Bea", account.nickname);
        assertEquals(1, account.gender);
    }

    /**
     * Native graphics mode gives bitmaps real pixel data, which both the PNG compression and the
     * pixel read below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAvatarPickedInTheImageSelectorIsUploadedAndShown() throws Exception {
        // Granted up front, the newer media permissions as well as the older storage one, so the
        // avatar click opens the selector without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        JXPersonInfoActivity info = Robolectric.buildActivity(JXPersonInfoActivity.class).setup().get();
        info.avatarView.performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());

        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40 by 40 image in solid red, so every pixel of the shown avatar, the centre
            // included, is red.
            Bitmap face = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            face.eraseColor(Color.RED);
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png.getPath());
        // The result carries the picked file paths under select_result, in the form the selector
        // returns them.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        waitForToast("Avatar uploaded");
        // The session's avatar URL must equal the one the server stored for the account.
        assertEquals(account.avatar_url, Session.loginModel.avatar_url);

        // the account page shows the chosen avatar, loaded from the server
        JXAccountActivity center = Robolectric.buildActivity(JXAccountActivity.class).setup().get();
        // Polled, because the avatar is drawn red only after loading finishes.
        waitFor(() -> centrePixel(center.avatarImage) == Color.RED);
    }

    private static int centrePixel(View view) {
        // Draws the view into a bitmap of its own size. For a view 40 pixels wide the sampled
        // column is 20.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
