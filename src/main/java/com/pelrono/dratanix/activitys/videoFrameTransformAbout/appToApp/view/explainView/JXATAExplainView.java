/*
 * Builds an explanation panel on a black background. The panel is a box with a dashed border,
 * centered and 80% as wide as this view, holding three white paragraphs, a yellow button and a
 * smaller line of text, stacked top to bottom. buildViews creates the box first and then each
 * child in order, because every child is constrained below the one created just before it. Taps on
 * the button and on the bottom text go to onClick, which passes them to a listener held only
 * through a weak reference.
 */
package com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.explainView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import drawables.BackgroundFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.dashed.DashedBorderDrawable;
import app.dashed.DashedBorderStyle;

import views.ViewHelper;

import java.lang.ref.WeakReference;

public class JXATAExplainView extends JXBaseConstraintLayout implements View.OnClickListener {
    /**
     * Holds every other child. Each add method after addContentLayout reads this box's id and adds
     * its view into it, so the box must exist first.
     */
    public JXBaseConstraintLayout contentLayout;
    public TextView explainOneView, explainTwoView, explainThreeView, qrcodeInputView;
    public Button startScanButton;

    public interface ExplainListener{
        public void onStartScanClick();
        public void onQrcodeInputClick();
    }

    /**
     * Weak, so this view does not keep the listener alive. Once the listener is collected, get()
     * returns null and taps are dropped.
     */
    public WeakReference<ExplainListener> listenerRef;

    public JXATAExplainView(@NonNull Context context) {
        super(context);
        // Runs right after the base constructor and attaches click handling only to whichever of
        // startScanButton and qrcodeInputView are already non-null at that point.
        setListeners();
    }

    public JXATAExplainView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Same as the one-argument constructor: only views that already exist get this class as
        // their click handler.
        setListeners();
    }

    @Override
    public void onPreLayout() {
        super.onPreLayout();
    }

    @Override
    public void buildViews() {
        setBackgroundColor(Color.BLACK);
        // The order below is required. Each later add method dereferences the view created just
        // before it to hang itself below that view, so calling one early throws a
        // NullPointerException.
        addContentLayout();
        addExplainOneView();
        addExplainTwoView();
        addExplainThreeView();
        addStartScanButton();
        addQrcodeInputView();
    }

    public final void addContentLayout() {
        JXBaseConstraintLayout tmpLayout = new JXBaseConstraintLayout(getContext());
        DashedBorderStyle tmpDashStyle = new DashedBorderStyle();
        // The stroke width stays a fixed 4 while the dash and gap lengths scale; with scale 2 the
        // dashes are 20 and the gaps 8.
        tmpDashStyle.strokeWidth = 4;
        tmpDashStyle.dashOn = (int) (10 * scale);
        tmpDashStyle.dashOff = (int) (4 * scale);
        DashedBorderDrawable drawable = new DashedBorderDrawable(tmpDashStyle);
        tmpLayout.setBackground(drawable);
        // The bottom padding is double the other sides; with scale 2 that is 30 on the left, top
        // and right and 60 at the bottom.
        tmpLayout.setPadding((int) (15 * scale), (int) (15 * scale), (int) (15 * scale), (int) (30 * scale));
        contentLayout = tmpLayout;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_CONSTRAINT with a percent width of 0.8 sizes the box to 80% of the parent, so a
        // 1000-wide parent gives an 800-wide box. Constraining all four sides centers it both
        // ways.
        params.matchConstraintPercentWidth = 0.8f;
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToTop = parentId;
        params.bottomToBottom = parentId;
        contentLayout.setLayoutParams(params);
        addView(contentLayout);
    }

    public final void addExplainOneView(){
        // This local parentId is the content box's id and shadows the name used in
        // addContentLayout, so these constraints attach to the box rather than to this view.
        int parentId = contentLayout.getId();
        TextView tmpView = new TextView(getContext());
        ViewHelper.applyStyle(tmpView);
        tmpView.setText(getResources().getString(R.string.app_to_app_explain_one));
        tmpView.setTextColor(Color.WHITE);
        tmpView.setTextSize(14);
        // Adds 6 * scale pixels between lines on top of the normal spacing, since the multiplier
        // is 1; with scale 3 that is 18 extra pixels.
        tmpView.setLineSpacing(6 * scale, 1);
        explainOneView = tmpView;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        // Anchored to the top of the box; the next paragraph hangs below it through topToBottom.
        params.topToTop = parentId;
        explainOneView.setLayoutParams(params);
        contentLayout.addView(explainOneView);
    }

    public final void addExplainTwoView(){
        int parentId = contentLayout.getId();
        TextView tmpView = new TextView(getContext());
        ViewHelper.applyStyle(tmpView);
        tmpView.setText(getResources().getString(R.string.app_to_app_explain_two));
        tmpView.setTextColor(Color.WHITE);
        tmpView.setTextSize(14);
        tmpView.setLineSpacing(6 * scale, 1);
        explainTwoView = tmpView;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int)(20 * scale);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        // Reads explainOneView's id, so addExplainOneView must already have run.
        params.topToBottom = explainOneView.getId();
        explainTwoView.setLayoutParams(params);
        contentLayout.addView(explainTwoView);
    }

    public final void addExplainThreeView(){
        int parentId = contentLayout.getId();
        TextView tmpView = new TextView(getContext());
        ViewHelper.applyStyle(tmpView);
        tmpView.setText(getResources().getString(R.string.app_to_app_explain_three));
        tmpView.setTextColor(Color.WHITE);
        tmpView.setTextSize(14);
        tmpView.setLineSpacing(6 * scale, 1);
        explainThreeView = tmpView;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int)(20 * scale);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToBottom = explainTwoView.getId();
        explainThreeView.setLayoutParams(params);
        contentLayout.addView(explainThreeView);
    }

    public final void addStartScanButton(){
        int parentId = contentLayout.getId();
        Button tmpView = new Button(getContext());
        ViewHelper.applyStyle(tmpView);
        tmpView.setText(getResources().getString(R.string.app_to_app_qrcode_start_scan));
        tmpView.setTextColor(Color.BLACK);
        tmpView.setTextSize(14);
        // Black text sits on this yellow background. Only the last argument is scaled, so the 2
        // stays the same on every screen.
        Drawable drawable = BackgroundFactory.createBackground(getResources().getColor(R.color.appThemeYellow), Color.TRANSPARENT, 2, (int)(10 * scale));
        tmpView.setBackground(drawable);
        startScanButton = tmpView;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int)(30 * scale);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToBottom = explainThreeView.getId();
        // The percent width is taken against the box, not this whole view, so the button ends up
        // narrower than the box.
        params.matchConstraintPercentWidth = 0.7f;
        startScanButton.setLayoutParams(params);
        contentLayout.addView(startScanButton);
    }

    public final void addQrcodeInputView(){
        int parentId = contentLayout.getId();
        TextView tmpView = new TextView(getContext());
        ViewHelper.applyStyle(tmpView);
        tmpView.setText(getResources().getString(R.string.app_to_app_qrcode_input));
        tmpView.setTextColor(Color.WHITE);
        tmpView.setTextSize(11);
        tmpView.setLineSpacing(6 * scale, 1);
        qrcodeInputView = tmpView;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int)(20 * scale);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        // Last in the stack. The box wraps its content in height, so its 30 * scale bottom padding
        // sits below this text.
        params.topToBottom = startScanButton.getId();
        qrcodeInputView.setLayoutParams(params);
        contentLayout.addView(qrcodeInputView);
    }

    /**
     * Calling it again simply registers this view as the handler once more. Null fields are
     * skipped, so nothing happens before the views exist.
     */
    public final void setListeners(){
        if(startScanButton != null){
            startScanButton.setOnClickListener(this);
        }
        if(qrcodeInputView != null){
            qrcodeInputView.setOnClickListener(this);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stores a reference whose get() is null, which
     * silences onClick.
     */
    public void setListener(ExplainListener listener){
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when no listener was set or the one that was set has been collected.
        if(listenerRef != null && listenerRef.get() != null){
            // Ids tell the two sources apart; a view matching neither branch is ignored.
            if(v.getId() == startScanButton.getId()){
                listenerRef.get().onStartScanClick();
            }else if(v.getId() == qrcodeInputView.getId()){
                listenerRef.get().onQrcodeInputClick();
            }
        }
    }
}
