package model;

/**
 * One row of a gimbal parameter group: style 0 is a slider, 1 a switch; type names the parameter.
 */
public class ParameterItem {
    public int style;
    public int type;
    public String title = "";
    public String caption = "";
    public int value;
    public int defaultValue;
    public int minValue;
    public int maxValue;

    public int getStyle() {
        return style;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMin() {
        return minValue;
    }

    public int getMax() {
        return maxValue;
    }
}
