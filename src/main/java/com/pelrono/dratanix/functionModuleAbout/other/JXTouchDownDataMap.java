/*
 * HashMap subclass that only adds a shared exposure key constant.
 */
package com.pelrono.dratanix.functionModuleAbout.other;

import java.util.HashMap;

public class JXTouchDownDataMap extends HashMap {

    public static String exposureKey = "key_exposure";

}
