// Stands in for the host platform: its string helpers.
package org.cyberix.commons.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotBlank(String value) {
        return value != null && !value.isBlank();
    }
}
