/*
 * Marker subtype of Provider that adds no methods.
 */
package oblanex;

public interface BindingProvider extends Provider {}
