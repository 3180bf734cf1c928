/*
 * Holds the parts of a file location and joins them with the platform separator. getFullPath
 * combines baseDir and fileName. getNestedPath builds parentDir/childName and appends overrideName
 * when it is set, else fileName. Only the five-argument constructor fills the fields that
 * getNestedPath reads.
 */
package app.common;

import java.io.File;

public class FilePath {
    public String baseDir;
    public String parentDir;
    public String childName;
    public String fileName;
    public String overrideName;

    public FilePath(String baseDir, String fileName) {
        this.fileName = fileName;
        this.baseDir = baseDir;
    }

    public FilePath(String baseDir, String fileName, String parentDir, String childName, String overrideName) {
        this.fileName = fileName;
        this.baseDir = baseDir;
        this.parentDir = parentDir;
        this.childName = childName;
        this.overrideName = overrideName;
    }

    public String getFullPath() {
        return baseDir + File.separator + fileName;
    }

    public String getNestedPath() {
        return getParentPath() + File.separator + getResolvedName();
    }

    public String getParentPath() {
        return parentDir + File.separator + childName;
    }

    public String getResolvedName() {
        return null == overrideName ? fileName : overrideName;
    }
}
