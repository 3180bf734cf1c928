/*
 * Checks the camera's tracking choice dialog on a plain activity. The dialog is loaded with a bit
 * mask of offered track types and shows one row per type. It reports picks and deselections to its
 * listener and announces the current type through app broadcasts carrying the ValueKey_TrackType
 * extra. The listener records every callback as a string in events, so the callback order is
 * compared in one assertion.
 */
package com.pelrono.dratanix.components.camera.tracking.trackingDlg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tracking.TrackingOption;

/** The tracking choice dialog of the camera screen: the user picks face, body or object. */
@RunWith(RobolectricTestRunner.class)
public class JXTrackingDlgViewTest {

    private final List<String> events = new ArrayList<>();
    /** Held here: the dialog keeps its listener only weakly. */
    private final JXTrackingDlgView.TrackSelectionListener listener = new JXTrackingDlgView.TrackSelectionListener() {
        @Override public void onTrackDeselected(@Nullable TrackingOption track) { events.add("off " + (track == null ? "-" : track.flag)); }
        @Override public void onTrackSelected(@NonNull TrackingOption track) { events.add("on " + track.flag); }
        @Override public void onCloseClicked() { events.add("close"); }
    };

    @Test
    public void userPicksWhatToFollowAndCyclesThroughTheTargets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JXTrackingDlgView dlg = new JXTrackingDlgView(activity);
        activity.setContentView(dlg, new ViewGroup.LayoutParams(1080, 1500));
        dlg.setListener(listener);
        // 2 | 4 | 8 is the mask 14 with three bits set, hence three rows; the main looper is idled
        // so the rows are laid out before they are counted.
        dlg.loadTrackModels(2 | 4 | 8, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, dlg.recyclerView.getChildCount());
        TextView body = dlg.recyclerView.getChildAt(1).findViewById(R.id.tvCaption);
        assertEquals(activity.getString(R.string.tracking_body_open), body.getText().toString());
        // Tapping the second row selects type 4, recorded as on 4.
        dlg.recyclerView.getChildAt(1).performClick();

        dlg.setTrackType(4);
        shadowOf(Looper.getMainLooper()).idle();
        // The second broadcast sent carries type 4.
        Intent changed = shadowOf(activity.getApplication()).getBroadcastIntents().get(1);
        assertEquals(4, changed.getIntExtra("ValueKey_TrackType", 0));
        // From here the expected events trace this order: a tap on the selected row deselects 4,
        // selectNextTrackType then picks 8, and with 8 set a further next deselects 8, the last
        // offered type, before close.
        dlg.recyclerView.getChildAt(1).performClick();
        dlg.selectNextTrackType();
        dlg.setTrackType(8);
        dlg.selectNextTrackType();
        dlg.closeButton.performClick();
        assertEquals(List.of("on 4", "off 4", "on 8", "off 8", "close"), events);
        // Selection changes leave the offered mask at 14.
        assertEquals(2 | 4 | 8, dlg.getShowingContentTrackTypes());
    }

    @Test
    public void whenThePickedTargetIsNoLongerOfferedNoTargetIsAnnounced() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JXTrackingDlgView dlg = new JXTrackingDlgView(activity);
        activity.setContentView(dlg, new ViewGroup.LayoutParams(1080, 1500));
        dlg.setListener(listener);
        dlg.loadTrackModels(2 | 4 | 8, false);
        dlg.setTrackType(4);
        // Reloading with mask 10, which lacks the selected 4, clears the selection, and the last
        // broadcast then carries 32.
        dlg.loadTrackModels(2 | 8, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, dlg.getSelectingModel());
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(32, sent.get(sent.size() - 1).getIntExtra("ValueKey_TrackType", 0));
    }
}
