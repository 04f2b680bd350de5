// Stand-in of the host server's TTL texts: the host can't be had here.
package com.raldanor.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TTL texts are one or more number+unit pairs, units s, m (minutes), h, d and w.
 */
public final class TTL {

    private static final Pattern FORMAT = Pattern.compile("(\\d+[smhdw])+");
    private static final Pattern PAIR = Pattern.compile("(\\d+)([smhdw])");
    private static final String UNITS = "smhdw";
    private static final long[] UNIT_MS = {1_000L, 60_000L, 3_600_000L, 86_400_000L, 604_800_000L};

    private TTL() {}

    public static boolean isValidFormat(String ttl) {
        return FORMAT.matcher(ttl).matches();
    }

    /**
     * @return the TTL in milliseconds, -1 for an invalid text, Long.MAX_VALUE when it overflows
     */
    public static long getTime(String ttl) {
        if (!isValidFormat(ttl)) {
            return -1;
        }
        long total = 0;
        Matcher pair = PAIR.matcher(ttl);
        try {
            while (pair.find()) {
                long unit = UNIT_MS[UNITS.indexOf(pair.group(2))];
                total = Math.addExact(total, Math.multiplyExact(Long.parseLong(pair.group(1)), unit));
            }
        } catch (ArithmeticException | NumberFormatException e) {
            return Long.MAX_VALUE;
        }
        return total;
    }
}
