/*
 * Holds paging state (index, size, offset) together with a label and a flags value; copy builds a
 * new snapshot from the same values.
 */
package app.state;

public class StateSnapshot {
    public int sortOrder;

    public int pageIndex;

    public int pageSize;

    public int pageOffset;

    public String label;

    public int flags;

    /**
     * po, ps and pt fill pageIndex, pageSize and pageOffset in that order.
     */
    public StateSnapshot(int po, int ps, int pt,String description,int flags) {
        this.pageIndex = po;
        this.pageSize = ps;
        this.pageOffset = pt;

        this.label = description;
        this.flags=flags;
    }

    public StateSnapshot copy() {
        return new StateSnapshot(pageIndex, pageSize, pageOffset,label,flags);
    }
}
