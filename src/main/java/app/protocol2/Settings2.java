/*
 * Plain holder for a level byte, a duration and a count, each with a getter and setter; nothing
 * here checks or converts their values.
 */
package app.protocol2;

public class Settings2 {
    public byte level;
    public int duration;
    public int count;

    public byte getLevel() {
        return level;
    }

    public int getCount() {
        return count;
    }

    public int getDuration() {
        return duration;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
