/*
 * Empty interface with no members, annotated with Meta and Marker.
 */
package app.marker;

import markers.Marker;
import meta.Meta;

@Meta
@Marker
public interface ServiceMarker {
}
