/*
 * Replaces each ASCII digit with the character U+06F0 plus its value, so '3' becomes U+06F3; all
 * other characters pass through unchanged.
 */
package utils;

/**
 * Maps the ASCII digits of a text to Persian (Extended Arabic-Indic) digits.
 */
public final class DigitConverter {

    public static String toPersianDigits(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray())
            out.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + (c - '0')) : c);
        return out.toString();
    }
}
