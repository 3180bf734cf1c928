/*
 * Tests AddTouristAttractionsPresenter without a device, feeding it 0x10 replies through
 * onDeviceData by way of position. listener is a field because the presenter holds it only weakly,
 * and it records each submit outcome in results. Every stored point adds four entries to
 * getPointData, and the size assertions count those entries.
 */
package com.pelrono.dratanix.activitys.motionControl.control.views.addTouristAttractions;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.aochuan.dratanix.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ble.BleManager;
import standin.GimbalStandIn;

@RunWith(RobolectricTestRunner.class)
public class AddTouristAttractionsPresenterTest {

    /**
     * Outcomes in call order, compared as one list at the end.
     */
    private final List<String> results = new ArrayList<>();
    /** Held here: the presenter keeps its listener only weakly. */
    private final AddTouristAttractionsPresenter.TouristAttractionsPresenterCallback listener = new AddTouristAttractionsPresenter.TouristAttractionsPresenterCallback() {
        @Override
        public void onTooFewPoints() {
            results.add("too few");
        }

        @Override
        public void onPointsReady() {
            results.add("ready");
        }
    };

    @Test
    public void pointsNearTheLastOneAreDroppedAndTwoAreNeededToGoOn() {
        AddTouristAttractionsPresenter presenter = newPresenter();
        // With no points yet, this submit reports too few.
        presenter.submit();
        position(presenter, 4500, -3000);
        // This point is 499 in pan and 299 in tilt from the last one, so it is dropped with a
        // toast, leaving 4 entries. The next two points are kept: one differs by 500 in pan alone,
        // the other by 300 in tilt alone.
        position(presenter, 4999, -2701);
        assertEquals(4, presenter.getPointData().size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.turn_cloud_before_operation), toastText());
        presenter.submit();
        position(presenter, 5000, -3000);
        position(presenter, 5000, -2700);
        // Three points in the adapter and twelve entries, four per point.
        assertEquals(3, presenter.getAdapter().getItemCount());
        assertEquals(12, presenter.getPointData().size());
        presenter.submit();
        // The submits with zero and one point reported too few; the one with three points reported
        // ready.
        assertEquals(List.of("too few", "too few", "ready"), results);
    }

    @Test
    public void aFifthPointIsNotAskedFor() {
        // With no BleManager connected, addPoint only shows the connect toast.
        BleManager.instance = null;
        AddTouristAttractionsPresenter presenter = newPresenter();
        presenter.addPoint();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_connect_pleaseConnectDevice), toastText());
        // Pans of 0, 1000, 2000 and 3000 are each 1000 from the previous one, so all four are
        // kept, giving 16 entries.
        for (int i = 0; i < 4; i++) {
            position(presenter, i * 1000, 0);
        }
        // With four points stored, addPoint shows the four-point limit toast and the count stays
        // at 16.
        presenter.addPoint();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.max_four_points), toastText());
        assertEquals(16, presenter.getPointData().size());
    }

    private AddTouristAttractionsPresenter newPresenter() {
        AddTouristAttractionsPresenter presenter = new AddTouristAttractionsPresenter();
        presenter.init(RuntimeEnvironment.getApplication());
        presenter.setListener(listener);
        return presenter;
    }

    /** The gimbal's 0x10 reply: pan at 16..17 and tilt at 8..9 of the frame, little-endian. */
    private static void position(AddTouristAttractionsPresenter presenter, int pan, int tilt) {
        // frame55 places the body six bytes in, so body offsets 2 to 3 and 10 to 11 become frame
        // offsets 8 to 9 and 16 to 17. Only the low 16 bits of each value are written, least
        // significant byte first.
        byte[] body = new byte[12];
        body[2] = (byte) tilt;
        body[3] = (byte) (tilt >> 8);
        body[10] = (byte) pan;
        body[11] = (byte) (pan >> 8);
        // The 16 passed here equals the 0x10 id given to frame55.
        presenter.onDeviceData(16, null, GimbalStandIn.frame55(2, 11, 0x10, body), null);
    }

    private static String toastText() {
        // Throws if no toast has been shown, because getLatestToast then has nothing to return.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
