/*
 * Builds a camera manual-control panel: a ruler in the top half for picking values, and a row of
 * up to six parameter buttons below it, one per group from ManualParamFactory. Tapping an enabled
 * button moves the ruler to that group and updates which buttons are selected. Ruler changes come
 * back through onValueChanged, which forwards them to a weakly held listener along with a six-slot
 * snapshot of every group's selected option. Callers supply the value lists for groups 0 to 2 and
 * set the button captions. The panel can also be rotated and shifted to follow device orientation.
 */
package com.pelrono.dratanix.components.camera.manualParameter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.camera.exposure.ExposureStep;
import iso.IsoItem;
import app.camera.manual.ItemSlot;
import app.camera.manual.ManualParamFactory;
import app.camera.manual.ManualParamValues;
import app.camera.manual.ParamGroup;
import app.camera.manual.ParameterOption;
import camera.exposure.ExposureItem;
import app.util.StringUtils;
import app.util.ViewRotationUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class JXManualParameterView extends JXBaseConstraintLayout implements JXManualParameterRulerView.OnValueChangeListener {

    public static final String TAG = "JXManualParameterView";

    /**
     * Thin yellow bar drawn inside the ruler. It is shown only while the selected group is marked
     * wide.
     */
    public ImageView indicatorView;
    public JXManualParameterRulerView rulerView;
    /**
     * Filled in creation order, one per group map, left to right. The position-based searches in
     * findNextEnabledType depend on this order.
     */
    public ArrayList<JXManualParameterButton> buttons;

    /**
     * Group definitions shared with the ruler. selectParameterType and applyButtonStates look
     * groups up by their mode, which matches a button's parameterType.
     */
    public ArrayList<ParamGroup> parameters;
    /**
     * Must match the ruler options for group 0 one for one, because onValueChanged and
     * buildParameterInfo index this list by the ruler position.
     */
    public ArrayList<ExposureStep> type0Items;
    public ArrayList<ExposureItem> type1Items;
    public ArrayList<IsoItem> type2Items;


    /**
     * Held weakly, so the caller must keep its own strong reference. Once the listener is
     * collected, every callback is silently skipped.
     */
    public WeakReference<OnParameterChangeListener> listener;

    public interface OnParameterChangeListener {
        void onValueChanged(int parameter, int value, ParameterOption item);

        void onParametersChanged(ArrayList<ItemSlot> arr, int parameter);

        void onType0Changed(int i, ParameterOption item, ExposureStep model);

        void onType1Selected(int i, ParameterOption item, ExposureItem model);

        void onType2Changed(int i, ParameterOption item, IsoItem model);

        void onType3Changed(int value, ParameterOption item);

        void onType4Changed(int value, ParameterOption item);

        void onType5Changed(int value, ParameterOption item);
    }

    public JXManualParameterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXManualParameterView(@NonNull Context context) {
        this(context, null);
    }

    // ========================================================================
    // Initialization
    // ========================================================================

    @Override
    public void initScreenMetrics() {
        // onInit reads both parameters and buttons, so they have to exist before onInit runs.
        super.initScreenMetrics();
        buttons = new ArrayList<>();
        loadParameters();
    }

    @Override
    public void onInit() {
        applyDefaultDialogStyle();
        setPadding(30, 10, 30, 10);

        // Order matters here. The indicator is added inside the ruler and constrained to its id,
        // and the button row is constrained below it. So the ruler has to exist first.
        createRulerView();
        indicatorView = createIndicatorView();
        createButtonRow(rulerView);
    }

    /**
     * Swaps the two sizes so that screenHeight is never smaller than screenWidth. For example,
     * 2400 by 1080 becomes height 2400 and width 1080, whichever way the device was held.
     */
    public final void ensureRangeOrder() {

        if (screenHeight < screenWidth) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }

    }


    public final void loadParameters() {
        parameters = ManualParamFactory.createDefaultGroups();
    }

    private void createRulerView() {
        JXManualParameterRulerView ruler = new JXManualParameterRulerView(getContext());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        // Width fills this view and the height is half of it, anchored to the top. The button row
        // takes the remaining lower half.
        params.leftToLeft = viewId;
        params.rightToRight = viewId;
        params.topToTop = viewId;
        params.matchConstraintPercentHeight = 0.5f;
        addView(ruler, params);
        rulerView = ruler;
        // The indicator and the button row both constrain themselves to the ruler's id, so the
        // ruler is given an id before either of them is created.
        ViewRotationUtils.ensureViewId(ruler);
        // The listener is attached before setParameters, so any value event raised while the
        // groups load already reaches onValueChanged.
        ruler.setOnValueChangeListener(this);
        ruler.setParameters(parameters);
    }

    private ImageView createIndicatorView() {
        ImageView view = new ImageView(getContext());
        view.setVisibility(ImageView.INVISIBLE);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(1, getResources().getColor(R.color.appThemeYellow));
        drawable.setColor(getResources().getColor(R.color.appThemeYellow));

        // 6 px wide with a height of 55% of the ruler. Constraining both sides to the ruler
        // centres it horizontally, and it sits on the ruler's bottom edge.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(6, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.matchConstraintPercentHeight = 0.55f;
        params.rightToRight = rulerView.getId();
        params.leftToLeft = rulerView.getId();
        params.bottomToBottom = rulerView.getId();
        view.setBackground(drawable);
        rulerView.addView(view, params);
        return view;
    }

    private void createButtonRow(JXManualParameterRulerView attachTo) {
        JXBaseConstraintLayout row = new JXBaseConstraintLayout(getContext());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        params.leftToLeft = viewId;
        params.rightToRight = viewId;
        params.bottomToBottom = viewId;
        // Spans from the ruler's bottom to this view's bottom, filling the half the ruler leaves
        // free.
        params.topToBottom = attachTo.getId();
        addView(row, params);

        int rowId = row.getId();
        View lastButton = null;

        // Produces one map per group, holding the caption, current value text, group type,
        // selected flag and enabled flag under the given keys.
        ArrayList<HashMap> paramMaps = ManualParamFactory.buildParamMaps(parameters,
                "ButtonNameKey", "ButtonValueKey",
                "ButtonTypeKey", "ButtonSelectKey",
                "ButtonEnableKey");

        for (int i = 0; i < paramMaps.size(); i++) {
            JXManualParameterButton button = new JXManualParameterButton(getContext());
            ConstraintLayout.LayoutParams btnParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            btnParams.topToTop = rowId;
            btnParams.bottomToBottom = rowId;
            // Each button takes a sixth of the row width, so six groups fill it exactly. With
            // fewer groups the row ends with empty space on the right.
            btnParams.matchConstraintPercentWidth = 1f / 6f;

            if (i == 0) {
                btnParams.leftToLeft = rowId;
            } else {
                // Chains each button to the right of the previous one. lastButton is always set by
                // the time i is greater than 0.
                btnParams.leftToRight = lastButton.getId();
            }

            row.addView(button, btnParams);

            HashMap metadata = paramMaps.get(i);
            button.setBottomText((String) metadata.get("ButtonNameKey"));
            button.setTopText((String) metadata.get("ButtonValueKey"));
            button.parameterType = (int) metadata.get("ButtonTypeKey");

            boolean enabled = (boolean) metadata.get("ButtonEnableKey");
            if (enabled) {
                button.enable();
                // The selected flag is honoured only for enabled buttons. A disabled button is
                // never shown as selected at creation, whatever its map says.
                boolean selected = (boolean) metadata.get("ButtonSelectKey");
                if (selected) {
                    button.select();
                }
            } else {
                button.disable();
            }

            button.setOnClickListener(createButtonClickListener());
            buttons.add(button);
            lastButton = button;
        }
    }

    /**
     * Each call returns a new listener. A tap on a disabled button is ignored. Otherwise the panel
     * switches to that button's group, which may be redirected to the next enabled group.
     */
    public final View.OnClickListener createButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JXManualParameterButton button = (JXManualParameterButton) view;
                if (!button.enabled) {
                    return;
                }
                int type = button.parameterType;
                selectParameterType(type);
            }
        };
    }


    @Override
    public void onValueChanged(int parameter, int value, ParameterOption item) {
        // The generic callback always fires first, before any range checks, for every parameter
        // number.
        if (listener != null && listener.get() != null) {
            listener.get().onValueChanged(parameter, value, item);
        }

        // Groups 0 to 2 use value as an index into their item lists. An empty or unset list, or a
        // value at or past the end, returns at once. That also skips the onParametersChanged
        // snapshot at the end of this method.
        switch (parameter) {
            case 0: {
                if (type0Items == null || type0Items.size() == 0) {
                    return;
                }
                if (value >= type0Items.size()) {
                    return;
                }
                ExposureStep model = type0Items.get(value);
                if (listener != null && listener.get() != null) {
                    listener.get().onType0Changed(value, item, model);
                }
            }

            break;
            case 1: {
                if (type1Items == null || type1Items.size() == 0) {
                    return;
                }
                if (value >= type1Items.size()) {
                    return;
                }
                ExposureItem model = type1Items.get(value);
                if (listener != null && listener.get() != null) {
                    listener.get().onType1Selected(value, item, model);
                }
            }
            break;
            case 2: {
                if (type2Items == null || type2Items.size() == 0) {
                    return;
                }
                if (value >= type2Items.size()) {
                    return;
                }
                IsoItem model = type2Items.get(value);
                if (listener != null && listener.get() != null) {
                    listener.get().onType2Changed(value, item, model);
                }
            }

            break;
            case 3: {
                // Group 3 updates its own button caption here. A negative scaled value is shown as
                // "-" and anything else as its decimal digits.
                int scaledValue = ManualParamValues.getScaledValue(value);
                if (scaledValue < 0) {
                    setType3Text("-");
                } else {
                    setType3Text(String.valueOf(scaledValue));
                }
                if (listener != null && listener.get() != null) {
                    listener.get().onType3Changed(value, item);
                }
            }

            break;
            case 4: {
                if (listener != null && listener.get() != null) {
                    listener.get().onType4Changed(value, item);
                }
            }

            break;
            case 5: {
                {
                    if (listener != null && listener.get() != null) {
                        listener.get().onType5Changed(value, item);
                    }
                }
            }

            break;
        }
        // Snapshot of all six groups, taken after the per-type callback. The slots are listed in
        // group order 0 to 5, with the group that changed passed alongside.
        ItemSlot buildItem0 = buildParameterInfo(0);
        ItemSlot buildItem1 = buildParameterInfo(1);
        ItemSlot buildItem2 = buildParameterInfo(2);
        ItemSlot buildItem3 = buildParameterInfo(3);
        ItemSlot buildItem4 = buildParameterInfo(4);
        ItemSlot buildItem5 = buildParameterInfo(5);
        // The anonymous subclass's initializer can read buildItem0 to buildItem5 because they are
        // effectively final locals.
        ArrayList<ItemSlot> temp = new ArrayList<ItemSlot>() {{
            add(buildItem0);
            add(buildItem1);
            add(buildItem2);
            add(buildItem3);
            add(buildItem4);
            add(buildItem5);
        }};
        if (listener != null && listener.get() != null) {
            listener.get().onParametersChanged(temp, parameter);
        }
    }
    /**
     * Reports the first option marked selected in the ruler's copy of the group. If none is
     * selected, state stays 0 and option stays null. For groups 0 to 2, the matching model is
     * attached only when the caller's list is long enough. For example, with option 3 selected and
     * five exposure steps, payload is type0Items.get(3).
     */
    public final ItemSlot buildParameterInfo(int parameterType) {
        ArrayList<ParameterOption> items = rulerView.findParameter(parameterType).getItems();
        int defaultIndex = 0;
        ParameterOption defaultOption = null;
        for (int i = 0; i < items.size(); i++) {
            ParameterOption option = items.get(i);
            if (option.selected) {
                defaultIndex = i;
                defaultOption = option;
                break;
            }
        }
        ItemSlot slot = new ItemSlot();
        slot.index = parameterType;
        slot.state = defaultIndex;
        slot.option = defaultOption;

        // Groups 3 to 5 have no model list, so their slots carry only the index, state and option.
        switch (parameterType) {
            case 0:
                if (type0Items != null && type0Items.size() > defaultIndex) {
                    slot.payload = type0Items.get(defaultIndex);
                }
                break;
            case 1:
                if (type1Items != null && type1Items.size() > defaultIndex) {
                    slot.payload = type1Items.get(defaultIndex);
                }
                break;
            case 2:
                if (type2Items != null && type2Items.size() > defaultIndex) {
                    slot.payload = type2Items.get(defaultIndex);
                }
                break;
        }

        return slot;

    }

    // ========================================================================
    // Public API
    // ========================================================================

    public void setIndicatorVisible(boolean visible) {
        // Changes visibility only between VISIBLE and INVISIBLE. A view in any other state is left
        // alone.
        if (visible && indicatorView.getVisibility() == View.INVISIBLE) {
            indicatorView.setVisibility(View.VISIBLE);
        } else if (!visible && indicatorView.getVisibility() == View.VISIBLE) {
            indicatorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns targetType if its button is enabled. Otherwise it scans forward from that button,
     * wrapping to the start, and returns the first enabled button's type. If nothing else is
     * enabled, targetType comes back unchanged. For example, with six buttons where index 2 is the
     * target and indexes 2 to 5 are disabled, the scan finds index 0. targetType must belong to
     * one of the buttons.
     */
    public final int findNextEnabledType(int targetType) {
        int startIndex = -1;
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).parameterType == targetType) {
                startIndex = i;
                break;
            }
        }

        if (buttons.get(startIndex).enabled) {
            return targetType;
        }

        // The last-button and first-button branches give the same order as the general wrap-around
        // scan below. Each checks every other button exactly once.
        if (startIndex == buttons.size() - 1) {
            for (int i = 0; i < buttons.size() - 1; i++) {
                if (buttons.get(i).enabled) {
                    return buttons.get(i).parameterType;
                }
            }
            return targetType;
        }

        if (startIndex == 0) {
            for (int i = 1; i < buttons.size(); i++) {
                if (buttons.get(i).enabled) {
                    return buttons.get(i).parameterType;
                }
            }
            return targetType;
        }

        for (int i = startIndex + 1; i < buttons.size(); i++) {
            if (buttons.get(i).enabled) {
                return buttons.get(i).parameterType;
            }
        }

        for (int i = 0; i < startIndex; i++) {
            if (buttons.get(i).enabled) {
                return buttons.get(i).parameterType;
            }
        }

        return targetType;
    }

    /**
     * Animates over 200 ms to one of four poses. 0 is upright with no offset, 1 is turned 180
     * degrees in place, and 2 and 3 are turned 90 and -90 degrees and moved toward a screen edge.
     * Every animator starts at 0, not at the current rotation or offset. Any other position does
     * nothing.
     */
    public void animateToPosition(final int position) {
        if (position == 0) {
            ObjectAnimator rotAnim = ObjectAnimator.ofFloat(this, "rotation", 0.f, 0.f);
            rotAnim.setInterpolator(new LinearInterpolator());
            rotAnim.setRepeatCount(0);
            rotAnim.setDuration(200);

            ObjectAnimator transAnimX = ObjectAnimator.ofFloat(this, "translationX", 0, 0);
            transAnimX.setRepeatCount(0);
            transAnimX.setDuration(200);

            ObjectAnimator transAnimY = ObjectAnimator.ofFloat(this, "translationY", 0, 0);
            transAnimY.setRepeatCount(0);
            transAnimY.setDuration(200);

            rotAnim.start();
            transAnimX.start();
            transAnimY.start();

        } else if (position == 2) {
            int bottom = this.getBottom();
            int top = this.getTop();
            // Moves the view's vertical centre to the screen's centre. With top 1800, bottom 2100
            // and screenHeight 2400, the centre is 1950 and the offset is -(1950 - 1200) = -750.
            float yOffset = -((top + bottom) / 2.0f - screenHeight / 2.0f);

            // Uses the current height because the view is turned 90 degrees. Its height then spans
            // horizontally, and the result places it 70 dp from the screen's left edge.
            float xOffset = -((screenWidth / 2.0f - getHeight() / 2.0f - density * 70));

            ObjectAnimator rotAnim = ObjectAnimator.ofFloat(this, "rotation", 0.f, 90.f);
            rotAnim.setInterpolator(new LinearInterpolator());
            rotAnim.setRepeatCount(0);
            rotAnim.setDuration(200);

            ObjectAnimator transAnimX = ObjectAnimator.ofFloat(this, "translationX", 0, xOffset);
            transAnimX.setRepeatCount(0);
            transAnimX.setDuration(200);

            ObjectAnimator transAnimY = ObjectAnimator.ofFloat(this, "translationY", 0, yOffset);
            transAnimY.setRepeatCount(0);
            transAnimY.setDuration(200);

            rotAnim.start();
            transAnimX.start();
            transAnimY.start();

        } else if (position == 3) {
            int bottom = this.getBottom();
            int top = this.getTop();
            float yOffset = -((top + bottom) / 2.0f - screenHeight / 2.0f);

            // Mirror of position 2. The same distance with a positive sign puts the view 70 dp
            // from the right edge.
            float xOffset = screenWidth / 2.0f - getHeight() / 2.0f - density * 70;

            ObjectAnimator rotAnim = ObjectAnimator.ofFloat(this, "rotation", 0.f, -90.f);
            rotAnim.setInterpolator(new LinearInterpolator());
            rotAnim.setRepeatCount(0);
            rotAnim.setDuration(200);

            ObjectAnimator transAnimX = ObjectAnimator.ofFloat(this, "translationX", 0, xOffset);
            transAnimX.setRepeatCount(0);
            transAnimX.setDuration(200);

            ObjectAnimator transAnimY = ObjectAnimator.ofFloat(this, "translationY", 0, yOffset);
            transAnimY.setRepeatCount(0);
            transAnimY.setDuration(200);

            rotAnim.start();
            transAnimX.start();
            transAnimY.start();

        } else if (position == 1) {
            ObjectAnimator transAnimX = ObjectAnimator.ofFloat(this, "translationX", 0f, 0f);
            transAnimX.setRepeatCount(0);
            transAnimX.setDuration(200);

            ObjectAnimator transAnimY = ObjectAnimator.ofFloat(this, "translationY", 0f, 0f);
            transAnimY.setRepeatCount(0);
            transAnimY.setDuration(200);

            // Position 1 animates only the rotation. Its translations are explicitly animated to
            // zero.
            ObjectAnimator rotAnim = ObjectAnimator.ofFloat(this, "rotation", 0.f, 180.f);
            rotAnim.setInterpolator(new LinearInterpolator());
            rotAnim.setRepeatCount(0);
            rotAnim.setDuration(200);

            rotAnim.start();
            transAnimX.start();
            transAnimY.start();
        }
    }

    /**
     * Jumps straight to the same end poses that animateToPosition reaches, and also makes the view
     * fully opaque.
     */
    public void applyPositionTransform(final int position) {
        Runnable transform = new Runnable() {
            @Override
            public void run() {
                int height = JXManualParameterView.this.getHeight();

                if (position == 0) {
                    JXManualParameterView.this.setTranslationX(0.0f);
                    JXManualParameterView.this.setTranslationY(0.0f);
                    JXManualParameterView.this.setRotation(0.0f);
                } else if (position == 2) {
                    int bottom = JXManualParameterView.this.getBottom();
                    int top = JXManualParameterView.this.getTop();
                    float yOffset = -((top + bottom) / 2.0f - JXManualParameterView.this.screenHeight / 2.0f);

                    // Horizontal shift for the 90-degree turn. With screenWidth 1080, height 300
                    // and density 2, this gives -(540 - 150 - 140) = -250. Position 3 uses the
                    // same magnitude with a positive sign.
                    float xOffset = -((JXManualParameterView.this.screenWidth / 2.0f - height / 2.0f - JXManualParameterView.this.density * 70));

                    JXManualParameterView.this.setTranslationY(yOffset);
                    JXManualParameterView.this.setTranslationX(xOffset);
                    JXManualParameterView.this.setRotation(90.0f);
                } else if (position == 3) {
                    int bottom = JXManualParameterView.this.getBottom();
                    int top = JXManualParameterView.this.getTop();
                    float yOffset = -((top + bottom) / 2.0f - JXManualParameterView.this.screenHeight / 2.0f);

                    float xOffset = JXManualParameterView.this.screenWidth / 2.0f - height / 2.0f - JXManualParameterView.this.density * 70;

                    JXManualParameterView.this.setTranslationY(yOffset);
                    JXManualParameterView.this.setTranslationX(xOffset);
                    JXManualParameterView.this.setRotation(-90.0f);
                } else if (position == 1) {
                    // Only the rotation is set for position 1, so any translation left over from
                    // positions 2 or 3 stays in place.
                    JXManualParameterView.this.setRotation(180.0f);
                }
                JXManualParameterView.this.setAlpha(1.0f);
            }
        };
        // Position and size are only valid after layout. A view with no width yet has the
        // transform posted so it runs once layout has happened.
        if (getWidth() > 0) {
            transform.run();
        } else {
            post(transform);
        }
    }

    /**
     * Null values and a missing group 0 button are ignored. Otherwise the caption becomes the
     * plain decimal number.
     */
    public void setType0Value(Integer value) {
        if (value == null) {
            return;
        }
        JXManualParameterButton button = findButtonByType(0);
        if (button == null) {
            return;
        }
        button.setTopText(String.valueOf(value));
    }

    public void setType2Value(Integer value) {
        if (value == null) {
            return;
        }
        JXManualParameterButton button = findButtonByType(2);
        if (button == null) {
            return;
        }
        button.setTopText(String.valueOf(value));
    }

    public void setType4Value(Float value) {
        if (value == null) {
            return;
        }
        JXManualParameterButton button = findButtonByType(4);
        if (button == null) {
            return;
        }
        button.setTopText(StringUtils.format("%.1f", value));
    }

    /**
     * A zero value returns early, so the division below cannot fail. The caption shows 1e9 divided
     * by value, truncated. For example, 10,000,000 gives "1 / 100", and any value above 1e9 gives
     * "1 / 0".
     */
    public void setShutterValue(Long value) {
        if (value == null) {
            return;
        }
        if (value == 0L) {
            return;
        }
        JXManualParameterButton button = findButtonByType(1);
        if (button == null) {
            return;
        }
        int durationMs = (int) (1000000000L / value);
        button.setTopText(StringUtils.format("1 / %d", durationMs));
    }

    /**
     * Sets the group 1 caption verbatim. setShutterValue writes to the same button, so whichever
     * is called last wins.
     */
    public void setType1Text(String text) {
        if (text == null) {
            return;
        }
        JXManualParameterButton button = findButtonByType(1);
        if (button == null) {
            return;
        }
        button.setTopText(text);
    }

    /**
     * Unlike the other setters, this one has no null check, so the text is passed on as given.
     * onValueChanged calls it for group 3.
     */
    public void setType3Text(String text) {
        JXManualParameterButton button = findButtonByType(3);
        if (button == null) {
            return;
        }
        button.setTopText(text);
    }

    public void setType5Value(float value) {
        JXManualParameterButton button = findButtonByType(5);
        if (button == null) {
            return;
        }
        button.setTopText(StringUtils.format("%.1f", value));
    }

    /**
     * Both methods just forward to the ruler's snap setters. The panel keeps none of this state
     * itself.
     */
    public void setRulerEnabled(boolean enabled) {
        rulerView.setCurrentStartSnap(enabled);
    }

    public void setRulerActive(boolean active) {
        rulerView.setCurrentEndSnap(active);
    }

    /**
     * Does nothing if the ruler is missing or the requested type is already showing. The check is
     * on the requested type, before it is redirected. Otherwise it redirects to the next enabled
     * group and moves the ruler there. It then selects only the buttons of that group, and shows
     * the indicator when the group is wide.
     */
    public void selectParameterType(int type) {
        if (rulerView == null) {
            return;
        }
        int currentType = rulerView.getCurrentSelectingParameterType();
        if (currentType == type) {
            return;
        }
        int targetType = findNextEnabledType(type);
        rulerView.selectParameter(targetType);

        // Touches only buttons whose state must change, leaving buttons that are already correct
        // alone.
        for (int i = 0; i < buttons.size(); i++) {
            JXManualParameterButton button = buttons.get(i);
            if (button.selected) {
                if (button.parameterType != targetType) {
                    button.deselect();
                }
            } else {
                if (button.parameterType == targetType) {
                    button.select();
                }
            }
        }

        ParamGroup currentParam = null;
        for (ParamGroup param : parameters) {
            if (param.mode == targetType) {
                currentParam = param;
                break;
            }
        }

        // A target with no matching group hides the indicator.
        if (currentParam != null) {
            setIndicatorVisible(currentParam.wide);
        } else {
            setIndicatorVisible(false);
        }

    }

    /**
     * The ruler opens on the first step whose value is 0, or on the first step if none is 0. For
     * steps -2, -1, 0, 1, 2 the default is index 2. A null list is ignored.
     */
    public void setType0Items(ArrayList<ExposureStep> items) {
        if (items == null) {
            return;
        }
        int defaultIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            ExposureStep model = items.get(i);
            if (model.value == 0) {
                defaultIndex = i;
                break;
            }
        }
        ArrayList<ParameterOption> options = ManualParamFactory.buildOptionsWithGap(items, defaultIndex);
        rulerView.findParameter(0).setItems(options);
        rulerView.resetParameter(0);
        // Stored after the ruler is rebuilt. Ruler positions and list indexes line up because the
        // options are built one-to-one from this list.
        type0Items = items;
    }

    /**
     * Unlike setType0Items, there is no null check here, and the ruler always opens on the first
     * item.
     */
    public void setType1Items(ArrayList<ExposureItem> items) {
        ArrayList<ParameterOption> options = ManualParamFactory.buildOptionsWideSpacing(items, 0);
        rulerView.findParameter(1).setItems(options);
        rulerView.resetParameter(1);
        type1Items = items;
    }

    public void setType2Items(ArrayList<IsoItem> items) {
        ArrayList<ParameterOption> options = ManualParamFactory.buildOptionsCompact(items, 0);
        rulerView.findParameter(2).setItems(options);
        rulerView.resetParameter(2);
        type2Items = items;
    }

    /**
     * Looks up the first group 4 button directly and calls enable() or disable(). A missing button
     * is ignored.
     */
    public void setType4ButtonEnabled(boolean enabled) {
        JXManualParameterButton target = null;
        for (JXManualParameterButton button : buttons) {
            if (button.parameterType == 4) {
                target = button;
                break;
            }
        }
        if (target == null) {
            return;
        }
        if (enabled) {
            target.enable();
        } else {
            target.disable();
        }
    }

    /**
     * Keys are group modes. Groups and buttons whose key is absent are left untouched. A false
     * value runs disable(). A true value only sets the flag, without calling enable().
     */
    public void applyButtonStates(HashMap<Integer, Boolean> states) {
        if (states == null) {
            return;
        }

        for (ParamGroup param : parameters) {
            Boolean enabled = states.get(param.mode);
            if (enabled == null) {
                continue;
            }
            param.enabled = enabled;
        }

        for (JXManualParameterButton button : buttons) {
            Boolean enabled = states.get(button.parameterType);
            if (enabled == null) {
                continue;
            }
            button.enabled = enabled;
            if (!enabled) {
                button.disable();
            }
        }

        // If the group on screen was just disabled, the selection moves to the next enabled group.
        // If it is still enabled, selectParameterType sees the same type and returns without doing
        // anything.
        int currentType = rulerView.getCurrentSelectingParameterType();
        int nextType = findNextEnabledType(currentType);
        selectParameterType(nextType);

    }

    // ========================================================================
    // Accessors
    // ========================================================================

    public JXManualParameterRulerView getRulerView() {
        return rulerView;
    }

    /**
     * Wraps the listener in a new weak reference each time. Passing null leaves a reference whose
     * get() is null, so callbacks stop.
     */
    public void setListener(OnParameterChangeListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Returns the first button whose type matches, or null when none matches.
     */
    @Nullable
    public final JXManualParameterButton findButtonByType(int type) {
        for (JXManualParameterButton button : buttons) {
            if (button.parameterType == type) {
                return button;
            }
        }
        return null;
    }
}
