/*
 * Empty final class whose only content is the MarkerAnnotation annotation.
 */
package unnamed;

@MarkerAnnotation
public final class AnnotatedMarker {}
