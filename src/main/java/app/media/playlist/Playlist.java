/*
 * Plain mutable holder for an ordered list of segments, with an index, a dirty flag and timing
 * fields.
 */
package app.media.playlist;

import java.util.ArrayList;

public class Playlist {
    public ArrayList<Segment> segments = new ArrayList<>();
    public boolean dirty = false;
    public int index = 0;

    public long lastUpdate = 0;
    public int timeout = 1000;

    public Playlist() {
    }
}
