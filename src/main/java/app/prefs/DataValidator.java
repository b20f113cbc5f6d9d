/*
 * A single check: line breaks are removed, then the body must be one or more Base64 characters
 * ending in at most two '=' pads.
 */
package app.prefs;

/**
 * Checks a pay-server reply before it is Base64-decoded: a non-empty body of Base64 characters,
 * line breaks allowed (the reader appends one per line). An HTML or error page fails.
 */
public final class DataValidator {

    public static boolean isValidResponse(String body) {
        String data = body.replaceAll("[\\r\\n]", "");
        return data.length() > 0 && data.matches("[A-Za-z0-9+/]+={0,2}");
    }
}
