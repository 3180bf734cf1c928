/*
 * Null guard for provided values: returns the argument or throws NullPointerException.
 */
package oblanex;

public final class NonNullChecks {
	public static Object checkNonNull(Object provide) {
		if (provide == null) {
			throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
		}
		return provide;
	}
}
