/*
 * Plain data record for one segment, with public fields and no logic.
 */
package app.media.playlist;

public class Segment {
    public String name;
    public Object owner;
    public int offset;
    public int length;
    public int priority;
    public Object payload;
}
