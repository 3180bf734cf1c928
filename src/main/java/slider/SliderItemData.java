/*
 * Holds one slider entry: a title, a selected flag that SliderAdapter reads for coloring and for
 * finding the selection, and a position and arbitrary tag for callers.
 */
package slider;

public class SliderItemData {
    public String title;
    public boolean selected;
    public int position;
    public Object tag;

    /**
     * Starts unselected, with position 0 and a null tag.
     */
    public SliderItemData(String title) {
        this.title = title;
    }

    public Object getTag() {
        return tag;
    }

    public int getPosition() {
        return position;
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

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
