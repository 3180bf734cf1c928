/*
 * Runs PhotographyPresenter on its own, with no BleManager, to check its shot count and the
 * progress it reports during a run. listener is a field because the presenter holds it weakly.
 * progress collects every onProgress value, and onComplete sets complete[0], which each wait
 * polls.
 */
package com.pelrono.dratanix.activitys.motionControl.control.views.photoGraphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrono.dratanix.activitys.motionControl.MotionFixture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ble.BleManager;

@RunWith(RobolectricTestRunner.class)
public class PhotographyPresenterTest {

    private final List<Integer> progress = new ArrayList<>();
    /**
     * A one-element array, so the anonymous listener can change it.
     */
    private final boolean[] complete = new boolean[1];
    /** Held here: the presenter keeps its listener only weakly. */
    private final PhotographyPresenter.PhotographyCallback listener = new PhotographyPresenter.PhotographyCallback() {
        @Override public void onMotionStarted() {}
        @Override public void onProgress(int n) { progress.add(n); }
        @Override public void onElapsedTick() {}
        @Override public void onComplete() { complete[0] = true; }
    };

    @Test
    public void shotCountIsWholePointsAndProgressRunsToTheEndOfTheDuration() {
        BleManager.instance = null;
        PhotographyPresenter presenter = new PhotographyPresenter();
        // Ten entries give 2 shots, so a partial point left at the end counts for none.
        presenter.setPositionData(new ArrayList<>(Collections.nCopies(10, (byte) 1)));
        assertEquals(2, presenter.getPhotoCount());

        presenter.setListener(listener);
        presenter.init(RuntimeEnvironment.getApplication());
        // With a duration of 1 the run makes ten progress calls, the first reporting 10 and the
        // last 100. After that the presenter sets timer back to null.
        presenter.setDuration(1);
        presenter.startTimer();
        MotionFixture.waitFor(() -> complete[0]);
        assertEquals(10, progress.size());
        assertEquals(10, (int) progress.get(0));
        assertEquals(100, (int) progress.get(9));
        assertTrue(presenter.timer == null);
    }

    @Test
    public void theStartPositionReachedAgainAfterARunStartsANewRun() {
        BleManager.instance = null;
        PhotographyPresenter presenter = new PhotographyPresenter();
        presenter.setPositionData(new ArrayList<>(Collections.nCopies(8, (byte) 1)));
        presenter.setListener(listener);
        presenter.init(RuntimeEnvironment.getApplication());
        presenter.setDuration(1);
        // This starts a run without startTimer being called.
        presenter.onEnterStartPosition();
        MotionFixture.waitFor(() -> complete[0]);

        // Reset between runs, so the second wait and assert see only values from the second run.
        complete[0] = false;
        progress.clear();
        // Reaching the start position again after a completed run starts a new run, which again
        // ends at 100.
        presenter.onEnterStartPosition();
        MotionFixture.waitFor(() -> complete[0]);
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }
}
