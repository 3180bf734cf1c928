package country.picker;

import androidx.annotation.NonNull;

/**
 * Implementations must never return null from getName.
 */
public interface Named {
    /**
     * Returns the name of the provided item.
     *
     * @return Item name
     */
    @NonNull String getName();
}
