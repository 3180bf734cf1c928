/*
 * Holds one constant debug switch, DEBUG, set to false.
 */
package app.camera;

public class DebugConfig {

    public static final boolean DEBUG = false;

}
