/*
 * Holds a single mutable enabled switch that starts as false.
 */
package app.screen;

public class Flag {
    public boolean enabled=false;
}
