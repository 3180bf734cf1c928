/*
 * Checks ParamSettingPresenter's eleven values without a device. Repeated steps must stop at each
 * value's bounds, resetAll must restore the defaults, and applyZeroPosition must turn hundredths
 * into whole numbers. values joins all eleven getters in one fixed order, so a single string
 * assert covers them all.
 */
package com.pelrono.dratanix.activitys.motionControl.wbznParamSetting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ble.BleManager;

@RunWith(RobolectricTestRunner.class)
public class ParamSettingPresenterTest {

    @Test
    public void stepsStopAtEachParametersBounds() {
        BleManager.instance = null;
        ParamSettingPresenter p = new ParamSettingPresenter();
        p.init(RuntimeEnvironment.getApplication());
        // 250 steps is more than any range needs; the widest, -100 to 100, spans 200. So every
        // value ends pinned at its upper bound.
        for (int i = 0; i < 250; i++) {
            p.incFsPitch(); p.incFsHeading(); p.incJsPitch(); p.incJsHeading(); p.incFdPitch(); p.incFdHeading();
            p.incRotateStickSpeed(); p.incAjRoll(); p.incAjRollPov(); p.incAjPitch(); p.incAjHeading();
        }
        assertEquals("60 60 30 24 15 15 40 100 10 10 30", values(p));
        // The same number of steps pins every value at its lower bound. JS pitch and JS heading
        // stop at 1 rather than 0.
        for (int i = 0; i < 250; i++) {
            p.decFsPitch(); p.decFsHeading(); p.decJsPitch(); p.decJsHeading(); p.decFdPitch(); p.decFdHeading();
            p.decRotateStickSpeed(); p.decAjRoll(); p.decAjRollPov(); p.decAjPitch(); p.decAjHeading();
        }
        assertEquals("0 0 1 1 0 0 10 -100 -10 -10 -30", values(p));
        // The defaults lie between the bounds; for example, FS pitch resets to 15 within 0 to 60.
        p.resetAll();
        assertEquals("15 15 10 12 3 1 15 0 0 0 0", values(p));
    }

    @Test
    public void zeroPositionsAreShownInHundredths() {
        BleManager.instance = null;
        ParamSettingPresenter p = new ParamSettingPresenter();
        p.init(RuntimeEnvironment.getApplication());
        // The arguments land in AjRollPov, AjHeading and AjPitch. 1250 and -1250 hundredths give
        // 13 and -12, so halves round toward positive, and 49 gives 0.
        p.applyZeroPosition(1250, -1250, 49);
        assertEquals(13, p.getAjRollPov());
        assertEquals(-12, p.getAjHeading());
        assertEquals(0, p.getAjPitch());
    }

    /**
     * The getter order matches the order of the expected strings above.
     */
    private static String values(ParamSettingPresenter p) {
        return p.getFsPitch() + " " + p.getFsHeading() + " " + p.getJsPitch() + " " + p.getJsHeading() + " " + p.getFdPitch() + " "
                + p.getFdHeading() + " " + p.getRotateStickSpeed() + " " + p.getAjRoll() + " " + p.getAjRollPov() + " " + p.getAjPitch()
                + " " + p.getAjHeading();
    }
}
