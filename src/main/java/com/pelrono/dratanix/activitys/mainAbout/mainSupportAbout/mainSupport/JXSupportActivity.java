/*
 * Builds the technical-support screen in code. onCreate inflates activity_support, then
 * buildLayout adds a back icon, a title and a product-manual button to the support_root
 * ConstraintLayout, and setClickListeners wires up the two controls. The controls are kept in the
 * backIcon and manualButton fields, which both the title layout and the listeners read, so the
 * layout has to be built before the listeners are attached. Sizes come from the inherited
 * screenDensity and screenHeight values. The back icon closes the screen, and the manual button
 * opens the product-manual list and closes this screen.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainSupportAbout.mainSupport;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainSupportAbout.productManual.JXSpecificationsActivity;
import views.ViewHelper;

public class JXSupportActivity extends BaseActivity {

    public ImageView backIcon;
    public Button manualButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideSystemBars();
        setContentView(R.layout.activity_support);
        // buildLayout must run before setClickListeners. Listeners are attached only to controls
        // that are not null, so swapping the two calls would leave both controls without a tap
        // handler and raise no error.
        buildLayout();
        setClickListeners();
    }

    public final void buildLayout() {
        ConstraintLayout root = findViewById(R.id.support_root);
        // The back button goes first because addTitle places the title below backIcon and would
        // throw on a null field.
        addBackButton(root);
        addTitle(root);
        addManualButton(root);
    }

    public final void addManualButton(ConstraintLayout root) {
        int rootId = root.getId();

        Button manualButton = new Button(this);
        ViewHelper.applyStyle(manualButton);
        manualButton.setText(R.string.product_manual);
        manualButton.setTypeface(null, Typeface.BOLD);
        manualButton.setTextSize(16);
        // Kept in the field so that setClickListeners can attach the tap handler.
        this.manualButton = manualButton;

        // Width and height are fractions of the root, 90% wide and 7.4% tall. The left and right
        // constraints centre the button horizontally, and the bottom constraint pins it to the
        // bottom.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // 36 dp converted to pixels, which is 108 px at density 3.0.
        layoutParams.bottomMargin = (int)(36 * screenDensity);
        layoutParams.matchConstraintPercentWidth = 0.9f;
        layoutParams.matchConstraintPercentHeight = 0.074f;
        layoutParams.leftToLeft = rootId;
        layoutParams.rightToRight = rootId;
        layoutParams.bottomToBottom = rootId;
        root.addView(manualButton, layoutParams);

        // Half of the expected button height gives fully rounded ends when the root is as tall as
        // the screen. With a screenHeight of 2000 px the button is about 148 px tall and the
        // radius is 74 px.
        int radius = (int) (0.074 * screenHeight / 2);
        GradientDrawable background = new GradientDrawable();
        background.setStroke(0, getResources().getColor(R.color.transparent));
        background.setCornerRadius(radius);
        background.setColor(Color.WHITE);
        background.mutate().setAlpha(255);
        manualButton.setBackground(background);
    }

    public final void addBackButton(ConstraintLayout root) {
        int rootId = root.getId();

        ImageView imageButton = new ImageView(this);
        ViewHelper.applyStyle(imageButton);
        imageButton.setImageResource(R.drawable.menu_return);
        this.backIcon = imageButton;

        // The 0 by 0 size here is replaced just below by 30 dp on each side, which is 90 px at
        // density 3.0. The icon sits 55 dp from the top and 15 dp from the left.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
        layoutParams.topMargin = (int)(55 * screenDensity);
        layoutParams.leftMargin = (int)(15 * screenDensity);
        layoutParams.width = (int)(30 * screenDensity);
        layoutParams.height = (int)(30 * screenDensity);
        layoutParams.leftToLeft = rootId;
        layoutParams.topToTop = rootId;
        root.addView(imageButton, layoutParams);
    }

    public final void addTitle(ConstraintLayout root) {
        int rootId = root.getId();

        TextView textView = new TextView(this);
        textView.setText(R.string.technical_support);
        // getDimension already returns pixels, so the size is set in PX units to keep it from
        // being scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bigger_large_text_size));
        textView.setTextColor(Color.WHITE);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        textView.setTypeface(null, Typeface.BOLD);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The gap below the back icon scales with screen height: 1.8% of 2000 px is 36 px.
        layoutParams.topMargin = (int)(screenHeight * 0.018);
        layoutParams.leftMargin = (int)(30 * screenDensity);
        layoutParams.leftToLeft = rootId;
        layoutParams.topToBottom = backIcon.getId();
        root.addView(textView, layoutParams);
    }

    public final void setClickListeners() {
        if (backIcon != null) {
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClicked(JXSupportActivity.this);
                }
            });
        }

        if (manualButton != null) {
            manualButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onManualClicked(JXSupportActivity.this);
                }
            });
        }
    }

    /**
     * These static handlers take the activity as an argument, and the anonymous listeners pass
     * JXSupportActivity.this to them.
     */
    public static void onBackClicked(JXSupportActivity activity) {
        activity.finishWithAnimation();
    }

    public static void onManualClicked(JXSupportActivity activity) {
        activity.openProductManual();
    }

    public final void openProductManual() {
        // finish runs right after the launch, so pressing back in the manual list goes to the
        // screen below this one rather than back here.
        JXSpecificationsActivity.launch(this);
        finish();
    }
}
