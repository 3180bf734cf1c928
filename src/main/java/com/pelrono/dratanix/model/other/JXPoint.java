/*
 * Plain mutable point with float x and y, both 0 until assigned.
 */
package com.pelrono.dratanix.model.other;

public class JXPoint {
    public float x;
    public float y;
}
