/*
 * Builds the technical support screen in code on top of the activity_support layout. onCreate
 * inflates that layout, setupViews adds a back icon, a title and a manual button to its root
 * ConstraintLayout, and bindClickListeners then wires them up. The back icon calls
 * finishWithSlideOut, and the manual button opens the specifications list and closes this screen.
 */
package com.pelrono.dratanix.activitys.support;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.support.specifications.JXSpecificationsActivity;

import app.util.ViewRotationUtils;

public class JXSupportActivity extends BaseActivity {

    /**
     * Set by addBackButton and read by bindClickListeners and addTitleView, so it stays null until
     * setupViews has run.
     */
    public ImageView backButton;

    public Button manualButton;

    /**
     * Overrides the BaseActivity lifecycle to hide system bars and set up views.
     *
     * @param savedInstanceState cached state from Android
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemBars();
        setContentView(R.layout.activity_support);
        setupViews();
        // Must follow setupViews, because the null checks below skip any button that does not
        // exist yet.
        bindClickListeners();
    }


    public final void bindClickListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(v -> finishWithSlideOut());
        }

        if (manualButton != null) {
            manualButton.setOnClickListener(v -> openSpecifications());
        }
    }

    /**
     * Adds the static technical support widgets on top of the activity layout.
     */
    public final void setupViews() {
        // The layout must contain support_root, since each add method calls getId on it.
        ConstraintLayout rootLayout = findViewById(R.id.support_root);

        // The back button goes first because addTitleView anchors the title below the back
        // button's id.
        addBackButton(rootLayout);
        addTitleView(rootLayout);
        addManualButton(rootLayout);
    }

    /**
     * Creates the rounded product manual button near the bottom of the page.
     */
    public final void addManualButton(ConstraintLayout parentLayout) {
        int parentID = parentLayout.getId();

        Button manualButton = new Button(this);
        ViewRotationUtils.ensureViewId(manualButton);
        manualButton.setText(R.string.product_manual);
        manualButton.setTypeface(null, Typeface.BOLD);
        manualButton.setTextSize(16f);
        this.manualButton = manualButton;

        // A size of 0 means match-constraint, so the percentages apply: the button is 90% of the
        // parent's width and 7.4% of its height.
        ConstraintLayout.LayoutParams prams = new ConstraintLayout.LayoutParams(0, 0);
        prams.bottomMargin = (int) (36 * density);
        prams.matchConstraintPercentWidth = 0.9f;
        prams.matchConstraintPercentHeight = 0.074f;
        prams.leftToLeft = parentID;
        prams.rightToRight = parentID;
        prams.bottomToBottom = parentID;
        parentLayout.addView(manualButton, prams);

        // Half the button's height, taken from screenHeight, rounds the ends fully when the root
        // spans the screen; for example, 2000 px gives (int)(2000*0.074/2) = 74 px.
        int r = (int) (screenHeight * 0.074 / 2);
        GradientDrawable btnBgDrawable = new GradientDrawable();
        btnBgDrawable.setStroke(0, getResources().getColor(R.color.transparent));
        btnBgDrawable.setCornerRadius(r);
        btnBgDrawable.setColor(Color.WHITE);
        btnBgDrawable.mutate().setAlpha(255);
        manualButton.setBackground(btnBgDrawable);
    }

    /**
     * Creates the back button shown at the top-left corner of the page.
     */
    public final void addBackButton(ConstraintLayout parentLayout) {
        int parentID = parentLayout.getId();

        ImageView backButton = new ImageView(this);
        ViewRotationUtils.ensureViewId(backButton);
        backButton.setImageResource(R.drawable.menu_return);
        this.backButton = backButton;

        // The 0×0 size is replaced below by a fixed 30 dp square, which is 90 px at density 3.
        ConstraintLayout.LayoutParams backBtnPrams = new ConstraintLayout.LayoutParams(0, 0);
        backBtnPrams.topMargin = (int) (55 * density);
        backBtnPrams.leftMargin = (int) (15 * density);
        backBtnPrams.width = (int) (30 * density);
        backBtnPrams.height = (int) (30 * density);
        backBtnPrams.leftToLeft = parentID;
        backBtnPrams.topToTop = parentID;
        parentLayout.addView(backButton, backBtnPrams);
    }

    /**
     * Adds the page title next to the back button.
     */
    public final void addTitleView(ConstraintLayout parentLayout) {
        int parentID = parentLayout.getId();

        TextView titleText = new TextView(this);
        titleText.setText(R.string.technical_support);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bigger_large_text_size));
        titleText.setTextColor(Color.WHITE);
        titleText.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
        titleText.setTypeface(null, Typeface.BOLD);

        ConstraintLayout.LayoutParams prams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The margin is 1.8% of screen height, so 2000 px gives 36 px below the back icon.
        prams.topMargin = (int) (screenHeight * 0.018);
        prams.leftMargin = (int) (30 * density);
        prams.leftToLeft = parentID;
        // This throws if addBackButton has not run first.
        prams.topToBottom = backButton.getId();
        parentLayout.addView(titleText, prams);
    }

    /**
     * Opens the manual index screen.
     */
    public final void openSpecifications() {
        JXSpecificationsActivity.launch(this);
        // finish removes this screen from the back stack, so leaving the manual list does not
        // return here.
        finish();
    }

}
