package app.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.aochuan.dratanix.R;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShutterSoundResourceTest {

    @Test
    public void theShutterSoundKeepsTheNumericIdThePhotoCodePlays() throws Exception {
        // PhotoCaptureModule.takePhoto plays android.resource://<package>/2131820550.
        assertEquals(2131820550, R.raw.shutter_click);
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + 2131820550);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertTrue(new String(head, "US-ASCII").equals("RIFF"));
        }
    }
}
