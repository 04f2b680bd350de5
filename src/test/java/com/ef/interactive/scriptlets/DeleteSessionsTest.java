/*
 * Runs the DeleteSessions scriptlet end to end against spoolers built in memory. Each test passes
 * call properties and spoolers to a ScriptletEnvironment, runs the scriptlet and parses its text
 * result as JSON with Jackson. The assertions check the mode, the succeeded, skipped and failed
 * lists, the overall status, and the TTL left on each SpoolerDetails, because a TTL set on the
 * spooler is how a cleaned session shows up. Spoolers are mutable through setTTL, so a list reused
 * across two runs carries TTLs set by the first run into the second.
 */
package com.ef.interactive.scriptlets;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.raldanor.common.strategy.scriptlet.ScriptletEnvironment;
import com.raldanor.repository.SpoolerDetails;
import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DeleteSessionsTest {

    /**
     * The name gets a "session-" prefix, but the path does not. A null time gives a spooler with
     * no modification time; any other text must be an ISO-8601 instant such as one ending in Z.
     */
    private static SpoolerDetails spooler(String name, String time, String status) {
        return new SpoolerDetails("session-" + name, "/spoolers/interactive/" + name,
                time == null ? null : Date.from(Instant.parse(time)), status);
    }

    /**
     * The server settings are an empty Properties, so only call properties steer the run. If the
     * scriptlet returns text that is not JSON, readTree throws and the test fails.
     */
    private static JsonNode run(List<SpoolerDetails> spoolers, Map<String, String> properties) throws Exception {
        ScriptletEnvironment raldanor = new ScriptletEnvironment(properties, new Properties(), spoolers);
        return new ObjectMapper().readTree(new DeleteSessions(raldanor).run());
    }

    /**
     * Joins the uri field of each array element with spaces, keeping the array order; an empty
     * array gives an empty string.
     */
    private static String uris(JsonNode list) {
        StringBuilder uris = new StringBuilder();
        list.forEach(node -> uris.append(node.get("uri").asText()).append(' '));
        return uris.toString().trim();
    }

    @Test
    void dateModeCleansOlderSessionsInCleanableStates() throws Exception {
        // The cutoff is the start of 01-12-2026 in the default time zone.
        String cutoff = new SimpleDateFormat("dd-MM-yyyy").parse("01-12-2026").toInstant().toString();
        SpoolerDetails closed = spooler("closed", "2026-11-02T10:00:00Z", "Closed");
        SpoolerDetails failed = spooler("failed", "2026-10-15T08:30:00Z", "Failed");
        // This spooler sits exactly on the cutoff instant and is expected to appear in no list and
        // keep a null TTL, so the cutoff is exclusive.
        SpoolerDetails atCutoff = spooler("at-cutoff", cutoff, "Closed");
        // The running spooler is expected to be skipped with its status. The newer and untimed
        // spoolers are expected in no list at all.
        List<SpoolerDetails> spoolers = List.of(closed, failed, atCutoff,
                spooler("running", "2026-11-20T14:00:00Z", "Running"),
                spooler("newer", "2026-12-10T09:00:00Z", "Closed"),
                spooler("untimed", null, "Closed"));

        JsonNode result = run(spoolers, Map.of("date", "01-12-2026"));
        assertEquals("time-based", result.get("mode").asText());
        assertEquals("/spoolers/interactive/closed /spoolers/interactive/failed", uris(result.get("succeeded")));
        assertEquals("/spoolers/interactive/running", uris(result.get("skipped")));
        assertEquals("Running", result.get("skipped").get(0).get("status").asText());
        assertEquals(0, result.get("failed").size());
        assertEquals("success", result.get("status").asText());
        // With no ttl property, cleaned spoolers are expected to get the TTL "1m".
        assertEquals("1m", closed.getTTL());
        assertEquals("1m", failed.getTTL());
        assertNull(atCutoff.getTTL());

        // An earlier cutoff leaves no spooler older than it, so nothing is cleaned.
        assertEquals("no_sessions_cleaned", run(spoolers, Map.of("date", "01-01-2026")).get("status").asText());

        // The spooler query throws here, and the result is expected to be an error object carrying
        // the exception's message rather than the exception escaping run.
        ScriptletEnvironment unavailable = new ScriptletEnvironment(Map.of("date", "01-12-2026"), new Properties(), spoolers) {
            @Override
            public List<SpoolerDetails> queryAllInteractiveSessionsSpoolers() {
                throw new IllegalStateException("backend unavailable");
            }
        };
        JsonNode queryFailed = new ObjectMapper().readTree(new DeleteSessions(unavailable).run());
        assertEquals("Cleanup failed", queryFailed.get("error").asText());
        assertEquals("backend unavailable", queryFailed.get("message").asText());
    }

    @Test
    void listModeCleansNamedSessionsAndFailsUnknownOnes() throws Exception {
        SpoolerDetails alpha = spooler("alpha", "2026-11-02T10:00:00Z", "Error");
        // The empty entry between the commas is expected to be ignored and the space before ghost
        // trimmed, since only one failure is reported and its uri is exactly "ghost". The unnamed
        // beta is left alone.
        JsonNode result = run(List.of(alpha, spooler("beta", "2026-11-02T10:00:00Z", "Closed")),
                Map.of("sessions", "alpha,, ghost"));

        assertEquals("session-list", result.get("mode").asText());
        assertEquals("/spoolers/interactive/alpha", uris(result.get("succeeded")));
        assertEquals("1m", alpha.getTTL());
        JsonNode ghost = result.get("failed").get(0);
        assertEquals(1, result.get("failed").size());
        assertEquals("ghost", ghost.get("uri").asText());
        assertEquals("Session not found", ghost.get("message").asText());
        // A session that is not found has no spooler to read a status from, so its failure has no
        // status field.
        assertFalse(ghost.has("status"));
        assertEquals("completed_with_errors", result.get("status").asText());
    }

    @Test
    void optionsForceAndTtlAndTheirFailures() throws Exception {
        SpoolerDetails running = spooler("running", "2026-11-02T10:00:00Z", "Running");
        // A force of "yes" is expected to count as true, which lets the Running session be
        // cleaned. The ttl "2h" replaces the "1m" value.
        JsonNode forced = run(List.of(running, spooler("broken", "2026-11-02T10:00:00Z", "Lost")),
                Map.of("sessions", "running,broken", "force", "yes", "ttl", "2h"));
        assertTrue(forced.get("force").asBoolean());
        assertEquals("/spoolers/interactive/running", uris(forced.get("succeeded")));
        assertEquals("2h", running.getTTL());
        // "Lost" matches no SessionStatus constant, so this failure carries only a message
        // starting "Error: " and no status.
        JsonNode broken = forced.get("failed").get(0);
        assertTrue(broken.get("message").asText().startsWith("Error: "));
        assertFalse(broken.has("status"));

        SpoolerDetails closed = spooler("closed", "2026-11-02T10:00:00Z", "Closed");
        // "2x" does not match the TTL format, whose units are s, m, h, d and w. setTTL therefore
        // returns false and leaves the TTL null, and the failure reports the Closed status.
        JsonNode refused = run(List.of(closed), Map.of("sessions", "closed", "ttl", "2x"));
        assertEquals("Failed to set TTL", refused.get("failed").get(0).get("message").asText());
        assertEquals("Closed", refused.get("failed").get(0).get("status").asText());
        assertNull(closed.getTTL());
    }

    @Test
    void parameterErrors() throws Exception {
        List<SpoolerDetails> spoolers = List.of(spooler("alpha", "2026-11-02T10:00:00Z", "Closed"));
        // Neither date nor sessions gives one error, and both together give another, so exactly
        // one of the two must be set.
        assertEquals("Missing required parameter", run(spoolers, Map.of()).get("error").asText());
        assertEquals("Invalid parameters",
                run(spoolers, Map.of("date", "01-12-2026", "sessions", "alpha")).get("error").asText());
        // A 32nd day is expected to be rejected rather than rolled into the next month.
        JsonNode badDate = run(spoolers, Map.of("date", "32-01-2026"));
        assertEquals("Invalid date format", badDate.get("error").asText());
        assertEquals("Date must be in format: dd-MM-yyyy", badDate.get("message").asText());
        // Each parameter error leaves every spooler untouched.
        assertNull(spoolers.get(0).getTTL());
    }
}
