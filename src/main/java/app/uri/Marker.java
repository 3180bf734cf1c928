package app.uri;

/**
 * Marker interface
 */
@pl.j_2
public interface Marker {
}
