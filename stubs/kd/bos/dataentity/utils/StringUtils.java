// Stand-in for the platform's string helpers.
package kd.bos.dataentity.utils;

import java.util.Objects;

public class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
