/*
 * A plain centered text view used as the refresh layout's pull-to-refresh header with a fixed
 * refreshing caption; getView hands the layout this same view.
 */
package com.pelrono.dratanix.activitys.main.ui.main;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.aochuan.dratanix.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * The caption the module list's refresh layout shows while it is busy.
 */
public class JXCustomerHeader extends TextView implements RefreshHeader {

    public JXCustomerHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.main_refreshing_caption);
    }

    @Override
    public View getView() {
        return this;
    }
}
