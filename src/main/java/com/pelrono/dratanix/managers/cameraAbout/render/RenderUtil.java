/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelrono.dratanix.managers.cameraAbout.render;

/**
 * Being final, it cannot be subclassed, but instances remain possible.
 */
public final class RenderUtil {
}
