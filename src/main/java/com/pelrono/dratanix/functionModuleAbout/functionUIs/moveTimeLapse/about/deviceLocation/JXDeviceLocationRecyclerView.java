/*
 * Vertical list of device location rows that can scroll toward its last row.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.moveTimeLapse.about.deviceLocation;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import locationlist.DeviceLocationAdapter;

/**
 * collections of device position
 */
public class JXDeviceLocationRecyclerView extends RecyclerView {

    public JXDeviceLocationRecyclerView(@NonNull Context context) {
        super(context);
    }

    /**
     * Takes the first attached child's tag as its adapter position and scrolls by (count - 1 -
     * position) row heights. With 5 items, the first child at position 1 and 200 px rows, that is
     * 600 px. One item needs no scroll. need_scroll picks a 1500 ms smooth scroll instead of a
     * jump.
     */
    public void scrollToLast(boolean need_scroll) {
        DeviceLocationAdapter adapter = (DeviceLocationAdapter) getAdapter();
        int adapter_size = adapter != null ? adapter.getItemCount() : 0;
        if(adapter_size == 1) {
            return;
        }
        JXDeviceLocationItem last_child = (JXDeviceLocationItem)getChildAt(0);
        float sub_offset = (float) (adapter_size - 1 - ((Integer)last_child.getTag()).intValue()) * last_child.getHeight();

        if(need_scroll) {
            smoothScrollBy(0, (int)(sub_offset), null, 1500);
        } else {
            scrollBy(0, (int)sub_offset);
        }
    }
}
