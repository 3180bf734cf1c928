/*
 * Plain data holder for one ruler entry, read and written directly through public fields; only
 * labelVisible starts true, and every other field starts at the Java default.
 */
package app.camera.manual;

/**
 * One entry of a manual-parameter ruler. type: 0 text, 1 icon, 2 none; variant: 0 circle, 1 bar,
 * 2 square, 3 none. normalValue and selectedValue are the text or icon shown normally and when
 * selected; width and leftMargin are in dp. Only enabled entries can be snapped to.
 */
public class ParameterOption {
    public boolean selected;
    public boolean labelVisible = true;
    public boolean enabled;
    public int type;
    public int variant;
    public Object normalValue;
    public Object selectedValue;
    public float width;
    public float leftMargin;
}
