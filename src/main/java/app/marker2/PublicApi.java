/*
 * Empty interface carrying only two marker annotations.
 */
package app.marker2;

import qualifier.Marked;

import meta.Marker;

@Marker
@Marked
public interface PublicApi {
}
