/*
 * Pairs an ISO label with its numeric value; IsoSettings uses 0 for AUTO.
 */
package camera;

public class IsoOption {
    public String label;
    public float value;
}
