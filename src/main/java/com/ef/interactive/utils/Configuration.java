package com.ef.interactive.utils;

import com.raldanor.common.strategy.scriptlet.ScriptletEnvironment;
import com.raldanor.common.utils.TTL;

/**
 * Configuration constants and utility methods for interactive sessions.
 * Centralizes all environment property access.
 */
public final class Configuration {

    // Configuration property keys
    public static final String INTERACTIVE_SESSION_PASSWORD_TTL = "INTERACTIVE_SESSION_PASSWORD_TTL";
    public static final String INTERACTIVE_SESSION_PRE_SUBMIT_HOOK = "INTERACTIVE_SESSION_PRE_SUBMIT_HOOK";
    public static final String INTERACTIVE_SESSION_STARTING_HOOK = "INTERACTIVE_SESSION_STARTING_HOOK";
    public static final String INTERACTIVE_SESSION_CLOSING_HOOK = "INTERACTIVE_SESSION_CLOSING_HOOK";
    public static final String INTERACTIVE_DEFAULT_UNKNOWN_TTL = "INTERACTIVE_DEFAULT_UNKNOWN_TTL";

    // Private constructor to prevent instantiation
    private Configuration() {}

    /**
     * Gets the default grace period for new jobs.
     *
     * @param raldanor ScriptletEnvironment instance
     * @return Grace period (defaults to 30)
     */
    public static int getDefaultNewJobGracePeriod(ScriptletEnvironment raldanor) {
        // A non-numeric property value makes Integer.parseInt throw NumberFormatException to the
        // caller; there is no fallback to 30.
        return Integer.parseInt(raldanor.getEnvironment().getProperty("INTERACTIVE_DEFAULT_NEW_JOB_GRACE_PERIOD", "30"));
    }

    /**
     * Gets the default TTL for failed jobs.
     *
     * @param raldanor ScriptletEnvironment instance
     * @return TTL string (defaults to '7d')
     */
    public static String getDefaultFailedTTL(ScriptletEnvironment raldanor) {
        // Returned without format validation, unlike getDefaultUnknownTTL.
        return raldanor.getEnvironment().getProperty("INTERACTIVE_DEFAULT_FAILED_TTL", "7d");
    }

    /**
     * Gets the default TTL for closed jobs.
     *
     * @param raldanor ScriptletEnvironment instance
     * @return TTL string (defaults to '4d')
     */
    public static String getDefaultClosedTTL(ScriptletEnvironment raldanor) {
        return raldanor.getEnvironment().getProperty("INTERACTIVE_DEFAULT_CLOSED_TTL", "4d");
    }

    /**
     * Gets the password TTL. Default is 0.
     *
     * @param raldanor ScriptletEnvironment instance
     * @return TTL string
     */
    public static String getPasswordTtl(ScriptletEnvironment raldanor) {
        // The "0" default makes getPasswordTtlMs return 0 unless the property is set.
        return raldanor.getEnvironment().getProperty(INTERACTIVE_SESSION_PASSWORD_TTL, "0");
    }

    /**
     * Gets the password TTL in milliseconds.
     *
     * @param raldanor ScriptletEnvironment instance
     * @return TTL in milliseconds or 0 if cannot be determined.
     */
    public static long getPasswordTtlMs(ScriptletEnvironment raldanor) {
        long lTTL = TTL.getTime(getPasswordTtl(raldanor));
        // Only strictly positive results other than Long.MAX_VALUE are kept; zero, negative and
        // Long.MAX_VALUE all become 0, so 0 is the single "not determinable" value.
        return lTTL > 0 && lTTL != Long.MAX_VALUE ? lTTL : 0;
    }

    /**
     * Gets the configured session pre-submit hook.
     *
     * @param raldanor ScriptletEnvironment instance
     * @return Hook or null if not configured
     */
    public static String getSessionPreSubmitHook(ScriptletEnvironment raldanor) {
        // No default, so callers must handle null.
        return raldanor.getEnvironment().getProperty(INTERACTIVE_SESSION_PRE_SUBMIT_HOOK);
    }

    /**
     * Gets the configured session starting hook.
     *
     * @param raldanor ScriptletEnvironment instance
     * @return Hook or null if not configured
     */
    public static String getSessionStartingHook(ScriptletEnvironment raldanor) {
        return raldanor.getEnvironment().getProperty(INTERACTIVE_SESSION_STARTING_HOOK);
    }

    /**
     * Gets the configured session closing hook.
     *
     * @param raldanor ScriptletEnvironment instance
     * @return Hook or null if not configured
     */
    public static String getSessionClosingHook(ScriptletEnvironment raldanor) {
        return raldanor.getEnvironment().getProperty(INTERACTIVE_SESSION_CLOSING_HOOK);
    }

    /**
     * Gets the default TTL for sessions in an unknown state.
     *
     * @param raldanor ScriptletEnvironment instance
     * @return TTL string
     * @see com.raldanor.common.utils.TTL#getTime(String)
     */
    public static String getDefaultUnknownTTL(ScriptletEnvironment raldanor) {
        // Used both when the property is unset and when its format is invalid.
        final String defaultTTL = "7d";
        String ttlValue = raldanor.getEnvironment().getProperty(INTERACTIVE_DEFAULT_UNKNOWN_TTL);

        // The unset case falls back silently, while an invalid value also logs a warning.
        if (ttlValue == null) {
            // If the property is not set, return the default value
            return defaultTTL;
        }

        if (!TTL.isValidFormat(ttlValue)) {
            // If the format is not valid, return the default value
            raldanor.getLog(Configuration.class.getName()).warn(String.format("Invalid TTL format for %s: '%s'. Expected format: combinations of number+unit (e.g., '7d', '1w2d3h'), Using default value '%s'.",
                INTERACTIVE_DEFAULT_UNKNOWN_TTL, ttlValue, defaultTTL));
            return defaultTTL;
        }

        return ttlValue;
    }

    /**
     * Gets the default TTL for sessions in an unknown state in milliseconds.
     *
     * @param raldanor ScriptletEnvironment instance
     * @return TTL in milliseconds or 0 if cannot be determined
     */
    public static long getDefaultUnknownTTLMs(ScriptletEnvironment raldanor) {
        // Same clamping as getPasswordTtlMs, applied after the fallback to "7d".
        long lTTL = TTL.getTime(getDefaultUnknownTTL(raldanor));
        return lTTL > 0 && lTTL != Long.MAX_VALUE ? lTTL : 0;
    }
}
