/*
 * Cuts a URL at its first query mark or anchor mark.
 */
package io.dcloud.common.util;

public class PdrUtil {
    public static String stripQuery(String s) {
        return strip(s, '?');
    }

    public static String stripAnchor(String s) {
        return strip(s, '#');
    }

    private static String strip(String s, char mark) {
        int index = s.indexOf(mark);
        // With mark ?, the string a.html?x=1#t gives a.html; a string without the mark is returned
        // unchanged.
        return index < 0 ? s : s.substring(0, index);
    }
}
