/*
 * A single-method contract: implementers take a FilterParams and apply its levels.
 */
package adjust;

/**
 * A filter whose strength follows the beauty levels.
 */
public interface AdjustableFilter {
    void applyParams(FilterParams params);
}
