/*
 * Vertical list of device-location items that can jump to its last entry.
 */
package com.pelrono.dratanix.components.camera.timeLapse.deviceLocation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import location.DeviceLocationAdapter;

public class JXDeviceLocationRecyclerView extends RecyclerView {
    public JXDeviceLocationRecyclerView(@NonNull Context context) {
        super(context);
    }

    public void scrollToLast(boolean smooth){
        DeviceLocationAdapter adapter = (DeviceLocationAdapter) getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        if (count <= 1){
            return;
        }
        JXDeviceLocationItem item = (JXDeviceLocationItem)getChildAt(0);
        int tag = (int)item.getTag();
        // Treats the first attached child's int tag as its position. For example, count 5, tag 1
        // and height 100px give a 300px downward scroll; smooth scrolling takes 1500 ms.
        float h = (float) (count - 1 - tag) * item.getHeight();
        if (smooth){
            smoothScrollBy(0,(int)h,null,1500);
        }
        else{
            scrollBy(0,(int)h);
        }
    }
}
