/*
 * Data for one slider row: SliderAdapter shows its title and reads its selected flag to pick the
 * text color, while index and tag are only stored and returned.
 */
package app.slider;

public class SliderItem {
    public String title;

    public int index;
    public boolean selected;

    public Object tag;

    public SliderItem(String title) {
        this.title = title;
    }

    public Object getTag() {
        return tag;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
