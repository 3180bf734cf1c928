/*
 * Plain red, green and blue holder; copy() returns a separate instance with the same three values.
 */
package app.color;

public class RgbColor {
    public int red;
    public int green;
    public int blue;

    public RgbColor copy() {
        RgbColor c = new RgbColor();
        c.red = this.red;
        c.green = this.green;
        c.blue = this.blue;
        return c;
    }
}
