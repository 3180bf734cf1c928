/*
 * Names a file in two ways: getPath joins a folder and a file name, and getFullPath joins a parent
 * folder, a child folder and a name that may be overridden. All fields are public and mutable. The
 * two-argument constructor leaves parentFolder, childName and nameOverride null.
 */
package app.util;

import java.io.File;

/**
 * Holds a folder with a file name, and a parent folder with a child folder
 * and an optional file name override.
 */
public class PathInfo {
    public PathInfo(String folder, String fileName, String parentFolder, String childFolder, String nameOverride) {
        this.fileName = fileName;
        this.folder = folder;
        this.parentFolder = parentFolder;
        this.childName = childFolder;
        this.nameOverride = nameOverride;
    }

    public PathInfo(String folder, final String fileName) {
        this.fileName = fileName;
        this.folder = folder;
    }

    public String folder;
    public String fileName;
    public String parentFolder;
    public String childName;
    public String nameOverride;

    public String getPath(){
        return folder + File.separator + fileName;
    }

    public String getFullPath(){
        return getFolderPath() + File.separator +getFileName();
    }

    public String getFolderPath(){
        return parentFolder + File.separator + childName;
    }

    public String getFileName(){
        // A null override falls back to fileName; an empty override is still used.
        return nameOverride == null ? fileName : nameOverride;
    }
}
