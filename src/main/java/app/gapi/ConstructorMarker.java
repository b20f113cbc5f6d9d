package app.gapi;

/**
 * Type of ClientOptions' last constructor parameter, which only marks the constructor's
 * signature; it carries nothing.
 */
final class ConstructorMarker {
}
