/*
 * Declares an empty class with no fields or methods.
 */
package com.pelrono.dratanix.managers.tracking.mediaPipe.base;

public class BitmapConverter {
}
