/*
 * Row data built once by the constructor, which only copies its three arguments into public fields
 * that stay writable afterwards.
 */
package app.model;

/**
 * One row of the language list: the language type of LanguageManager, its name in the current
 * language and its own name.
 */
public class LanguageItem {
    public int type;
    public String name;
    public String subName;

    public LanguageItem(int type, String name, String subName) {
        this.type = type;
        this.name = name;
        this.subName = subName;
    }
}
