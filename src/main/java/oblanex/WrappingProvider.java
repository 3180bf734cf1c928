/*
 * BindingProvider adapter that forwards every get to the wrapped Provider without caching.
 */
package oblanex;

public final class WrappingProvider implements BindingProvider {
	public final Provider provider;

	public WrappingProvider(Provider provider) {
		this.provider = provider;
	}

	@Override
	public final Object get() {
		return provider.get();
	}
}
