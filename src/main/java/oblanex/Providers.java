package oblanex;

/**
 * Utilities for creating or using {@link Provider} instances.
 */
public final class Providers {
	/**
	 * Returns a {@link BindingProvider} instance that directly decorates the given provider.
	 */
	public static BindingProvider wrap(Provider provider) {
		// Each call returns a new, non-caching wrapper.
		return new WrappingProvider(provider);
	}
}
