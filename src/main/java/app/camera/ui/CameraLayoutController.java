/*
 * Builds and owns the camera screen's control UI, using five layers found in a root layout and
 * creating most controls in code. Some popups are attached only on demand. The class is the
 * listener for the top bar, bottom bar, touch layer, hand-track button, guide, bubble and template
 * modal. Each callback either rearranges its own views or forwards the event to a single
 * HandTrackCallback, which may be null. Popup fields double as state: a non-null field means the
 * view is attached, show methods return early while it is set, and hide methods remove the view
 * and clear the field, some only after an exit animation ends. Orientation changes arrive through
 * onStateChanged and are pushed to the attached views. getGlTextureView must run before
 * addPreviewViews.
 */
package app.camera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.activity.ActivityHolder;
import app.camera.callback.ComponentProvider;
import app.camera.callback.HandTrackCallback;
import app.camera.exposure.ExposureStep;
import app.config4.AppConfigManager;
import app.device.OrientationManager;
import app.guide.GuideFactory;
import app.media.playlist.Playlist;
import app.media.playlist.Segment;
import app.notification.NotificationRegistrar;
import app.settings.PreferenceSnapshot;
import app.ui.dialog.PanelConfig;
import app.util.ViewRotationUtils;

import androidx.annotation.Nullable;

import camera.exposure.ExposureItem;

import params.CameraParams;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.components.bubbleView.BubbleConfigure;
import com.pelrono.dratanix.components.bubbleView.BubbleLayout;
import com.pelrono.dratanix.components.bubbleView.JXBubView;
import com.pelrono.dratanix.components.camera.JXCameraBottomView;
import com.pelrono.dratanix.components.camera.JXCameraTopView;
import com.pelrono.dratanix.components.camera.autoParameter.JXAutoParameterView;
import com.pelrono.dratanix.components.camera.beautyAndFilter.JXBeautyAndFilterView;
import com.pelrono.dratanix.components.camera.focus.JXFocusView;
import com.pelrono.dratanix.components.camera.grid.JXGridView;
import com.pelrono.dratanix.components.camera.manualParameter.JXManualParameterView;
import com.pelrono.dratanix.components.camera.panorama.JXPanoramaModeView;
import com.pelrono.dratanix.components.camera.preview.JXGLTextureView;
import com.pelrono.dratanix.components.camera.preview.JXVisualEffectView;
import com.pelrono.dratanix.components.camera.resolution.JXResolutionView;
import com.pelrono.dratanix.components.camera.settingMenu.JXSettingMenuView;
import com.pelrono.dratanix.components.camera.settingMenu.template.JXTemplateModalView;
import com.pelrono.dratanix.components.camera.touch.JXTouchEventView;
import com.pelrono.dratanix.components.camera.videoRecord.JXVideoRecordView;
import com.pelrono.dratanix.components.handpostGesture.JXEvteMexView;
import com.pelrono.dratanix.components.handpostGesture.JXHandTrackBtn;
import com.pelrono.dratanix.components.opInstructions.JXOperatingInstructionsView;
import com.pelrono.dratanix.components.other.JXBleConnectStatusView;
import com.pelrono.dratanix.components.other.JXCameraLightningView;
import com.pelrono.dratanix.components.other.JXControlRecordingBtn;
import com.pelrono.dratanix.components.other.JXCountDownView;
import com.pelrono.dratanix.components.other.JXHorizontalLineView;
import com.pelrono.dratanix.components.other.JXShowElectricityView;
import com.pelrono.dratanix.components.textMenuSliderView.JXTextMenuSliderView;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.model.opInstructions.JXOperationInstructionModel;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import iso.IsoItem;

import java.util.ArrayList;
import java.util.HashMap;

import toast.ToastUtils;

import tracking.TrackingDlg;

/**
 * One object serves as the listener for all ten interfaces, so every callback shares the same
 * fields. Before setCameraListener is called, a callback changes only local views and forwards
 * nothing.
 */
public class CameraLayoutController implements
        JXCameraBottomView.ActionListener,
        OrientationManager.OrientationListener,
        JXCameraTopView.CameraTopListener,
        JXTouchEventView.GestureListener,
        JXResolutionView.DismissListener,
        JXHandTrackBtn.StateListener,
        JXEvteMexView.CloseListener,
        JXBubView.OnBubbleTouchListener,
        JXOperatingInstructionsView.OnCompleteListener,
        JXTemplateModalView.TemplateListener {

    /**
     * These layers are looked up in initViews. The preview and effect layers are disabled there,
     * the touch layer gets a full-size touch view, and the control layer holds the bars and most
     * popups. overlayContainer is only handed out through its getter.
     */
    public ConstraintLayout previewContainer;
    public ConstraintLayout effectContainer;
    public ConstraintLayout touchContainer;
    public ConstraintLayout overlayContainer;
    public ConstraintLayout controlContainer;

    /**
     * Stays null until getGlTextureView creates it. addPreviewViews reads this field directly
     * instead of calling the getter.
     */
    public JXGLTextureView       glTextureView;
    public JXVisualEffectView    visualEffectView;
    public JXTouchEventView      touchEventView;
    public JXCameraLightningView cameraLightningView;
    public JXCameraTopView       cameraTopView;
    public JXShowElectricityView electricityView;
    public JXCameraBottomView    cameraBottomView;
    public JXBleConnectStatusView bleStatusView;
    public JXTextMenuSliderView  textMenuSliderView;
    public JXVideoRecordView     videoRecordView;
    /**
     * manualParameterView, resolutionView, beautyFilterView, panoramaModeView, settingMenuView,
     * horizontalLineView, evteMexView and bubbleView are null whenever their view is not attached.
     * Their show methods create and attach a view, and their hide methods remove it and reset the
     * field to null.
     */
    public JXManualParameterView manualParameterView;
    public JXResolutionView      resolutionView;
    public JXBeautyAndFilterView beautyFilterView;
    public JXPanoramaModeView    panoramaModeView;
    public JXFocusView           focusView;
    public JXSettingMenuView     settingMenuView;
    public JXGridView            gridView;
    public JXCountDownView       countDownView;
    public JXAutoParameterView   autoParameterView;
    public JXHorizontalLineView  horizontalLineView;
    /**
     * Created once in initViews and then shown and hidden, never recreated. That is why
     * showTrackChoice and hideTrackChoice test isVisible instead of a null field.
     */
    public TrackingDlg           trackChoiceView;
    public JXEvteMexView  evteMexView;
    public JXHandTrackBtn        handTrackBtn;
    public JXBubView             bubbleView;
    public JXOperatingInstructionsView operatingInstructionsView;
    /**
     * Replaced by a fresh instance on every showTemplateModal call. It is null before the first
     * call.
     */
    public JXTemplateModalView   templateModalView;
    public JXTemplateModalView   templateModalViewAlt;
    public TextView              captionTextView;

    /**
     * May be null until setCameraListener is called. Every forwarding callback checks for null
     * first and does nothing when no listener is set.
     */
    public HandTrackCallback cameraListener;

    public Context          context;
    public ConstraintLayout rootLayout;
    /**
     * screen_Density is the multiplier for every dp size in this class; for example, 25 dp at
     * density 3.0 gives 75 px. onSizeReady writes the touch size back into this object.
     */
    public JXScreenInfo     screenInfo;

    public final static String TAG = "a";
    public final static int REQUEST_CODE = 1002;

    /**
     * The fields are assigned before initViews runs because it reads rootLayout, screenInfo and
     * context. initialOrientation is used only to place the record indicator and the
     * auto-parameter panel; later rotations arrive through onStateChanged.
     */
    public CameraLayoutController(
            Context        context,
            ConstraintLayout rootLayout,
            JXScreenInfo   screenInfo,
            int            initialOrientation) {

        this.context = context;
        this.rootLayout = rootLayout;
        this.screenInfo = screenInfo;

        initDefaultState();
        initViews(initialOrientation);
    }

    public final void initDefaultState() {

    }

    public final void releaseDefaults() {}

    /**
     * Finds the layers and the two bars from the inflated layout, creates the remaining permanent
     * controls in code and registers this object as their listener. A view that another view's
     * constraint refers to gets its id from ensureViewId before that reference is made. The guide
     * is built last because it points at controls created here.
     */
    public final void initViews(int initialOrientation) {

        // This local context shadows the field and comes from rootLayout. Several views below use
        // this.context instead.
        Context context = rootLayout.getContext();
        // Sizes below are dp values multiplied by this density and truncated by the int cast. At
        // density 2.625, for example, 25 dp becomes 65 px rather than 65.625.
        float scale = screenInfo.screen_Density;

        previewContainer = (ConstraintLayout) rootLayout.findViewById(R.id.camera_container0);
        previewContainer.setEnabled(false);
        effectContainer = (ConstraintLayout) rootLayout.findViewById(R.id.camera_container1);
        effectContainer.setEnabled(false);
        touchContainer = (ConstraintLayout) rootLayout.findViewById(R.id.camera_container2);
        overlayContainer = (ConstraintLayout) rootLayout.findViewById(R.id.camera_container3);
        controlContainer = (ConstraintLayout) rootLayout.findViewById(R.id.camera_container4);
        // Read once and reused as the anchor whenever a view is pinned to the edges of the control
        // layer.
        int controlContainerId = controlContainer.getId();

        cameraTopView = (JXCameraTopView) controlContainer.findViewById(R.id.camera_top);
        cameraBottomView = (JXCameraBottomView) controlContainer.findViewById(R.id.camera_bottom);
        // The mode slider belongs to the bottom bar and is only fetched from it here.
        textMenuSliderView = cameraBottomView.getMenuSliderView();
        cameraBottomView.setListener(this);
        cameraTopView.setListener(this);

        // The effect and grid views are created here but attached only in addPreviewViews, which
        // sizes them to the preview. The effect view starts INVISIBLE, which is the state
        // fadeInVisualEffect expects before it shows the blur.
        visualEffectView = new JXVisualEffectView(context);
        ViewRotationUtils.ensureViewId(visualEffectView);
        visualEffectView.setVisibility(View.INVISIBLE);
        gridView = new JXGridView(context);
        ViewRotationUtils.ensureViewId(gridView);

        cameraLightningView = new JXCameraLightningView(context);
        // Inserting at index 0 puts the lightning view first in drawing order, beneath views added
        // to effectContainer later, such as focusView and the horizontal line.
        effectContainer.addView(cameraLightningView, 0);
        ViewRotationUtils.ensureViewId(cameraLightningView);

        touchEventView = new JXTouchEventView(context);
        ConstraintLayout.LayoutParams touchEventViewParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        touchContainer.addView(touchEventView, touchEventViewParams);
        ViewRotationUtils.ensureViewId(touchEventView);
        // From here on, gestures on the full-size touch view reach this object. Most of them are
        // forwarded to cameraListener.
        touchEventView.setGestureListener(this);

        countDownView = new JXCountDownView(context);
        ConstraintLayout.LayoutParams countDownViewParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        controlContainer.addView(countDownView, countDownViewParams);
        ViewRotationUtils.ensureViewId(countDownView);

        videoRecordView = new JXVideoRecordView(controlContainer.getContext());
        videoRecordView.setFocusable(false);
        // This makes a strip 25 dp tall, centred horizontally by its left and right constraints.
        // At density 3 the height is 75 px.
        int sz = (int) (25 * scale);
        ConstraintLayout.LayoutParams videoIndParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, sz);
        videoIndParams.leftToLeft = controlContainerId;
        videoIndParams.rightToRight = controlContainerId;
        videoIndParams.topToTop = controlContainerId;
        // The margin is 15 dp plus the top navigation height from resources. For example, density
        // 3 and a 132 px bar give 45 + 132 = 177 px.
        videoIndParams.topMargin = (int) (
                15 * scale + this.context.getResources().getDimension(R.dimen.camera_topNav_height));
        videoRecordView.setPadding(10, 0, 20, 0);
        controlContainer.addView(videoRecordView, videoIndParams);
        ViewRotationUtils.ensureViewId(videoRecordView);
        // The indicator starts fully transparent and hidden, placed for the starting orientation.
        // onStateChanged later moves it with animateToPosition.
        videoRecordView.setAlpha(0f);
        videoRecordView.applyPosition(initialOrientation);
        videoRecordView.hideView();

        bleStatusView = new JXBleConnectStatusView(context);
        bleStatusView.setFocusable(false);
        // Added with default parameters, which the setLayoutParams call below replaces: a 25 dp
        // square pinned to the top-right corner.
        controlContainer.addView(bleStatusView);
        int blEsize = (int) (25 * scale);
        ConstraintLayout.LayoutParams bleStatusViewParams =
                new ConstraintLayout.LayoutParams(blEsize, blEsize);
        bleStatusViewParams.topToTop = controlContainerId;
        bleStatusViewParams.rightToRight = controlContainerId;
        // The icon sits 25 dp below the top navigation height and 3 dp from the right edge.
        bleStatusViewParams.topMargin = (int)
                (this.context.getResources().getDimension(R.dimen.camera_topNav_height) + 25 * scale);
        bleStatusViewParams.rightMargin = (int) (3 * scale);
        bleStatusView.setLayoutParams(bleStatusViewParams);
        bleStatusView.stopAnimating();
        // The id has to exist before the electricity view's topToBottom constraint reads
        // bleStatusView.getId() a few statements below.
        ViewRotationUtils.ensureViewId(bleStatusView);

        electricityView = new JXShowElectricityView(context);
        electricityView.setFocusable(false);
        // 21 dp wide, placed 7 dp under the BLE icon and 4 dp from the right edge, so the two
        // indicators form a column in the top-right corner.
        ConstraintLayout.LayoutParams electricityViewParams = new ConstraintLayout.LayoutParams(
                (int) (21 * scale),
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        electricityViewParams.topToBottom = bleStatusView.getId();
        electricityViewParams.rightToRight = controlContainerId;
        electricityViewParams.topMargin = (int) (7 * scale);
        electricityViewParams.rightMargin = (int) (4 * scale);
        electricityView.setPadding(1, 1, 1, 1);
        controlContainer.addView(electricityView, electricityViewParams);
        ViewRotationUtils.ensureViewId(electricityView);

        // Only the chooser's root layout is attached to the control layer. The TrackingDlg object
        // itself is kept in trackChoiceView and starts hidden.
        trackChoiceView = new TrackingDlg(context);
        controlContainer.addView(trackChoiceView.getRootLayout());
        trackChoiceView.hide();
        ViewRotationUtils.ensureViewId(trackChoiceView.getRootLayout());

        focusView = new JXFocusView(context);
        // A 100 dp square in the effect layer with no constraints. It stays INVISIBLE until
        // something shows it.
        int focSize = (int) (100 * scale);
        ConstraintLayout.LayoutParams focusViewParams = new ConstraintLayout.LayoutParams(
                focSize,
                focSize
        );
        effectContainer.addView(focusView, focusViewParams);
        focusView.setVisibility(View.INVISIBLE);

        handTrackBtn = new JXHandTrackBtn(this.context);
        // Built with a 0 x 0 size and then given a 50 dp square. It sits 20 dp from the left edge
        // and 40 dp above the bottom bar, and starts in its closed state.
        ConstraintLayout.LayoutParams jxHandTrackBtnParams = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        jxHandTrackBtnParams.leftToLeft = controlContainerId;
        jxHandTrackBtnParams.bottomToTop = cameraBottomView.getId();
        jxHandTrackBtnParams.leftMargin = (int) (20 * scale);
        jxHandTrackBtnParams.bottomMargin = (int) (40 * scale);
        final int handButtonSize = (int) (50 * scale);
        jxHandTrackBtnParams.width = handButtonSize;
        jxHandTrackBtnParams.height = handButtonSize;
        controlContainer.addView(handTrackBtn, jxHandTrackBtnParams);
        handTrackBtn.setClosedState();
        handTrackBtn.setListener(this);

        autoParameterView = new JXAutoParameterView(
                this.context, CameraParams.getInstance());
        autoParameterView.setEnabled(false);
        ConstraintLayout.LayoutParams autoParameterViewParams = new ConstraintLayout.LayoutParams(
                0, 0);
        autoParameterViewParams.leftToLeft = controlContainerId;
        autoParameterViewParams.rightToRight = controlContainerId;
        autoParameterViewParams.bottomToTop = cameraBottomView.getId();
        autoParameterViewParams.bottomMargin = (int) (2 * scale);
        autoParameterViewParams.width = (int) (260 * scale);
        // The panel height reuses the hand button's 40 dp bottom margin; at density 2.75 both come
        // to 110 px. The panel is 260 dp wide, centred, and sits 2 dp above the bottom bar.
        autoParameterViewParams.height = jxHandTrackBtnParams.bottomMargin;
        controlContainer.addView(autoParameterView, autoParameterViewParams);
        // The auto-parameter panel starts transparent. Later rotations move it through
        // animateOrientation.
        autoParameterView.setAlpha(0f);
        autoParameterView.applyRotation(initialOrientation);

        // This must run after every control the guide targets exists, including bleStatusView,
        // electricityView and handTrackBtn created above.
        showOperatingInstructions();

        // Needs bleStatusView, which is created above.
        setupBleClickListener();
    }

    /**
     * Builds one guide entry per control and passes them to the guide view in list order, from the
     * gallery button to the battery indicator. The guide view is always created and kept in its
     * field. It is added to rootLayout, full size and as the latest child, only when
     * checkFirstTime reports the first run.
     */
    public final void showOperatingInstructions() {

        ArrayList<JXOperationInstructionModel> operationInstructionModels = new ArrayList<>();

        // Gallery
        operationInstructionModels.add(GuideFactory.albumGuide(context, cameraBottomView.getAlbumImageView()));

        // Take photo
        operationInstructionModels.add(GuideFactory.takenGuide(context, cameraBottomView.getTakeImageBtn()));

        // Hand tracking
        operationInstructionModels.add(GuideFactory.trackingGuide(context, cameraBottomView.getTrackingImageBtn()));

        // Switch camera
        operationInstructionModels.add(GuideFactory.switchGuide(context, cameraBottomView.getSwitchLenImageBtn()));

        // Bottom modes
        operationInstructionModels.add(GuideFactory.moduleGuide(context, textMenuSliderView));

        // Gestures
        operationInstructionModels.add(GuideFactory.gestureGuide(context, handTrackBtn));

        // Top menu
        operationInstructionModels.add(GuideFactory.menuGuide(context, cameraTopView.getMenuBtn()));

        // Resolution
        operationInstructionModels.add(GuideFactory.resolutionGuide(context, cameraTopView.getResolutionBtn()));

        // Beauty
        operationInstructionModels.add(GuideFactory.beautyGuide(context, cameraTopView.getBeautyBtn()));

        // Home
        operationInstructionModels.add(GuideFactory.homeGuide(context, cameraTopView.getHomeBtn()));

        // Bluetooth
        operationInstructionModels.add(GuideFactory.bluetoothGuide(context, bleStatusView));

        // Electricity
        operationInstructionModels.add(GuideFactory.electricityGuide(context, electricityView));

        // Create guide view
        operatingInstructionsView =
                new JXOperatingInstructionsView(context, null, operationInstructionModels);

        // The completion listener is set before the view can be attached, so onComplete can always
        // remove it.
        operatingInstructionsView.setCompleteListener(this);

        // When this is false, the view is never attached but the field stays set. onStateChanged
        // tests the same flag through this field.
        if (operatingInstructionsView.checkFirstTime(context)) {

            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
            );

            rootLayout.addView(operatingInstructionsView, layoutParams);
        }
    }

    /**
     * Clears the first-run flag before removing the view. After that, onStateChanged no longer
     * drops rotations, and a later showOperatingInstructions will not attach the guide again. The
     * field itself is kept, not set to null.
     */
    @Override
    public void onComplete() {

        if (operatingInstructionsView != null) {

            JXOperatingInstructionsView.setFirstTime(context, false);

            rootLayout.removeView(operatingInstructionsView);
        }
    }

    /**
     * Ignored while resolutionView is set, including while its exit animation is still running,
     * because hideResolution clears the field only when that animation ends or is cancelled.
     */
    public void showResolution(int orientation, PreferenceSnapshot snapshot) {
        if (resolutionView != null) {
            return;
        }

        int controlContainerId = controlContainer.getId();

        resolutionView = new JXResolutionView(context, snapshot);

        // A width of 0 with both left and right constraints spans the control layer. The height is
        // the view's portrait height, and the panel hangs below the top bar.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                0,
                resolutionView.getPortraitHeight()
        );
        layoutParams.leftToLeft = controlContainerId;
        layoutParams.rightToRight = controlContainerId;
        layoutParams.topToBottom = cameraTopView.getId();

        controlContainer.addView(resolutionView, layoutParams);
        ViewRotationUtils.ensureViewId(resolutionView);

        resolutionView.setRootLayout(controlContainer);
        resolutionView.setDismissListener(this);
        // Placed for the current orientation with false as the second argument; onStateChanged
        // makes the same call with true. The panel then starts transparent, and animateIn brings
        // it in.
        resolutionView.applyRotation(orientation, false);

        resolutionView.setAlpha(0f);
        resolutionView.animateIn();

        NotificationRegistrar.sendAction(context,
                "Key_CameraActivity_View_VideoResolution_Show");
    }

    /**
     * Removing the view waits for the animation listener, but the hidden notification is sent
     * right away.
     */
    public void hideResolution() {
        if (resolutionView == null) {
            return;
        }
        resolutionView.animateOut(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // The end and cancel callbacks both remove the view and clear the field, so an
            // interrupted exit still detaches it and lets showResolution build a new one.
            @Override
            public void onAnimationEnd(Animator animation) {
                controlContainer.removeView(resolutionView);
                resolutionView = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                controlContainer.removeView(resolutionView);
                resolutionView = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        NotificationRegistrar.sendAction(context,
                "Key_CameraActivity_View_VideoResolution_Hidden");
    }

    /**
     * Dismiss requests from the resolution view go through the same animated hide.
     */
    @Override
    public void onDismiss() {
        hideResolution();
    }

    /**
     * Returns at once if a panel already exists. The setter numbering does not follow the argument
     * order: exposureStep feeds type 0, exposureItem feeds type 1 and isoItem feeds type 2. The
     * map supplies the initial button states. The panel is left transparent and placed for the
     * orientation, and no show animation is started here.
     */
    public void showManualParameter(
            int orientation,
            ArrayList<ExposureStep> exposureStep,
            ArrayList<IsoItem> isoItem,
            ArrayList<ExposureItem> exposureItem,
            HashMap<Integer, Boolean> parameterBtnStatus) {

        if (manualParameterView != null) {
            return;
        }

        float scale = screenInfo.screen_Density;
        int controlContainerId = controlContainer.getId();

        hideManualParameter();

        manualParameterView = new JXManualParameterView(context);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        layoutParams.leftToLeft = controlContainerId;
        layoutParams.rightToRight = controlContainerId;
        layoutParams.bottomToTop = cameraBottomView.getId();
        // The panel sits 70 dp above the bottom bar and is 100 dp tall; at density 3 that is a 210
        // px margin and a 300 px height.
        layoutParams.bottomMargin = (int) (70 * scale);
        // The width is set to 90% of the view width
        layoutParams.matchConstraintPercentWidth = 0.9f;
        layoutParams.height = (int) (100 * scale);
        controlContainer.addView(manualParameterView, layoutParams);
        ViewRotationUtils.ensureViewId(manualParameterView);
        manualParameterView.setType0Items(exposureStep);
        manualParameterView.setType2Items(isoItem);
        manualParameterView.setType1Items(exposureItem);
        manualParameterView.applyButtonStates(parameterBtnStatus);
        manualParameterView.setAlpha(0f);
        manualParameterView.applyPositionTransform(orientation);

        NotificationRegistrar.sendAction(context,
                "Key_CameraActivity_View_ManualParameter_Show");
    }

    /**
     * Removes the panel immediately, with no animation. The hidden notification is sent only if a
     * panel existed, so repeated calls stay silent.
     */
    public void hideManualParameter() {

        if (manualParameterView != null) {
            controlContainer.removeView(manualParameterView);
            manualParameterView = null;

            NotificationRegistrar.sendAction(context,
                    "Key_CameraActivity_View_ManualParameter_Hidden");
        }
    }

    /**
     * The panel's listener is the current module obtained from componentProvider's beauty
     * provider, so that chain must return non-null objects.
     */
    public void showPanoramaMode(ComponentProvider componentProvider, int orientation) {
        if (panoramaModeView != null) {
            return;
        }
        float density = screenInfo.screen_Density;
        int containerId = controlContainer.getId();

        panoramaModeView = new JXPanoramaModeView(context, componentProvider);
        panoramaModeView.setListener(componentProvider.getBeautyProvider().getCurrentModule());
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        layoutParams.leftToLeft = containerId;
        layoutParams.rightToRight = containerId;
        layoutParams.topToBottom = cameraTopView.getId();
        layoutParams.matchConstraintPercentWidth = 0.6f;
        // The chained assignment gives the height and the top margin the same 40 dp, and the width
        // is 60% of the container. At density 2 both values are 80 px.
        layoutParams.topMargin = layoutParams.height = (int) (40 * density);

        controlContainer.addView(panoramaModeView, layoutParams);

        ViewRotationUtils.ensureViewId(panoramaModeView);

        panoramaModeView.setContainer(controlContainer);

        panoramaModeView.setAlpha(0f);

        // Both animations start after alpha has been set to 0.
        panoramaModeView.playTransition();
        panoramaModeView.animateIn();

        NotificationRegistrar.sendAction(context,
                "Key_CameraActivity_View_PanoramaMode_Show");
    }

    /**
     * Follows the same pattern as hideResolution: the field is cleared only in the end or cancel
     * callback, and AnimatorListenerAdapter lets just those two be overridden.
     */
    public void hidePanoramaMode() {
        if (panoramaModeView != null) {
            panoramaModeView.animateOut(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    controlContainer.removeView(panoramaModeView);
                    panoramaModeView = null;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    controlContainer.removeView(panoramaModeView);
                    panoramaModeView = null;
                }
            });
            NotificationRegistrar.sendAction(context,
                    "Key_CameraActivity_View_PanoramaMode_Hidden");
        }
    }

    public void setCameraListener(HandTrackCallback cameraListener) {
        this.cameraListener = cameraListener;
    }

    /**
     * Closes the beauty panel first, which also makes the battery and BLE indicators visible
     * again. No other popup is closed here.
     */
    public void showSettingMenu(int orientation) {
        if (settingMenuView != null) {
            return;
        }
        int containerId = controlContainer.getId();

        hideBeautyFilter();

        settingMenuView = new JXSettingMenuView(context);
        // Full width, the view's portrait height, and constrained only to the left edge and the
        // bottom of the top bar.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                settingMenuView.getPortraitHeight()
        );
        layoutParams.leftToLeft = containerId;
        layoutParams.topToBottom = cameraTopView.getId();

        controlContainer.addView(settingMenuView, layoutParams);

        settingMenuView.setTargetLayout(
                controlContainer, cameraTopView.getId());
        // Placed with false as the second argument here; onStateChanged passes true. The menu then
        // starts transparent and animateShow brings it in.
        settingMenuView.applyOrientation(orientation, false);
        settingMenuView.setAlpha(0f);
        settingMenuView.animateShow();

        NotificationRegistrar.sendAction(context,
                "Key_CameraActivity_View_SettingMenu_Show");
    }

    /**
     * Builds a six-entry Playlist from AppConfigManager's current configuration. Each Segment has
     * a consecutive offset from 0 to 5, length 1, priority 1, a label from string resources and a
     * payload taken from the configuration. Any previous modal is then replaced by a new one sized
     * for the orientation state.
     */
    public void showTemplateModal () {

        // Reads the orientation state from OrientationManager, whereas the other show methods
        // receive it as a parameter.
        int state = OrientationManager.getInstance().getState();

        JXAppConfigureParam configureParam = AppConfigManager.getInstance().toParam();

        Playlist playlist = new Playlist();
        playlist.index = 1;
        playlist.segments = new ArrayList<>();

        Segment segment0 = new Segment();
        segment0.offset = 0;
        segment0.length = 1;
        segment0.name = context.getResources().getString(R.string.settingMenu_cameraSetting_takeMirror);
        segment0.priority = 1;
        segment0.payload = configureParam.flagD;
        playlist.segments.add(segment0);

        Segment segment1 = new Segment();
        segment1.offset = 1;
        segment1.length = 1;
        segment1.name = context.getResources().getString(R.string.settingMenu_cameraSetting_pictureRatio);
        segment1.priority = 1;
        // The payload is a boolean that is true only when sortOrder equals 3. The other segments
        // copy a flag field directly.
        segment1.payload = configureParam.sortOrder == 3;
        playlist.segments.add(segment1);

        Segment segment2 = new Segment();
        segment2.offset = 2;
        segment2.length = 1;
        segment2.name = context.getResources().getString(R.string.settingMenu_cameraSetting_bleMicrophone);
        segment2.priority = 1;
        segment2.payload = configureParam.flagF;
        playlist.segments.add(segment2);

        Segment segment3 = new Segment();
        segment3.offset = 3;
        segment3.length = 1;
        segment3.name = context.getResources().getString(R.string.settingMenu_cameraSetting_cameraSound);
        segment3.priority = 1;
        segment3.payload = configureParam.flagG;
        playlist.segments.add(segment3);

        Segment segment4 = new Segment();
        segment4.offset = 4;
        segment4.length = 1;
        segment4.name = context.getResources().getString(R.string.settingMenu_cameraSetting_faceLock);
        segment4.priority = 1;
        segment4.payload = configureParam.flagH;
        playlist.segments.add(segment4);

        Segment segment5 = new Segment();
        segment5.offset = 5;
        segment5.length = 1;
        segment5.name = context.getResources().getString(R.string.settingMenu_cameraSetting_media_external_storage);
        segment5.priority = 1;
        segment5.payload = configureParam.flagI;
        playlist.segments.add(segment5);

        String title = context.getResources().getString(R.string.settingMenu_cameraSetting);
        PanelConfig panelConfig = new PanelConfig(context);
        // Removing the previous modal first means repeated calls keep at most one instance
        // attached through this field.
        if (templateModalView != null) {
            controlContainer.removeView(templateModalView);
            templateModalView = null;
        }
        // States 0 and 1, which showHorizontalLine maps to 0° and 180°, use collapsedRect. Every
        // other state, such as 2 or 3 (±90°), uses expandedRect. onStateChanged later calls
        // changeSize(state) on the attached modal.
        if (state != 0 && state != 1) {
            panelConfig.currentRect = panelConfig.expandedRect;
        }
        else {
            panelConfig.currentRect = panelConfig.collapsedRect;
        }

        templateModalView = new JXTemplateModalView(context, playlist, title, panelConfig, state);
        templateModalView.setTemplateListener(this);
        // bindAdapter runs after the listener is set. The modal is then pinned to all four edges
        // of the control layer.
        templateModalView.bindAdapter();

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );

        layoutParams.leftToLeft = controlContainer.getId();
        layoutParams.rightToRight = controlContainer.getId();
        layoutParams.topToTop = controlContainer.getId();
        layoutParams.bottomToBottom = controlContainer.getId();

        controlContainer.addView(templateModalView, layoutParams);

        templateModalView.animateIn();
    }

    @Override
    public void onTemplateChanged(Playlist playlist, Segment segment) {

        int index = playlist.index;
    }

    /**
     * Same deferred removal as hideResolution: settingMenuView stays set until animateHide reports
     * end or cancel, and showSettingMenu returns early until then.
     */
    public void hideSettingMenu() {
        if (settingMenuView != null) {
            settingMenuView.animateHide(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            controlContainer.removeView(settingMenuView);
                            settingMenuView = null;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            controlContainer.removeView(settingMenuView);
                            settingMenuView = null;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });

            NotificationRegistrar.sendAction(context,
                    "Key_CameraActivity_View_SettingMenu_Hidden");
        }
    }

    public void flashCameraLightning() {
        if (cameraLightningView != null) {
            cameraLightningView.startFlash();
        }
    }

    public void setBottomPreview(Bitmap bitmap) {
        cameraBottomView.setAlbumPreview(bitmap);
    }

    /**
     * Truncates both values to int before storing them; for example, 1079.8 x 1919.5 becomes 1079
     * x 1919. Nothing is stored when screenInfo is null.
     */
    @Override
    public void onSizeReady(float width, float height) {
        if (screenInfo != null) {
            screenInfo.touchSize_update((int) width, (int) height);
        }
    }

    /**
     * glTextureView must already exist, created through getGlTextureView. Once the texture view
     * has a parent, later calls attach nothing.
     */
    public void addPreviewViews() {

        if (glTextureView.getParent() == null) {

            // childA pins the texture view to the container's edges. childB is the texture view's
            // own id, set by getGlTextureView, so the effect and grid views, sized 0 x 0 with
            // constraints, cover exactly the preview area.
            int childA = previewContainer.getId();
            int childB = glTextureView.getId();

            ConstraintLayout.LayoutParams glParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            );
            glParams.leftToLeft = childA;
            glParams.rightToRight = childA;
            glParams.topToTop = childA;
            glParams.bottomToBottom = childA;
            // Index 0 keeps the texture view at the bottom and index 1 puts the effect view
            // directly above it. The grid is appended last, so it draws over both.
            previewContainer.addView(glTextureView, 0, glParams);

            ConstraintLayout.LayoutParams effParams = new ConstraintLayout.LayoutParams(
                    0,
                    0
            );
            effParams.leftToLeft = childB;
            effParams.rightToRight = childB;
            effParams.topToTop = childB;
            effParams.bottomToBottom = childB;
            previewContainer.addView(visualEffectView, 1, effParams);

            ConstraintLayout.LayoutParams gridParams = new ConstraintLayout.LayoutParams(
                    0,
                    0
            );
            gridParams.leftToLeft = childB;
            gridParams.rightToRight = childB;
            gridParams.topToTop = childB;
            gridParams.bottomToBottom = childB;
            previewContainer.addView(gridView, gridParams);
        }
    }

    public void showTrackChoice(int orientation) {
        // Opening the tracking chooser closes all popups and the gesture caption.
        // showEvteMex closes the chooser in turn, so only one of them is visible at a time.
        if (trackChoiceView.isVisible()) {
            return;
        }
        hideAllPopups();
        removeEvteMex();
        trackChoiceView.show();
        trackChoiceView.applyTracking(orientation, false);

        NotificationRegistrar.sendAction(context,
                "Key_CameraActivity_View_TrackChoiceView_Show");
    }

    /**
     * No notification is sent when the chooser is already hidden.
     */
    public void hideTrackChoice() {
        if (!trackChoiceView.isVisible()) {
            return;
        }
        trackChoiceView.hide();

        NotificationRegistrar.sendAction(context,
                "Key_CameraActivity_View_TrackChoiceView_Hidden");
    }

    /**
     * The battery and BLE indicators are hidden while this panel is open; hideBeautyFilter makes
     * them visible again.
     */
    public void showBeautyFilter(int orientation) {
        if (beautyFilterView != null) {
            return;
        }
        int containerId = controlContainer.getId();

        beautyFilterView = new JXBeautyAndFilterView(context);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                beautyFilterView.getPortraitHeight()
        );
        layoutParams.leftToLeft = containerId;
        layoutParams.topToBottom = cameraTopView.getId();

        controlContainer.addView(beautyFilterView, layoutParams);
        ViewRotationUtils.ensureViewId(beautyFilterView);

        beautyFilterView.setContainerLayout(controlContainer);
        beautyFilterView.setAlpha(0f);
        // Placed with false as the second argument; onStateChanged passes true. slideInAndFade
        // then animates the panel in from alpha 0.
        beautyFilterView.applyLayoutMode(orientation, false);
        beautyFilterView.slideInAndFade();

        electricityView.setVisibility(View.INVISIBLE);
        bleStatusView.setVisibility(View.INVISIBLE);

        NotificationRegistrar.sendAction(context,
                "Key_CameraActivity_View_BeautyFilter_Show");
    }

    /**
     * Unlike the menu and resolution panels, this one is removed at once. The two indicators are
     * made visible even when no panel existed, so every call restores them, including the call
     * from showSettingMenu.
     */
    public void hideBeautyFilter() {
        if (beautyFilterView != null) {
            controlContainer.removeView(beautyFilterView);
            beautyFilterView = null;

            NotificationRegistrar.sendAction(context,
                    "Key_CameraActivity_View_BeautyFilter_Hidden");
        }

        electricityView.setVisibility(View.VISIBLE);
        bleStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Closes each open popup through its own hide method, so the animated ones fade out and the
     * rest disappear immediately. The manual panel, tracking chooser, horizontal line, evteMexView
     * and bubble are not touched.
     */
    public void hideAllPopups() {
        if (getSettingMenuView() != null) {
            hideSettingMenu();
        }
        if (getBeautyFilterView() != null) {
            hideBeautyFilter();
        }
        if (getResolutionView() != null) {
            hideResolution();
        }
        if (getPanoramaModeView() != null) {
            hidePanoramaMode();
        }
    }

    /**
     * Ignored while a line view exists. The line is centred in the effect layer at 40% width, with
     * ConstraintLayout applying the dimension ratio, and it is rotated before being attached.
     * onAngleChanged later replaces that rotation.
     */
    public void showHorizontalLine(int orientation) {
        if (horizontalLineView != null) {
            return;
        }
        int effectContainerId = effectContainer.getId();

        horizontalLineView = new JXHorizontalLineView(context);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.leftToLeft = effectContainerId;
        layoutParams.rightToRight = effectContainerId;
        layoutParams.topToTop = effectContainerId;
        layoutParams.bottomToBottom = effectContainerId;
        layoutParams.matchConstraintPercentWidth = 0.4f;
        layoutParams.dimensionRatio = "W,1:2";
        // Orientation state to rotation in degrees
        int rotation = 0;
        // Any other value, including 0, leaves the rotation at 0.
        if (orientation == 2) {
            rotation = 90;
        } else if (orientation == 3) {
            rotation = -90;
        } else if (orientation == 1) {
            rotation = 180;
        }
        horizontalLineView.updateRotation(rotation);

        effectContainer.addView(horizontalLineView, layoutParams);
    }

    public void hideHorizontalLine() {
        if(horizontalLineView != null) {
            effectContainer.removeView(horizontalLineView);
            horizontalLineView = null;
        }
    }

    /**
     * Ignored while one exists. Closes the tracking chooser first, then centres the view in the
     * control layer at 80% width and 32% height.
     */
    public void showEvteMex(int orientation) {
        if (evteMexView != null) {
            return;
        }
        hideTrackChoice();
        int controlContainerId = controlContainer.getId();
        evteMexView = new JXEvteMexView(context);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.leftToLeft = controlContainerId;
        layoutParams.rightToRight = controlContainerId;
        layoutParams.bottomToBottom = controlContainerId;
        layoutParams.topToTop = controlContainerId;
        layoutParams.matchConstraintPercentWidth = 0.8f;
        layoutParams.matchConstraintPercentHeight = 0.32f;

        controlContainer.addView(evteMexView, layoutParams);
        ViewRotationUtils.ensureViewId(evteMexView);

        evteMexView.setListener(this);
        // Called with false here; onStateChanged passes true when it updates this view.
        evteMexView.setColorEnabled(orientation, false);
    }

    /**
     * Does nothing when no view is attached, so it can be called freely, as showTrackChoice does.
     */
    public void removeEvteMex() {
        if (evteMexView != null) {
            controlContainer.removeView(evteMexView);
            evteMexView = null;
        }
    }

    /**
     * Besides updating the top-bar icons for the orientation, this always closes every popup that
     * hideAllPopups handles.
     */
    public void setTopBarOrientation(int orientation) {
        cameraTopView.updateVisibleIcons(orientation);
        hideAllPopups();
    }

    /**
     * Ignores state 4, and ignores every state while the first-run guide is pending. Permanent
     * controls are updated directly, and popups only when their field is set. The bubble is closed
     * rather than rotated. The toast is rotated only if one exists and the held activity is a
     * CameraActivity.
     */
    @Override
    public void onStateChanged(int state, int rotation) {
        if (state == 4) {
            return;
        }
        // A rotation that arrives while the guide is up is dropped and not replayed after
        // onComplete, so controls keep their earlier layout until the next state change.
        if (operatingInstructionsView != null && operatingInstructionsView.checkFirstTime(context)) {
            return;
        }
        cameraBottomView.rotateControls(state, rotation);
        cameraTopView.setIconState(state, rotation);
        electricityView.updateOrientation(state, rotation);
        bleStatusView.setContainerMargin(state, rotation);
        countDownView.updateOrientation(state, rotation);
        focusView.performFeedback(state, rotation);
        if (trackChoiceView != null) {
            trackChoiceView.applyTracking(state, true);
        }
        if (videoRecordView != null) {
            videoRecordView.animateToPosition(state);
        }
        if (autoParameterView != null) {
            autoParameterView.animateOrientation(state);
        }
        if (manualParameterView != null) {
            manualParameterView.animateToPosition(state);
        }
        if (beautyFilterView != null) {
            beautyFilterView.applyLayoutMode(state, true);
        }
        if (panoramaModeView != null) {
            panoramaModeView.applyMode(state);
        }
        if (settingMenuView != null) {
            settingMenuView.applyOrientation(state, true);
        }
        if (countDownView != null) {
            countDownView.updateOrientation(state, rotation);
        }
        if (resolutionView != null) {
            resolutionView.applyRotation(state, true);
        }
        // isShown is true only when the view and all its ancestors are visible and attached, so a
        // hidden view is not recoloured.
        if (evteMexView != null && evteMexView.isShown()) {
            evteMexView.setColorEnabled(state, true);
        }
        if (handTrackBtn != null) {
            handTrackBtn.setColorEnabled(state, true);
        }
        if (bubbleView != null) {
            hideBubble();
        }
        if (templateModalView != null) {
            templateModalView.changeSize(state);
        }

        if (ActivityHolder.getInstance().getActivity() instanceof CameraActivity && ToastUtils.currentToast != null) {
            ToastUtils.rotate(state, true);
        }
    }

    /**
     * Closes the menu, beauty and panorama panels but leaves the resolution view, then forwards to
     * cameraListener.onPinchEnd.
     */
    @Override
    public void onResolution() {
        if (getSettingMenuView() != null) {
            hideSettingMenu();
        }
        if (getBeautyFilterView() != null) {
            hideBeautyFilter();
        }
        if (getPanoramaModeView() != null) {
            hidePanoramaMode();
        }
        if (cameraListener != null) cameraListener.onPinchEnd();
    }

    /**
     * Closes only the menu and resolution panels; the beauty and panorama panels stay. Then
     * forwards to onPause.
     */
    @Override
    public void onAlbumClick() {
        if (getSettingMenuView() != null) {
            hideSettingMenu();
        }
        if (getResolutionView() != null) {
            hideResolution();
        }
        if (cameraListener != null) cameraListener.onPause();
    }

    /**
     * Closes the menu, resolution and panorama panels, leaving the beauty panel, then forwards to
     * onHandLost.
     */
    @Override
    public void onBeauty() {
        if (getSettingMenuView() != null) {
            hideSettingMenu();
        }
        if (getResolutionView() != null) {
            hideResolution();
        }
        if (getPanoramaModeView() != null) {
            hidePanoramaMode();
        }
        if (cameraListener != null) cameraListener.onHandLost();
    }

    /**
     * Closes the menu and resolution panels only, then forwards to onGestureStart.
     */
    @Override
    public void onTakePhoto() {
        if (getSettingMenuView() != null) {
            hideSettingMenu();
        }
        if (getResolutionView() != null) {
            hideResolution();
        }
        if (cameraListener != null) cameraListener.onGestureStart();
    }

    /**
     * Forwards without closing any popup. onHome and onHold below follow the same pattern.
     */
    @Override
    public void onSwitchLens() {
        if (cameraListener != null) cameraListener.onReset();
    }

    /**
     * Closes the menu, beauty and resolution panels but not the panorama view, then forwards to
     * onHideControls.
     */
    @Override
    public void onPanorama() {
        if (getSettingMenuView() != null) {
            hideSettingMenu();
        }
        if (getBeautyFilterView() != null) {
            hideBeautyFilter();
        }
        if (getResolutionView() != null) {
            hideResolution();
        }
        if (cameraListener != null) cameraListener.onHideControls();
    }

    /**
     * Closes the beauty, resolution and panorama panels but not the menu, then forwards to
     * onHandFound.
     */
    @Override
    public void onMenu() {
        if (getBeautyFilterView() != null) {
            hideBeautyFilter();
        }
        if (getResolutionView() != null) {
            hideResolution();
        }
        if (getPanoramaModeView() != null) {
            hidePanoramaMode();
        }
        if (cameraListener != null) cameraListener.onHandFound();
    }

    @Override
    public void onHome() {
        if (cameraListener != null) cameraListener.onRecordStop();
    }

    @Override
    public void onHold() {
        if (cameraListener != null) cameraListener.onResume();
    }

    @Override
    public void onClicked(JXHandTrackBtn button) {
        if (cameraListener != null) {
            cameraListener.onTrackButtonPressed(button);
        }
    }

    /**
     * Returns true when no listener is set; otherwise the listener decides.
     */
    @Override
    public boolean canFadeIn(JXHandTrackBtn button) {
        boolean trackEnabled = true;
        if (cameraListener != null) {
            trackEnabled = cameraListener.shouldHandleTrackButton(button);
        }
        return trackEnabled;
    }

    /**
     * Also defaults to true without a listener. position and byUser are passed through unchanged.
     */
    @Override
    public boolean canShow(int position, boolean byUser) {
        if (cameraListener != null) {
            return cameraListener.handleKey(position, byUser);
        }
        return true;
    }

    /**
     * Coordinates are forwarded unchanged as onPointerMove.
     */
    @Override
    public void onTouchDown(float x, float y) {
        if (cameraListener != null) {
            cameraListener.onPointerMove(x, y);
        }
    }

    /**
     * All four drag handlers forward only while no manual-parameter panel is attached. The fling,
     * tap and long-press handlers have no such check.
     */
    @Override
    public void onDragLeft(float startX, float startY) {
        if (cameraListener != null && getManualParameterView() == null) {
            cameraListener.onFlingStart(startX, startY);
        }
    }

    @Override
    public void onDragRight(float startX, float startY) {
        if (cameraListener != null && getManualParameterView() == null) {
            cameraListener.onTouchMove(startX, startY);
        }
    }

    @Override
    public void onDragUp(float startX, float startY) {
        if (cameraListener != null && getManualParameterView() == null) {
            cameraListener.onTouchUp(startX, startY);
        }
    }

    @Override
    public void onDragDown(float startX, float startY) {
        if (cameraListener != null && getManualParameterView() == null) {
            cameraListener.onPinchMove(startX, startY);
        }
    }

    /**
     * The argument-free touch events are forwarded without the manual-panel check.
     */
    @Override
    public void onMove() {
        if (cameraListener != null) cameraListener.onGestureEnd();
    }

    @Override
    public void onMoveStart() {
        if (cameraListener != null) cameraListener.onDismiss();
    }

    @Override
    public void onCancel() {
        if (cameraListener != null) cameraListener.onScrollEnd();
    }

    /**
     * The start point is forwarded unchanged, even while the manual panel is open.
     */
    @Override
    public void onFlingUp(float startX, float startY) {
        if (cameraListener != null) cameraListener.onDragMove(startX, startY);
    }

    @Override
    public void onFlingDown(float startX, float startY) {
        if (cameraListener != null) cameraListener.onScrollMove(startX, startY);
    }

    @Override
    public void onFlingRight(float startX, float startY) {
        if (cameraListener != null) cameraListener.onTouchDown(startX, startY);
    }

    @Override
    public void onTap(float x, float y, float rawX, float rawY) {
        if (cameraListener != null) cameraListener.onTap(x, y, rawX, rawY);
    }

    /**
     * The region and the width and height are passed straight through to drawOverlay.
     */
    @Override
    public void onAreaSelected(float x, float y, float rawX, float rawY, RectF region, int width, int height) {
        if (cameraListener != null) cameraListener.drawOverlay(x, y, rawX, rawY, region, width, height);
    }

    @Override
    public void onLongPress(float startX, float startY) {
        if (cameraListener != null) cameraListener.onZoom(startX, startY);
    }

    /**
     * Takes effect only while the horizontal line is shown. The angle replaces the rotation
     * showHorizontalLine set.
     */
    @Override
    public void onAngleChanged(int angle) {
        if (horizontalLineView != null) {
            horizontalLineView.updateRotation(angle);
        }
    }

    @Override
    public void onPinchZoom(boolean okay) {
        if (cameraListener != null) cameraListener.setTrackingEnabled(okay);
    }

    @Override
    public void onPinchEnd() {
        if (cameraListener != null) cameraListener.onDoubleTap();
    }

    @Override
    public void onGestureReset() {
        if (cameraListener != null) cameraListener.onLongPress();
    }

    /**
     * A close request from the view itself detaches it through removeEvteMex.
     */
    @Override
    public void onClose() {
        if (evteMexView != null) {
            removeEvteMex();
            evteMexView = null;
        }
    }

    @Override
    public void onRecordingStateChanged(
            JXControlRecordingBtn button, boolean colorState) {
        if (cameraListener != null) cameraListener.setRecordButtonState(button, colorState);
    }

    @Override
    public void onFlingLeft(float offsetX, float offsetY) {
        if (cameraListener != null) cameraListener.onDragStart(offsetX, offsetY);
    }

    /**
     * The early return relies on visibility: it is set to VISIBLE before animating, so repeated
     * calls during a fade-in return here. With enableFade, the blur rises to full opacity, holds
     * until 400 ms, then fadeOutVisualEffect removes it over 200 ms. Without it, the blur reaches
     * full opacity in 100 ms and stays until fadeOutVisualEffect is called.
     */
    public void fadeInVisualEffect(boolean enableFade) {
        if (visualEffectView.getVisibility() == View.VISIBLE) {
            return;
        }
        visualEffectView.clearAnimation();
        visualEffectView.setAlpha(0f);
        visualEffectView.setVisibility(View.VISIBLE);
        // Blurs a bitmap read from glTextureView at this moment, so the preview view must already
        // exist.
        Bitmap sourceBitmap = glTextureView.getBitmap();
        visualEffectView.applyBlur(context, sourceBitmap);
        ObjectAnimator fadeAnimator;
        if (enableFade) {
            // ObjectAnimator spaces the keyframes 0, 1, 1, 1 evenly, so over 400 ms alpha reaches
            // 1 after about 133 ms and holds there.
            fadeAnimator = ObjectAnimator.ofFloat(
                    visualEffectView,
                    "alpha",
                    0f, 1f, 1f, 1f
            );
            fadeAnimator.setDuration(400);

            // Starting the fade-out on both end and cancel means an interrupted fade-in still
            // hides the blur.
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    fadeOutVisualEffect();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    fadeOutVisualEffect();
                }
            });
        } else {
            fadeAnimator = ObjectAnimator.ofFloat(
                    visualEffectView,
                    "alpha",
                    0f, 1f
            );
            fadeAnimator.setDuration(100);
        }

        fadeAnimator.start();
    }

    /**
     * Returns when the view is already INVISIBLE. Otherwise it resets the view to fully opaque,
     * fades it over 200 ms, and marks it INVISIBLE on end or cancel, so the next
     * fadeInVisualEffect passes its check.
     */
    public void fadeOutVisualEffect() {
        if (visualEffectView.getVisibility() == View.INVISIBLE) {
            return;
        }
        visualEffectView.clearAnimation();
        visualEffectView.setAlpha(1f);
        visualEffectView.setVisibility(View.VISIBLE);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(
                visualEffectView,
                "alpha",
                1f, 0f
        );
        fadeAnimator.setDuration(200);

        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                visualEffectView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                visualEffectView.setVisibility(View.INVISIBLE);
            }
        });

        fadeAnimator.start();
    }

    @Override
    public void onReturn() {
        if (cameraListener != null) cameraListener.onRecordStart();
    }

    @Override
    public void onHideFinished() {
        if (cameraListener != null) cameraListener.onHideFinished();
    }

    /**
     * A tap on the BLE icon only forwards onTrackButtonReleased; the view itself is unchanged.
     */
    public final void setupBleClickListener() {
        bleStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraListener != null) {
                    cameraListener.onTrackButtonReleased();
                }
            }
        });
    }

    /**
     * Adds a full-width scroll view between the top and bottom bars, with margins of 40 px top and
     * 180 px bottom that are not scaled by density. A white multi-line TextView goes inside it and
     * is stored in captionTextView. Each call adds another scroll view. getCaptionTextView returns
     * null until this has run.
     */
    public final void createCaptionText() {
        ScrollView scrollView = new ScrollView(context);
        ViewRotationUtils.ensureViewId(scrollView);
        ConstraintLayout.LayoutParams baseLayoutParams =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, 0
                );
        baseLayoutParams.leftToLeft = controlContainer.getId();
        baseLayoutParams.rightToRight = controlContainer.getId();
        baseLayoutParams.bottomToTop = cameraBottomView.getId();
        baseLayoutParams.topToBottom = cameraTopView.getId();
        baseLayoutParams.topMargin = 40;
        baseLayoutParams.bottomMargin = 180;
        controlContainer.addView(scrollView, baseLayoutParams);

        captionTextView = new TextView(context);
        ViewRotationUtils.ensureViewId(captionTextView);
        captionTextView.setSingleLine(false);
        captionTextView.setTextColor(Color.WHITE);
        ConstraintLayout.LayoutParams scrollViewLayoutParams =
                new ConstraintLayout.LayoutParams(
                        ScrollView.LayoutParams.MATCH_PARENT,
                        ScrollView.LayoutParams.WRAP_CONTENT
                );
        scrollViewLayoutParams.leftToLeft = scrollView.getId();
        scrollViewLayoutParams.rightToRight = scrollView.getId();
        scrollViewLayoutParams.bottomToTop = scrollView.getId();
        scrollViewLayoutParams.topToBottom = scrollView.getId();
        scrollViewLayoutParams.leftMargin = 30;
        scrollView.addView(captionTextView, scrollViewLayoutParams);
    }

    /**
     * Any touch reported by the bubble closes it.
     */
    @Override
    public void onTouched() {
        hideBubble();
    }

    /**
     * Only one bubble exists at a time. It points at targetView with an opaque colour and the
     * experimental-features caption in white. It is placed for the state read from
     * OrientationManager and fills the control layer. Rotation and touch both close it through
     * hideBubble.
     */
    public void showBubble(View targetView, BubbleLayout.Look look) {
        if (bubbleView != null) {
            return;
        }
        bubbleView = new JXBubView(context);
        BubbleConfigure configure = new BubbleConfigure(
                targetView, look,
                Color.argb(255, 85, 85, 255),
                context.getString(R.string.experimental_features_caption),
                Color.WHITE,
                14,
                100
        );
        bubbleView.setConfigure(configure);
        bubbleView.setTouchListener(this);
        int orientation = OrientationManager.getInstance().getState();
        bubbleView.setAlpha(0f);
        bubbleView.positionBubble(orientation);

        ConstraintLayout.LayoutParams bubbleParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        bubbleParams.leftToLeft = controlContainer.getId();
        bubbleParams.rightToRight = controlContainer.getId();
        bubbleParams.topToTop = controlContainer.getId();
        bubbleParams.bottomToBottom = controlContainer.getId();
        controlContainer.addView(bubbleView, bubbleParams);
    }

    /**
     * The bubble is made INVISIBLE, then removed and cleared, so a later showBubble builds a fresh
     * one.
     */
    public void hideBubble() {
        if (bubbleView == null) {
            return;
        }
        bubbleView.setVisibility(View.INVISIBLE);
        controlContainer.removeView(bubbleView);
        bubbleView = null;
    }

    /**
     * These popup getters return null while their view is not attached. The callbacks above use
     * them as open-or-closed checks.
     */
    @Nullable
    public JXManualParameterView getManualParameterView() {
        return manualParameterView;
    }

    @Nullable
    public JXResolutionView getResolutionView() {
        return resolutionView;
    }

    @Nullable
    public JXBeautyAndFilterView getBeautyFilterView() {
        return beautyFilterView;
    }

    @Nullable
    public JXSettingMenuView getSettingMenuView() {
        return settingMenuView;
    }

    @Nullable
    public JXPanoramaModeView getPanoramaModeView() {
        return panoramaModeView;
    }

    /**
     * Null until the first showTemplateModal call.
     */
    public JXTemplateModalView getTemplateModalView () {
        return templateModalView;
    }

    public ConstraintLayout getOverlayContainer() {
        return overlayContainer;
    }

    public ConstraintLayout getControlContainer() {
        return controlContainer;
    }

    public JXGridView getGridView() {
        return gridView;
    }

    public JXBubView getBubbleView() {
        return bubbleView;
    }

    /**
     * Created lazily with previewContainer's context and given an id, which addPreviewViews needs
     * for its constraints.
     */
    public JXGLTextureView getGlTextureView() {
        if (glTextureView == null) {
            glTextureView = new JXGLTextureView(previewContainer.getContext());
            ViewRotationUtils.ensureViewId(glTextureView);
        }
        return glTextureView;
    }

    public JXFocusView getFocusView() {
        return focusView;
    }

    public JXCameraTopView getCameraTopView() {
        return cameraTopView;
    }

    public JXCameraBottomView getCameraBottomView() {
        return cameraBottomView;
    }

    public JXTextMenuSliderView getTextMenuSliderView() {
        return textMenuSliderView;
    }

    public JXCountDownView getCountDownView() {
        return countDownView;
    }

    public JXAutoParameterView getAutoParameterView() {
        return autoParameterView;
    }

    public JXVideoRecordView getVideoRecordView() {
        return videoRecordView;
    }

    public JXEvteMexView getEvteMexView() {
        return evteMexView;
    }

    public JXHandTrackBtn getHandTrackBtn() {
        return handTrackBtn;
    }

    /**
     * Non-null once the constructor has run, even when the guide was never attached.
     */
    public JXOperatingInstructionsView getOperatingInstructionsView() {
        return operatingInstructionsView;
    }

    public JXShowElectricityView getElectricityView() {
        return electricityView;
    }

    public JXBleConnectStatusView getBleStatusView() {
        return bleStatusView;
    }

    public JXTouchEventView getTouchEventView() {
        return touchEventView;
    }

    public TextView getCaptionTextView() {
        return captionTextView;
    }

    public TrackingDlg getTrackChoiceView() {
        return trackChoiceView;
    }
}
