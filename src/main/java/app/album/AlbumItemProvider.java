/*
 * Builds a fixed list of thirteen identical album entries, each with the label "原图" and the
 * iv_album drawable. A new mutable list is made on every call, so a caller can change its copy
 * without affecting later calls.
 */
package app.album;

import com.aochuan.dratanix.R;

import app.photo.TaskInfo;

import java.util.ArrayList;
import java.util.List;

public class AlbumItemProvider {

    /**
     * The item count comes only from the number of add calls below, so changing it means adding or
     * removing lines.
     */
    public static List<TaskInfo> createPhotoList() {
        List<TaskInfo> items = new ArrayList<>();
        items.add(new TaskInfo("原图" , R.drawable.iv_album));
        items.add(new TaskInfo("原图" , R.drawable.iv_album));
        items.add(new TaskInfo("原图" , R.drawable.iv_album));
        items.add(new TaskInfo("原图" , R.drawable.iv_album));
        items.add(new TaskInfo("原图" , R.drawable.iv_album));
        items.add(new TaskInfo("原图" , R.drawable.iv_album));
        items.add(new TaskInfo("原图" , R.drawable.iv_album));
        items.add(new TaskInfo("原图" , R.drawable.iv_album));
        items.add(new TaskInfo("原图" , R.drawable.iv_album));
        items.add(new TaskInfo("原图" , R.drawable.iv_album));
        items.add(new TaskInfo("原图" , R.drawable.iv_album));
        items.add(new TaskInfo("原图" , R.drawable.iv_album));
        items.add(new TaskInfo("原图" , R.drawable.iv_album));
        return items;
    }
}
