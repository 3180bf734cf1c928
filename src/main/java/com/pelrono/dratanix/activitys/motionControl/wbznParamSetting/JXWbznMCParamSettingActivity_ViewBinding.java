/*
 * Fills every view field of JXWbznMCParamSettingActivity from a root view and nulls them all on
 * unbind. The views come in groups: tvReset plus a reset TextView per section, and per parameter
 * row an optional caption, a current-value TextView, a minus ImageView, a SeekBar and an add
 * ImageView; the last section holds two Switch toggles instead. Lookups throw on absent ids, so
 * the root must already contain the layout, and unbind may run only once. The field list in unbind
 * follows the constructor list, so adding a view means editing both.
 */
package com.pelrono.dratanix.activitys.motionControl.wbznParamSetting;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aochuan.dratanix.R;

public class JXWbznMCParamSettingActivity_ViewBinding implements Unbinder {

    /**
     * Non-null only between construction and unbind; unbind reads it to know which activity to
     * clear.
     */
    public JXWbznMCParamSettingActivity target;

    @UiThread
    public JXWbznMCParamSettingActivity_ViewBinding(JXWbznMCParamSettingActivity target) {
        // Binds against the decor view of the activity's window, which holds the content set by
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public JXWbznMCParamSettingActivity_ViewBinding(JXWbznMCParamSettingActivity target, View source) {
        this.target = target;

        // Screen-wide views: the back icon and tvReset, which carries no group name, unlike the
        // section reset texts that follow.
        target.recallBtn = Utils.findRequiredViewAsType(source, R.id.top_recall, "field 'recallBtn'", ImageView.class);
        target.tvReset = Utils.findRequiredViewAsType(source, R.id.tvReset, "field 'tvReset'", TextView.class);
        // FS section: one reset text, then two parameter rows, Pitch and Heading, each bound as
        // value text, minus icon, seekbar and add icon in that order.
        target.tvFollowSpeedReset = Utils.findRequiredViewAsType(source, R.id.tvFollowSpeedReset, "field 'tvFollowSpeedReset'", TextView.class);
        target.tvCurValueFSPitch = Utils.findRequiredViewAsType(source, R.id.tvCurValueFSPitch, "field 'tvCurValueFSPitch'", TextView.class);
        target.ivMinusFSPitch = Utils.findRequiredViewAsType(source, R.id.ivMinusFSPitch, "field 'ivMinusFSPitch'", ImageView.class);
        // The seekbar is typed as SeekBar, so the lookup accepts a SeekBar or any subclass placed
        // in the layout.
        target.seekBarParameterFSPitch = Utils.findRequiredViewAsType(source, R.id.seekBarParameterFSPitch, "field 'seekBarParameterFSPitch'", SeekBar.class);
        target.ivAddFSPitch = Utils.findRequiredViewAsType(source, R.id.ivAddFSPitch, "field 'ivAddFSPitch'", ImageView.class);
        // Heading row of the FS section, with the same four-view pattern as Pitch above.
        target.tvCurValueFSHeading = Utils.findRequiredViewAsType(source, R.id.tvCurValueFSHeading, "field 'tvCurValueFSHeading'", TextView.class);
        target.ivMinusFSHeading = Utils.findRequiredViewAsType(source, R.id.ivMinusFSHeading, "field 'ivMinusFSHeading'", ImageView.class);
        target.seekBarParameterFSHeading = Utils.findRequiredViewAsType(source, R.id.seekBarParameterFSHeading, "field 'seekBarParameterFSHeading'", SeekBar.class);
        target.ivAddFSHeading = Utils.findRequiredViewAsType(source, R.id.ivAddFSHeading, "field 'ivAddFSHeading'", ImageView.class);
        // JS section, same shape as FS: reset text, then Pitch and Heading rows.
        target.tvJoystickSpeedReset = Utils.findRequiredViewAsType(source, R.id.tvJoystickSpeedReset, "field 'tvJoystickSpeedReset'", TextView.class);
        target.tvCurValueJSPitch = Utils.findRequiredViewAsType(source, R.id.tvCurValueJSPitch, "field 'tvCurValueJSPitch'", TextView.class);
        target.ivMinusJSPitch = Utils.findRequiredViewAsType(source, R.id.ivMinusJSPitch, "field 'ivMinusJSPitch'", ImageView.class);
        target.seekBarParameterJSPitch = Utils.findRequiredViewAsType(source, R.id.seekBarParameterJSPitch, "field 'seekBarParameterJSPitch'", SeekBar.class);
        target.ivAddJSPitch = Utils.findRequiredViewAsType(source, R.id.ivAddJSPitch, "field 'ivAddJSPitch'", ImageView.class);
        // JS Heading row; its ids and field names match exactly, as in the FS rows.
        target.tvCurValueJSHeading = Utils.findRequiredViewAsType(source, R.id.tvCurValueJSHeading, "field 'tvCurValueJSHeading'", TextView.class);
        target.ivMinusJSHeading = Utils.findRequiredViewAsType(source, R.id.ivMinusJSHeading, "field 'ivMinusJSHeading'", ImageView.class);
        target.seekBarParameterJSHeading = Utils.findRequiredViewAsType(source, R.id.seekBarParameterJSHeading, "field 'seekBarParameterJSHeading'", SeekBar.class);
        target.ivAddJSHeading = Utils.findRequiredViewAsType(source, R.id.ivAddJSHeading, "field 'ivAddJSHeading'", ImageView.class);
        // FD section: reset text, then Pitch and Heading rows with the same four views each.
        target.tvFollowDeadbandReset = Utils.findRequiredViewAsType(source, R.id.tvFollowDeadbandReset, "field 'tvFollowDeadbandReset'", TextView.class);
        target.tvCurValueFDPitch = Utils.findRequiredViewAsType(source, R.id.tvCurValueFDPitch, "field 'tvCurValueFDPitch'", TextView.class);
        target.ivMinusFDPitch = Utils.findRequiredViewAsType(source, R.id.ivMinusFDPitch, "field 'ivMinusFDPitch'", ImageView.class);
        target.seekBarParameterFDPitch = Utils.findRequiredViewAsType(source, R.id.seekBarParameterFDPitch, "field 'seekBarParameterFDPitch'", SeekBar.class);
        target.ivAddFDPitch = Utils.findRequiredViewAsType(source, R.id.ivAddFDPitch, "field 'ivAddFDPitch'", ImageView.class);
        // FD Heading row; its seekbar is the sixth one bound so far.
        target.tvCurValueFDHeading = Utils.findRequiredViewAsType(source, R.id.tvCurValueFDHeading, "field 'tvCurValueFDHeading'", TextView.class);
        target.ivMinusFDHeading = Utils.findRequiredViewAsType(source, R.id.ivMinusFDHeading, "field 'ivMinusFDHeading'", ImageView.class);
        target.seekBarParameterFDHeading = Utils.findRequiredViewAsType(source, R.id.seekBarParameterFDHeading, "field 'seekBarParameterFDHeading'", SeekBar.class);
        target.ivAddFDHeading = Utils.findRequiredViewAsType(source, R.id.ivAddFDHeading, "field 'ivAddFDHeading'", ImageView.class);
        // The rotate-stick section holds a single row rather than a Pitch and Heading pair.
        target.tvRotatestickSpeedReset = Utils.findRequiredViewAsType(source, R.id.tvRotatestickSpeedReset, "field 'tvRotatestickSpeedReset'", TextView.class);
        // Ids here spell Rotatestick while the fields spell RotateStick, so a search for one
        // spelling misses the other; the lookup goes by id, so only the id spelling must match the
        // layout.
        target.tvCurValueRotateStickSpeed = Utils.findRequiredViewAsType(source, R.id.tvCurValueRotatestickSpeed, "field 'tvCurValueRotateStickSpeed'", TextView.class);
        target.ivMinusRotateStickSpeed = Utils.findRequiredViewAsType(source, R.id.ivMinusRotatestickSpeed, "field 'ivMinusRotateStickSpeed'", ImageView.class);
        target.seekBarParameterRotateStickSpeed = Utils.findRequiredViewAsType(source, R.id.seekBarParameterRotatestickSpeed, "field 'seekBarParameterRotateStickSpeed'", SeekBar.class);
        target.ivAddRotateStickSpeed = Utils.findRequiredViewAsType(source, R.id.ivAddRotatestickSpeed, "field 'ivAddRotateStickSpeed'", ImageView.class);
        // The AJ section adds a caption TextView before each row's value text, giving five views
        // per row across four rows.
        target.tvAdjustmentAngleReset = Utils.findRequiredViewAsType(source, R.id.tvAdjustmentAngleReset, "field 'tvAdjustmentAngleReset'", TextView.class);
        // Ids spell Rollstick while fields spell RollStick, the same casing split as in the
        // rotate-stick row.
        target.tvCaptionAJRollStick = Utils.findRequiredViewAsType(source, R.id.tvCaptionAJRollstick, "field 'tvCaptionAJRollStick'", TextView.class);
        target.tvCurValueAJRollStick = Utils.findRequiredViewAsType(source, R.id.tvCurValueAJRollstick, "field 'tvCurValueAJRollStick'", TextView.class);
        target.ivMinusAJRollStick = Utils.findRequiredViewAsType(source, R.id.ivMinusAJRollstick, "field 'ivMinusAJRollStick'", ImageView.class);
        target.seekBarParameterAJRollStick = Utils.findRequiredViewAsType(source, R.id.seekBarParameterAJRollstick, "field 'seekBarParameterAJRollStick'", SeekBar.class);
        target.ivAddAJRollStick = Utils.findRequiredViewAsType(source, R.id.ivAddAJRollstick, "field 'ivAddAJRollStick'", ImageView.class);
        // RollStickPov row, with the same five-view shape as the RollStick row.
        target.tvCaptionAJRollStickPov = Utils.findRequiredViewAsType(source, R.id.tvCaptionAJRollstickPov, "field 'tvCaptionAJRollStickPov'", TextView.class);
        target.tvCurValueAJRollStickPov = Utils.findRequiredViewAsType(source, R.id.tvCurValueAJRollstickPov, "field 'tvCurValueAJRollStickPov'", TextView.class);
        target.ivMinusAJRollStickPov = Utils.findRequiredViewAsType(source, R.id.ivMinusAJRollstickPov, "field 'ivMinusAJRollStickPov'", ImageView.class);
        target.seekBarParameterAJRollStickPov = Utils.findRequiredViewAsType(source, R.id.seekBarParameterAJRollstickPov, "field 'seekBarParameterAJRollStickPov'", SeekBar.class);
        target.ivAddAJRollStickPov = Utils.findRequiredViewAsType(source, R.id.ivAddAJRollstickPov, "field 'ivAddAJRollStickPov'", ImageView.class);
        // AJ Pitch row; from here on, ids and field names share the same casing again.
        target.tvCaptionAJPitch = Utils.findRequiredViewAsType(source, R.id.tvCaptionAJPitch, "field 'tvCaptionAJPitch'", TextView.class);
        target.tvCurValueAJPitch = Utils.findRequiredViewAsType(source, R.id.tvCurValueAJPitch, "field 'tvCurValueAJPitch'", TextView.class);
        target.ivMinusAJPitch = Utils.findRequiredViewAsType(source, R.id.ivMinusAJPitch, "field 'ivMinusAJPitch'", ImageView.class);
        target.seekBarParameterAJPitch = Utils.findRequiredViewAsType(source, R.id.seekBarParameterAJPitch, "field 'seekBarParameterAJPitch'", SeekBar.class);
        target.ivAddAJPitch = Utils.findRequiredViewAsType(source, R.id.ivAddAJPitch, "field 'ivAddAJPitch'", ImageView.class);
        // AJ Heading row, the last of the seekbar rows; eleven seekbars are bound in total.
        target.tvCaptionAJHeading = Utils.findRequiredViewAsType(source, R.id.tvCaptionAJHeading, "field 'tvCaptionAJHeading'", TextView.class);
        target.tvCurValueAJHeading = Utils.findRequiredViewAsType(source, R.id.tvCurValueAJHeading, "field 'tvCurValueAJHeading'", TextView.class);
        target.ivMinusAJHeading = Utils.findRequiredViewAsType(source, R.id.ivMinusAJHeading, "field 'ivMinusAJHeading'", ImageView.class);
        target.seekBarParameterAJHeading = Utils.findRequiredViewAsType(source, R.id.seekBarParameterAJHeading, "field 'seekBarParameterAJHeading'", SeekBar.class);
        target.ivAddAJHeading = Utils.findRequiredViewAsType(source, R.id.ivAddAJHeading, "field 'ivAddAJHeading'", ImageView.class);
        // The last section pairs a reset text with two Switch toggles, JR Pitch and JR Heading,
        // and has no seekbars.
        target.tvJoystickReverseReset = Utils.findRequiredViewAsType(source, R.id.tvJoystickReverseReset, "field 'tvJoystickReverseReset'", TextView.class);
        // Typed as android.widget.Switch, so the layout must use Switch or a subclass; a
        // SwitchCompat would fail the type check.
        target.btnSwitchJRPitch = Utils.findRequiredViewAsType(source, R.id.btnSwitchJRPitch, "field 'btnSwitchJRPitch'", Switch.class);
        target.btnSwitchJRHeading = Utils.findRequiredViewAsType(source, R.id.btnSwitchJRHeading, "field 'btnSwitchJRHeading'", Switch.class);

    }

    @CallSuper
    @Override
    public void unbind() {
        JXWbznMCParamSettingActivity target = this.target;
        // The guard makes a repeated unbind fail loudly instead of clearing a released activity
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the reference first is what arms the guard above for the next call.
        this.target = null;

        // Nulls every field bound in the constructor, in the same order, so the activity keeps no
        // view references after unbind and any later access to them yields null.
        target.recallBtn = null;
        target.tvReset = null;
        target.tvFollowSpeedReset = null;
        target.tvCurValueFSPitch = null;
        target.ivMinusFSPitch = null;
        // The order here matches the constructor row by row, which makes a missing pair easy to
        // spot when a view is added.
        target.seekBarParameterFSPitch = null;
        target.ivAddFSPitch = null;
        target.tvCurValueFSHeading = null;
        target.ivMinusFSHeading = null;
        target.seekBarParameterFSHeading = null;
        target.ivAddFSHeading = null;
        target.tvJoystickSpeedReset = null;
        target.tvCurValueJSPitch = null;
        target.ivMinusJSPitch = null;
        target.seekBarParameterJSPitch = null;
        target.ivAddJSPitch = null;
        target.tvCurValueJSHeading = null;
        target.ivMinusJSHeading = null;
        target.seekBarParameterJSHeading = null;
        target.ivAddJSHeading = null;
        target.tvFollowDeadbandReset = null;
        target.tvCurValueFDPitch = null;
        target.ivMinusFDPitch = null;
        target.seekBarParameterFDPitch = null;
        target.ivAddFDPitch = null;
        target.tvCurValueFDHeading = null;
        target.ivMinusFDHeading = null;
        target.seekBarParameterFDHeading = null;
        target.ivAddFDHeading = null;
        target.tvRotatestickSpeedReset = null;
        // This list names fields, not ids, so the RotateStick spelling is the one to use here.
        target.tvCurValueRotateStickSpeed = null;
        target.ivMinusRotateStickSpeed = null;
        target.seekBarParameterRotateStickSpeed = null;
        target.ivAddRotateStickSpeed = null;
        target.tvAdjustmentAngleReset = null;
        // AJ rows clear five fields each, including the caption texts that other sections lack.
        target.tvCaptionAJRollStick = null;
        target.tvCurValueAJRollStick = null;
        target.ivMinusAJRollStick = null;
        target.seekBarParameterAJRollStick = null;
        target.ivAddAJRollStick = null;
        target.tvCaptionAJRollStickPov = null;
        target.tvCurValueAJRollStickPov = null;
        target.ivMinusAJRollStickPov = null;
        target.seekBarParameterAJRollStickPov = null;
        target.ivAddAJRollStickPov = null;
        target.tvCaptionAJPitch = null;
        target.tvCurValueAJPitch = null;
        target.ivMinusAJPitch = null;
        target.seekBarParameterAJPitch = null;
        target.ivAddAJPitch = null;
        target.tvCaptionAJHeading = null;
        target.tvCurValueAJHeading = null;
        target.ivMinusAJHeading = null;
        target.seekBarParameterAJHeading = null;
        target.ivAddAJHeading = null;
        target.tvJoystickReverseReset = null;
        // The two switches are the last fields; a new view added to the constructor needs its own
        // line here too.
        target.btnSwitchJRPitch = null;
        target.btnSwitchJRHeading = null;
    }
}
