/*
 * One tick of a horizontal parameter ruler. setModel reads a ParameterOption and builds, reuses or
 * removes up to three child views: a text label or an icon pinned to the top centre, and a marker
 * shape pinned to the bottom centre. Sizes are given in dp and multiplied by the density that
 * initIdAndDensity caches, and every layout constraint points at viewId, so that id must exist
 * before any child is added. Views are kept between calls, so the same item can be rebound to a
 * different option and only the parts whose kind changed are recreated or dropped.
 */
package com.pelrono.dratanix.components.camera.manualParameter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

import app.camera.manual.ParameterOption;

public class JXManualParameterItem extends ConstraintLayout {

    // for subviews
    public View dotView;
    public TextView textLabel;
    public ImageView iconView;

    // for size adjustments
    public int viewId;
    /**
     * Pixels per dp; at 3.0, for example, 14dp becomes 42px.
     */
    public float density;

    // for content
    public ParameterOption model;

    // methods
    public JXManualParameterItem(@NonNull Context context) {
        this(context, null);
    }

    public JXManualParameterItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.initIdAndDensity();
    }

    public ParameterOption getModel() {
        return model;
    }

    /**
     * init Id and density
     */
    public final void initIdAndDensity() {
        // Constraints need a real id to refer to the parent, so one is generated when none came
        // from XML, and viewId is re-read so it matches.
        this.viewId = getId();

        if (this.viewId == View.NO_ID) {
            this.setId(View.generateViewId());
            this.viewId = getId();
        }

        this.density = getContext().getResources().getDisplayMetrics().density;
    }

    /*
     * Gadgets
     */

    public final ConstraintLayout.LayoutParams createTextParams(float w, float h, float topM) {
        // Pins the label to the top centre below a top margin; the float sizes are truncated by
        // the int cast, e.g. 19.5 becomes 19. createIconParams builds the same constraints for the
        // icon.
        LayoutParams layoutParams = new LayoutParams((int) w, (int) h);
        layoutParams.leftToLeft = viewId;
        layoutParams.rightToRight = viewId;
        layoutParams.topToTop = viewId;
        layoutParams.topMargin = (int) topM;

        return layoutParams;
    }

    public final ConstraintLayout.LayoutParams createIconParams(float w, float h, float topM) {
        LayoutParams layoutParams = new LayoutParams((int) w, (int) h);
        layoutParams.leftToLeft = viewId;
        layoutParams.rightToRight = viewId;
        layoutParams.topToTop = viewId;
        layoutParams.topMargin = (int) topM;

        return layoutParams;
    }

    /**
     * Bar, circle and square params all anchor to the bottom centre and differ only in the sizes
     * callers pass.
     */
    public final LayoutParams createBarParams(float w, float h) {
        LayoutParams lp = new LayoutParams((int) w, (int) h);
        lp.leftToLeft = viewId;
        lp.rightToRight = viewId;
        lp.bottomToBottom = viewId;

        return lp;
    }

    /**
     * The corner radius w is in pixels, so callers passing 1 get a barely rounded shape; color is
     * a resource id that is resolved here.
     */
    public final GradientDrawable createRoundedBackground(float w, int color) {
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setCornerRadius(w);
        bgShape.setColor(this.getResources().getColor(color));

        return bgShape;
    }

    public final LayoutParams createCircleParams(float w, float h) {
        LayoutParams lp = new LayoutParams((int) w, (int) h);
        lp.leftToLeft = viewId;
        lp.rightToRight = viewId;
        lp.bottomToBottom = viewId;

        return lp;
    }

    public final LayoutParams createSquareParams(float a, float b) {
        LayoutParams lp = new LayoutParams((int) a, (int) b);
        lp.leftToLeft = viewId;
        lp.rightToRight = viewId;
        lp.bottomToBottom = viewId;

        return lp;
    }

    public void setModel(ParameterOption model) {
        // The model is stored before any checks, so getModel returns it even when nothing is
        // drawn.
        this.model = model;

        // remove unwanted components (shape 3 and content type 2 mean none)
        if (model.variant == 3 && this.dotView != null) {
            this.removeView(this.dotView);
            this.dotView = null;
        }

        // Type 2 clears both content views; together with the check above, variant 3 combined with
        // type 2 leaves the item with no children at all.
        if (model.type == 2) {
            if (this.textLabel != null) {
                this.removeView(this.textLabel);
                this.textLabel = null;
            }

            if (this.iconView != null) {
                this.removeView(this.iconView);
                this.iconView = null;
            }
        }

        // ensure not none type
        if (model.variant != 3 || model.type != 2) {
            // model.width is in dp. For example, size 4 at density 3 gives a marker 12px wide.
            float itemWidth = model.width * this.density;
            // This part runs whenever the option has a marker, content or both. At density 2 these
            // values give a 100x40px text area with a 4px top margin and a 28x28px icon.
            float textWidth = 50 * this.density;
            float textHeight = 20 * this.density;
            float contentTopMargin = 2 * this.density;

            float iconWidth = 14 * this.density;
            float iconHeight = 14 * this.density;

            // At density 3, a width-4 circle marker is 12x39px and a width-4 bar is 12x18px.
            float circleHeight = 13 * this.density;
            float barHeight = 6 * this.density;

            // set contentType
            if (model.type == 0) {
                if (this.iconView != null) {
                    this.removeView(this.iconView);
                    this.iconView = null;
                }

                if (this.textLabel == null) {
                    TextView label = new TextView(getContext());
                    label.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    this.textLabel = label;
                    this.addView(label, createTextParams(textWidth, textHeight, contentTopMargin));
                }

                // set color
                if (model.selected) {
                    if (model.labelVisible) {
                        this.textLabel.setTextColor(this.getResources().getColor(R.color.appThemeYellow));
                    } else {
                        this.textLabel.setTextColor(this.getResources().getColor(R.color.white));
                    }
                } else {
                    this.textLabel.setTextColor(this.getResources().getColor(R.color.white));
                }

                // set text
                this.textLabel.setText((String)model.normalValue);
            } else if (model.type == 1) {
                if (this.textLabel != null) {
                    this.removeView(this.textLabel);
                    this.textLabel = null;
                }

                // create icon view
                if (this.iconView == null) {
                    ImageView iv = new ImageView(getContext());
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    this.iconView = iv;
                    this.addView(iv, createIconParams(iconWidth, iconHeight, contentTopMargin));
                }

                // set icon resource for the current state
                if (model.selected) {
                    if (model.labelVisible) {
                        this.iconView.setImageResource((Integer)model.selectedValue);
                    } else {
                        this.iconView.setImageResource((Integer)model.normalValue);
                    }
                } else {
                    this.iconView.setImageResource((Integer)model.normalValue);
                }
            }

            // set shape
            if (model.variant == 0) {
                if (this.dotView == null) {
                    View view = new View(getContext());

                    this.dotView = view;
                    this.addView(view, createCircleParams(itemWidth, circleHeight));
                } else {
                    this.dotView.setLayoutParams(createCircleParams(itemWidth, circleHeight));
                }

                // shape color
                if (model.selected) {
                    if (model.labelVisible) {
                        this.dotView.setBackground(createRoundedBackground(1, R.color.appThemeYellow));
                    } else {
                        this.dotView.setBackground(createRoundedBackground(1, R.color.white));
                    }
                } else {
                    this.dotView.setBackground(createRoundedBackground(1, R.color.white));
                }
            } else if (model.variant == 1) {
                if (this.dotView == null) {
                    View view = new View(getContext());

                    this.dotView = view;
                    this.addView(view, createBarParams(itemWidth, barHeight));
                } else {
                    this.dotView.setLayoutParams(createBarParams(itemWidth, barHeight));
                }

                // shape color
                if (model.selected) {
                    if (model.labelVisible) {
                        this.dotView.setBackground(createRoundedBackground(1, R.color.appThemeYellow));
                    } else {
                        this.dotView.setBackground(createRoundedBackground(1, R.color.white));
                    }
                } else {
                    this.dotView.setBackground(createRoundedBackground(1, R.color.white));
                }
            } else if (model.variant == 2) {
                if (this.dotView == null) {
                    View view = new View(getContext());

                    this.dotView = view;
                    this.addView(view, createSquareParams(itemWidth, itemWidth));
                } else {
                    this.dotView.setLayoutParams(createSquareParams(itemWidth, itemWidth));
                }

                // Same colour rule as the text and icon: yellow only when both selected and
                // labelVisible are true.
                if (model.selected) {
                    if (model.labelVisible) {
                        this.dotView.setBackground(createRoundedBackground(1, R.color.appThemeYellow));
                    } else {
                        this.dotView.setBackground(createRoundedBackground(1, R.color.white));
                    }
                } else {
                    this.dotView.setBackground(createRoundedBackground(1, R.color.white));
                }
            }
        }
    }
}
