/*
 * Plain holder that pairs an option and a payload with a position and a state.
 */
package app.camera.manual;

public class ItemSlot {

    public int state = 0;

    public int index;

    public ParameterOption option;

    public Object payload;

}
