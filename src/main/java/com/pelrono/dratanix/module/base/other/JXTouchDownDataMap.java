/*
 * A raw, untyped HashMap subclass that carries one shared string key constant.
 */
package com.pelrono.dratanix.module.base.other;

import java.util.HashMap;

public class JXTouchDownDataMap extends HashMap {

    public static String keyExposure = "key_exposure";
}
