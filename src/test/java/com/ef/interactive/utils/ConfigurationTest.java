/*
 * Checks how the Configuration getters read server settings from the environment Properties of a
 * ScriptletEnvironment. The tests cover defaults when a setting is unset, parsed values when it is
 * set, and either a fallback or an exception when the text is bad. Each test builds a fresh
 * environment, so no setting leaks between tests.
 */
package com.ef.interactive.utils;

import com.raldanor.common.strategy.scriptlet.ScriptletEnvironment;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ConfigurationTest {

    /**
     * Settings come as alternating name and value pairs, and an odd count throws on the missing
     * value. Call properties and spoolers are empty because only settings are read.
     */
    private static ScriptletEnvironment environment(String... settings) {
        Properties environment = new Properties();
        for (int i = 0; i < settings.length; i += 2) {
            environment.setProperty(settings[i], settings[i + 1]);
        }
        return new ScriptletEnvironment(Map.of(), environment, List.of());
    }

    @Test
    void defaultsWhenUnset() {
        ScriptletEnvironment raldanor = environment();
        assertEquals(30, Configuration.getDefaultNewJobGracePeriod(raldanor));
        assertEquals("7d", Configuration.getDefaultFailedTTL(raldanor));
        assertEquals("4d", Configuration.getDefaultClosedTTL(raldanor));
        assertEquals("0", Configuration.getPasswordTtl(raldanor));
        // The default password TTL is "0", which comes out as zero milliseconds.
        assertEquals(0, Configuration.getPasswordTtlMs(raldanor));
        assertNull(Configuration.getSessionPreSubmitHook(raldanor));
        assertNull(Configuration.getSessionStartingHook(raldanor));
        assertNull(Configuration.getSessionClosingHook(raldanor));
        assertEquals("7d", Configuration.getDefaultUnknownTTL(raldanor));
        // The default "7d" is 7 × 86,400,000 = 604,800,000 ms, the same as one w unit in a TTL.
        assertEquals(7 * 86_400_000L, Configuration.getDefaultUnknownTTLMs(raldanor));
    }

    @Test
    void valuesWhenSet() {
        // Some names are literal strings instead of Configuration constants, so these texts are
        // the exact setting names the getters must read.
        ScriptletEnvironment raldanor = environment(
                "INTERACTIVE_DEFAULT_NEW_JOB_GRACE_PERIOD", "45",
                "INTERACTIVE_DEFAULT_FAILED_TTL", "2d",
                "INTERACTIVE_DEFAULT_CLOSED_TTL", "1d",
                Configuration.INTERACTIVE_SESSION_PASSWORD_TTL, "1h30m",
                Configuration.INTERACTIVE_SESSION_PRE_SUBMIT_HOOK, "pre",
                Configuration.INTERACTIVE_SESSION_STARTING_HOOK, "start",
                Configuration.INTERACTIVE_SESSION_CLOSING_HOOK, "close",
                Configuration.INTERACTIVE_DEFAULT_UNKNOWN_TTL, "1w2d");
        assertEquals(45, Configuration.getDefaultNewJobGracePeriod(raldanor));
        assertEquals("2d", Configuration.getDefaultFailedTTL(raldanor));
        assertEquals("1d", Configuration.getDefaultClosedTTL(raldanor));
        // "1h30m" is 3,600,000 + 30 × 60,000 = 5,400,000 ms.
        assertEquals(5_400_000L, Configuration.getPasswordTtlMs(raldanor));
        assertEquals("pre", Configuration.getSessionPreSubmitHook(raldanor));
        assertEquals("start", Configuration.getSessionStartingHook(raldanor));
        assertEquals("close", Configuration.getSessionClosingHook(raldanor));
        // "1w2d" is 604,800,000 + 2 × 86,400,000 = 777,600,000 ms, which is nine days.
        assertEquals(9 * 86_400_000L, Configuration.getDefaultUnknownTTLMs(raldanor));
    }

    @Test
    void invalidValues() {
        // A non-numeric grace period is expected to propagate NumberFormatException instead of
        // falling back to 30.
        assertThrows(NumberFormatException.class, () -> Configuration.getDefaultNewJobGracePeriod(
                environment("INTERACTIVE_DEFAULT_NEW_JOB_GRACE_PERIOD", "soon")));
        // "forever" fails the TTL format, and the TTL getters are expected to fall back instead of
        // throwing: the unknown TTL to "7d" and the password TTL to 0 ms.
        ScriptletEnvironment raldanor = environment(
                Configuration.INTERACTIVE_DEFAULT_UNKNOWN_TTL, "forever",
                Configuration.INTERACTIVE_SESSION_PASSWORD_TTL, "forever");
        assertEquals("7d", Configuration.getDefaultUnknownTTL(raldanor));
        assertEquals(0, Configuration.getPasswordTtlMs(raldanor));
    }
}
