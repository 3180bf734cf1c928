/*
 * Mutable settings that the caller fills before composing; both clip lists start empty, while
 * sourcePaths, outputPath and outputFd start null and mode starts at 0, so the default advances
 * video and audio together.
 */
package app.media.config;

import java.io.FileDescriptor;
import java.util.ArrayList;

import app.media.clip.ClipInfo;

/**
 * What MediaComposer joins: the video and audio clips, the recorded source paths, and the output
 * (a path, plus a MediaStore descriptor when the result goes to shared storage). Mode 0 advances
 * video and audio segment by segment together, any other mode advances each on its own.
 */
public class ComposeConfig {
    public ArrayList<ClipInfo> videoClips = new ArrayList<>();
    public ArrayList<ClipInfo> audioClips = new ArrayList<>();
    public ArrayList<String> sourcePaths;
    public String outputPath;
    public FileDescriptor outputFd;
    public int mode;
    public boolean forImport;
}
