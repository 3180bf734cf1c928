package oblanex;

/**
 * A {@link BindingProvider} implementation that memoizes the result returned from a {@link
 * Provider} using double-checked locking.
 */
public final class DoubleCheck implements BindingProvider {
	public static final Object UNINITIALIZED = new Object();

	// Either UNINITIALIZED or the cached value.
	public volatile Object instance = UNINITIALIZED;
	public volatile BindingProvider provider;

	public DoubleCheck(BindingProvider provider) {
		this.provider = provider;
	}

	@Override
	public final Object get() {
		// The volatile field is read once into a local, so the common cached path costs a single
		// volatile read.
		Object result = instance;

		if (result == UNINITIALIZED) {
			synchronized (this) {
				result = instance;
				if (result == UNINITIALIZED) {
					// The lock is reentrant, so this call may reach get() again on the same thread
					// and store a value before returning.
					result = provider.get();

					// Get the current instance and test to see if the call to Provider.get() resulted
					// in a recursive call.
					final Object currentInstance = instance;
					// A recursive call that stored the same object is accepted; only a different
					// object means a circular dependency.
					if (currentInstance != UNINITIALIZED && currentInstance != result) {
						throw new IllegalStateException(
								"Scoped provider was invoked recursively returning different results: "
										+ currentInstance
										+ " & "
										+ result
										+ ". This is likely due to a circular dependency.");
					}

					instance = result;

					// The provider is no longer needed.
					provider = null;
				}
			}
		}

		return result;
	}

	/** Returns a {@link DoubleCheck} wrapping the given provider. */
	public static DoubleCheck create(BindingProvider delegate) {
		return new DoubleCheck(delegate);
	}

	/**
	 * Returns a {@link BindingProvider} that caches the value from the given delegate provider.
	 */
	public static BindingProvider lazy(BindingProvider provider) {
		// Already caching providers are returned as they are, so they are never wrapped twice.
		return provider instanceof DoubleCheck ? provider : new DoubleCheck(provider);
	}
}
