/*
 * Holds a task's title and priority, set by the constructor; config starts null and enabled false
 * until assigned.
 */
package app.photo;

import app.filter.model.Item;

public class TaskInfo {
    public  String title;
    public int priority;
    public Item config;
    public boolean enabled;

    public TaskInfo(String title, int priority) {
        this.title = title;
        this.priority = priority;
    }
}
