/*
 * Builds argument strings for ffmpeg by concatenation; every path is wrapped in double quotes,
 * while start and duration are inserted as given.
 */
package app.ffmpeg;

/**
 * The ffmpeg command lines the compose and split steps run.
 */
public class FfmpegCommand {

    /**
     * The picture of videoFile with the sound of audioFile from start for duration (seconds), into
     * outFile.
     */
    public static String build(String outFile, String audioFile, String videoFile, String start, String duration) {
        // -ss and -t come before the second -i, so they trim only the audio input; -shortest ends
        // the output at the shorter stream, video is copied as is, and audio is encoded to AAC.
        return "-y -i " + quote(videoFile) + " -ss " + start + " -t " + duration + " -i " + quote(audioFile)
                + " -map 0:v:0 -map 1:a:0 -c:v copy -c:a aac -shortest " + quote(outFile);
    }

    /** Joins the files the concat list names, without re-encoding. */
    public static String buildConcat(String listFile, String outFile) {
        return "-y -f concat -safe 0 -i " + quote(listFile) + " -c copy " + quote(outFile);
    }

    private static String quote(String path) {
        return "\"" + path + "\"";
    }
}
