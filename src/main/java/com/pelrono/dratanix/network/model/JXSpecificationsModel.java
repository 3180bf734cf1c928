/*
 * Wraps one list of specification entries; the list stays null unless assigned.
 */
package com.pelrono.dratanix.network.model;

import java.util.ArrayList;

public class JXSpecificationsModel {
    public ArrayList<JXSpecificationModel> specifications;
}
