/*
 * Model for one text-menu entry: title, numeric value, order and selection flag.
 */
package app.ui.textmenu;

public class MenuItem2 {
    public int value;
    public String title;
    public int order;
    public boolean selected;

    public MenuItem2() {
        // Defaults to an empty title and value 0, while order stays 0 and selected stays false.
        this("", 0);
    }

    public MenuItem2(String title, int value) {
        selected = false;
        this.value = value;
        this.title = title;
    }
}
