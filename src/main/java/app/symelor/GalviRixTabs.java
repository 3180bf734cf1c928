/*
 * Keeps an ordered list of tab ids and converts between ids, list positions and the view class
 * each id maps to. getIds fills the list on first call, but indexOfId and idAt read the ids field
 * directly. So getIds, or an assignment to ids, must happen before them, or the null field throws
 * NullPointerException. viewClassFor does not consult the list.
 */
package app.symelor;

import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.main.JXSymeLorView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.JXMasterView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.JXMasterSmartView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.JXGalviRixView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.compose.JXGalviRixComposeView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.record.JXGalviRixRecordView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.remake.JXGalviRixRemakeView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.save.JXGalviRixSaveView;

import java.util.ArrayList;

public class GalviRixTabs {


  public ArrayList<Integer> ids;

  /**
   * Linear scan returning the first matching position. An id not in the list also yields 0, the
   * same as a match at position 0: with the default list, indexOfId(9) and indexOfId(0) both
   * return 0. The == unboxes the Integer, so the comparison is numeric.
   */
  public int indexOfId(int id){
    ArrayList<Integer> tab =  ids;
    for (int i = 0; i < tab.size(); i++) {
      if (tab.get(i) == id){
        return i;
      }
    }
    return 0;
  }
  /**
   * A position outside 0..size-1 throws IndexOutOfBoundsException from ArrayList.get.
   */
  public int idAt(int pos){
    return ids.get(pos);
  }
  public Class<?> viewClassFor(int id) {
    // Only ids 1 to 7 have their own class; 0, 8, 10 and any other value fall to the default
    // branch.
    switch (id) {
      case 1:
        return JXGalviRixView.class;
      case 2:
        return JXMasterView.class;
      case 3:
        return JXGalviRixRecordView.class;
      case 4:
        return JXGalviRixRemakeView.class;
      case 5:
        return JXGalviRixComposeView.class;
      case 6:
        return JXGalviRixSaveView.class;
      case 7:
        return JXMasterSmartView.class;
      default:
        return JXSymeLorView.class;
    }
  }

  // 首次调用时创建标签id列表
  public ArrayList<Integer> getIds() {
    // Built once, and later calls return the same list, so changes made through it persist. It
    // holds ten ids, 0 to 8 and then 10, so 10 sits at position 9.
    if (ids == null) {
      ids = new ArrayList<Integer>();
      ids.add(0);
      ids.add(1);
      ids.add(2);
      ids.add(3);
      ids.add(4);
      ids.add(5);
      ids.add(6);
      ids.add(7);
      ids.add(8);
      ids.add(10);
    }
    return ids;
  }

}
