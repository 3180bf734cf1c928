/*
 * A plain mutable holder of three float levels, handed to AdjustableFilter.applyParams, with no
 * range checks.
 */
package adjust;

/**
 * Levels of the beauty filter: skin smoothing, ruddiness and the overall beauty level.
 */
public class FilterParams {
    public float grindingStrength;
    public float ruddySaturation;
    public float intensity;
}
