/*
 * Provider whose target is assigned once after creation; get throws until setDelegate has run.
 */
package oblanex;

public final class DelegatingProvider implements BindingProvider {
	public BindingProvider delegate;

	public static void setDelegate(BindingProvider provider, BindingProvider delegate) {
		final DelegatingProvider delegating = (DelegatingProvider) provider;
		// A second setDelegate call throws, so the delegate is set only once; provider must be a
		// DelegatingProvider or the cast fails.
		if (delegating.delegate != null) {
			throw new IllegalStateException();
		}
		delegating.delegate = delegate;
	}

	@Override
	public final Object get() {
		final Provider delegate = this.delegate;
		if (delegate == null) {
			throw new IllegalStateException();
		}
		return delegate.get();
	}
}
