/*
 * Mutable Boolean box whose value starts null until a caller sets it.
 */
package app.pause;

public class BooleanHolder {
    public Boolean value = null;

    public BooleanHolder()
    {
        super();
        value = null;
    }
}
