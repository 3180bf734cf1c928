/*
 * Wraps a map from group key to untyped lists and stores the given map object itself.
 */
package download.model;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupIndex {
    public HashMap<String, ArrayList> groups;

    public GroupIndex(HashMap<String, ArrayList> g){
        this.groups = g;
    }
}
