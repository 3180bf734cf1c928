/*
 * A plain record of an id, a label, a size and a count set by the constructor. The constructor
 * does not take priority, so it stays 0 until assigned.
 */
package config;

/**
 * One page of the home screen: a device kind with its name, its intro video (raw resource id)
 * and the video's cover picture (drawable resource id), at its position in the pager.
 */
public class Settings2 {
    public int id;
    public String label;
    public int size;
    public int count;
    public int priority;

    public Settings2(int id, String label, int size, int count) {
        this.id = id;
        this.label = label;
        this.size = size;
        this.count = count;
    }
}
