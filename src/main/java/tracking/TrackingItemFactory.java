/*
 * Builds the tracking options a device supports from a bit mask. Each of the flags 2, 4, 8 and 16
 * present in typeFlag yields one unselected TrackingItem with its icon, label and colors. Items
 * follow the getTypeFlags order: face (2), body (4), object (8), live (16). A mask of exactly 32
 * returns an empty list, and so does any mask with none of the four bits.
 */
package tracking;

import android.content.Context;

import com.aochuan.dratanix.R;

import java.util.ArrayList;

public class TrackingItemFactory {

    /**
     * Example: typeFlag 10 (binary 1010) passes the mask test for 2 and 8, giving the face item
     * then the object item. typeFlag 34 gives just the face item, because only exactly 32 is
     * special-cased.
     */
    public static ArrayList<TrackingItem> buildItems(Context context, int typeFlag) {
        // 32 模式下没有可选项
        if (typeFlag == 32) {
            return new ArrayList<>();
        }

        // 5 is only the initial capacity; at most four items are added.
        ArrayList<TrackingItem> items = new ArrayList<>(5);
        int[] typeFlags = getTypeFlags();
        for (int i = 0; i < typeFlags.length; i++) {
            int type = typeFlags[i];
            if ((typeFlag & type) == type) {
                // type is a single bit here, so exactly one of the four checks below matches it.
                if((type&2) == 2){
                    TrackingItem trackingItem = new TrackingItem();
                    trackingItem.iconUnselected = R.drawable.tracking_face_unselected;
                    trackingItem.iconSelected = R.drawable.tracking_face_selected;
                    trackingItem.labelRes = R.string.tracking_face_open;
                    // Colors are stored as resource ids, and TrackingListAdapter turns them into
                    // color values with Context.getColor.
                    trackingItem.colorNormal = R.color.white;
                    trackingItem.colorSelected = R.color.black;
                    trackingItem.backgroundNormal = R.color.black;
                    trackingItem.backgroundSelected = R.color.appThemeYellow;
                    trackingItem.typeFlag = 2;
                    trackingItem.selected = false;
                    //人脸跟随
                    items.add(trackingItem);
                }
                if((type&8) == 8){
                    TrackingItem trackingItem = new TrackingItem();
                    trackingItem.iconUnselected = R.drawable.tracking_object_unselected;
                    trackingItem.iconSelected = R.drawable.tracking_object_selected;
                    trackingItem.labelRes = R.string.tracking_object_open;
                    trackingItem.colorNormal = R.color.white;
                    trackingItem.colorSelected = R.color.black;
                    trackingItem.backgroundNormal = R.color.black;
                    trackingItem.backgroundSelected = R.color.appThemeYellow;
                    trackingItem.typeFlag = 8;
                    trackingItem.selected = false;
                    //目标识别
                    items.add(trackingItem);
                }
                if((type&4) == 4){
                    TrackingItem trackingItem = new TrackingItem();
                    trackingItem.iconUnselected = R.drawable.tracking_body_unselected;
                    trackingItem.iconSelected = R.drawable.tracking_body_selected;
                    trackingItem.labelRes = R.string.tracking_body_open;
                    trackingItem.colorNormal = R.color.white;
                    trackingItem.colorSelected = R.color.black;
                    trackingItem.backgroundNormal = R.color.black;
                    trackingItem.backgroundSelected = R.color.appThemeYellow;
                    trackingItem.typeFlag = 4;
                    trackingItem.selected = false;
                    //全身识别
                    items.add(trackingItem);
                }
                if((type&16) == 16){
                    TrackingItem trackingItem = new TrackingItem();
                    trackingItem.iconUnselected = R.drawable.tracking_live_selected;
                    trackingItem.iconSelected = R.drawable.tracking_live_selected;
                    trackingItem.labelRes = R.string.tracking_live_open;
                    trackingItem.colorNormal = R.color.white;
                    trackingItem.colorSelected = R.color.black;
                    trackingItem.backgroundNormal = R.color.black;
                    trackingItem.backgroundSelected = R.color.appThemeYellow;
                    trackingItem.typeFlag = 16;
                    trackingItem.selected = false;
                    //跟我直播
                    items.add(trackingItem);
                }
            }
        }

        return items;
    }

    public static int[] getTypeFlags() {
        // A new array is returned on each call, so a caller can change it without affecting later
        // calls.
        return new int[]{2, 4, 8, 16};
    }
}
