package com.ef;

/**
 * Common helpers and types shared by the interactive session code.
 */
public final class EfUtils {

    /**
     * States of an interactive session, as recorded on its spooler.
     */
    public enum SessionStatus {
        Starting,
        Running,
        Closing,
        Closed,
        Failed,
        Error
    }

    // Private constructor to prevent instantiation
    private EfUtils() {}

    /**
     * @param value the text to check
     * @return true if the text is null or empty
     */
    public static boolean isVoid(String value) {
        return value == null || value.isEmpty();
    }
}
