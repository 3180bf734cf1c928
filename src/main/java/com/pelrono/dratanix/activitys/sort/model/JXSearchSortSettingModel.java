/*
 * Serializable sort entry pairing a numeric id with a display name.
 */
package com.pelrono.dratanix.activitys.sort.model;

import java.io.Serializable;

public class JXSearchSortSettingModel implements Serializable {
    public int id;
    public String  name;
}
