/*
 * Mutable record of one task: a numeric state, camera attributes and a list of CameraRfModel
 * entries, with a copy method and predicates on the state.
 */
package download.model;

import java.util.ArrayList;

public class TaskInfo {
    public String name;
    public int id;
    public int size;
    public int flags;
    public int priority;
    public int state;
    public int attempts;
    public String url;
    public ArrayList<CameraRfModel> entries;
    public String cameraId;
    public int hardwareLevel;
    public int facing;
    public int width;
    public int height;
    public int aspectCategory;
    /**
     * Shallow copy: primitives and strings are copied, but entries points to the same list object,
     * so changes to its contents show in both copies.
     */
    public TaskInfo copy() {
        TaskInfo ti = new TaskInfo();
        ti.name = name;
        ti.id = id;
        ti.size = size;
        ti.flags = flags;
        ti.priority = priority;
        ti.state = state;
        ti.url = url;
        ti.entries = entries;
        ti.attempts = attempts;
        ti.cameraId = cameraId;
        ti.hardwareLevel = hardwareLevel;
        ti.facing = facing;
        ti.width = width;
        ti.height = height;
        ti.aspectCategory = aspectCategory;
        return ti;
    }

    public boolean containsEntry(int i){
        // Returns true at the first entry whose fpsMode equals i; an empty list gives false.
        for(CameraRfModel rd : entries){
            if(rd.fpsMode == i){
                return true;
            }
        }
        return false;
    }

    /**
     * state is compared against the single values 2, 4 and 8, so at most one of the three
     * predicates holds at a time.
     */
    public boolean isPaused() {
        return state == 2;
    }

    public boolean isRunning() {
        return state == 4;
    }

    public boolean isFinished() {
        return state == 8;
    }
}
