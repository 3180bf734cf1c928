/*
 * Maps tab identifiers to view classes and to positions in a tab order list. getTabs fills the
 * list lazily with a fixed set of ids. indexOfTab and tabAt convert between an id and its
 * position, and viewClassFor picks the view class for an id.
 */
package module.navigation;

import com.pelrono.dratanix.module.symeLor.main.JXSymeLorView;
import com.pelrono.dratanix.module.symeLor.master.JXMasterView;
import com.pelrono.dratanix.module.symeLor.master.smart.JXMasterSmartView;
import com.pelrono.dratanix.module.symeLor.galviRix.JXGalviRixView;
import com.pelrono.dratanix.module.symeLor.galviRix.compose.JXGalviRixComposeView;
import com.pelrono.dratanix.module.symeLor.galviRix.record.JXGalviRixRecordView;
import com.pelrono.dratanix.module.symeLor.galviRix.remake.JXGalviRixRemakeView;
import com.pelrono.dratanix.module.symeLor.galviRix.save.JXGalviRixSaveView;

import java.util.ArrayList;

public class ModuleNavigator {

    /**
     * Stays null until getTabs runs or a caller assigns it, and indexOfTab and tabAt read it
     * directly.
     */
    public ArrayList<Integer> tabOrder;

    /**
     * Linear search over unboxed values. An absent id returns 0, which is the same result as an id
     * found at position 0.
     */
    public int indexOfTab(int tab) {
        ArrayList tabs = this.tabOrder;
        int i;
        for (i = 0; i < tabs.size(); ++i) {
            if (((Integer) tabs.get(i)) == tab) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public int tabAt(int index) {
        return this.tabOrder.get(index);
    }

    public Class<?> viewClassFor(int tab) {
        // Ids 1 to 7 each have their own view; any other id, including 0, gets the default view.
        switch (tab) {
            case 0x1: {
                return JXGalviRixView.class;
            }
            case 0x2: {
                return JXMasterView.class;
            }
            case 0x3: {
                return JXGalviRixRecordView.class;
            }
            case 0x4: {
                return JXGalviRixRemakeView.class;
            }
            case 0x5: {
                return JXGalviRixComposeView.class;
            }
            case 0x6: {
                return JXGalviRixSaveView.class;
            }
            case 0x7: {
                return JXMasterSmartView.class;
            }
        }

        return JXSymeLorView.class;
    }

    /**
     * The default order is 0 to 8 and then 10, ten ids in all, with 9 absent.
     */
    public ArrayList<Integer> getTabs() {
        if (this.tabOrder == null) {
            this.tabOrder = new ArrayList<>();
            this.tabOrder.add(0);
            this.tabOrder.add(1);
            this.tabOrder.add(2);
            this.tabOrder.add(3);
            this.tabOrder.add(4);
            this.tabOrder.add(5);
            this.tabOrder.add(6);
            this.tabOrder.add(7);
            this.tabOrder.add(8);
            this.tabOrder.add(10);
        }
        return this.tabOrder;
    }
}
