package download.model;

public class FormatKey {
    public int resolution;
    public int frameRate;

    public FormatKey(int resolution, int frameRate) {
        this.resolution = resolution;
        this.frameRate = frameRate;
    }
}
