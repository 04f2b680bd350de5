package com.ef.interactive.scriptlets;

import com.ef.EfUtils;
import com.ef.interactive.SessionFactory;
import com.ef.interactive.SessionWrapper;
import com.raldanor.common.strategy.scriptlet.ScriptletEnvironment;
import com.raldanor.repository.SpoolerDetails;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.transform.TransformerException;

/**
 * Scriptlet for cleaning up interactive sessions based on a cutoff date or an explicit session list.
 * This scriptlet sets a TTL on the spoolers of sessions last modified before a given date or
 * of the sessions named in a comma-separated list.
 */
public class DeleteSessions extends AbstractInteractiveScriptlet {

    /**
     * Applied when the "ttl" property is absent or blank; the string goes unchanged to the
     * spooler's setTTL.
     */
    private static final String DEFAULT_TTL = "1m";
    /**
     * Also quoted in the error message for a bad date, so changing it changes what callers are
     * told to send.
     */
    private static final String DATE_FORMAT = "dd-MM-yyyy";

    // EfUtils.SessionStatus states that can be safely cleaned
    private static final EfUtils.SessionStatus[] CLEANABLE_STATES = {
            EfUtils.SessionStatus.Error,
            EfUtils.SessionStatus.Failed,
            EfUtils.SessionStatus.Closed,
            EfUtils.SessionStatus.Closing
    };

    // Scriptlet properties
    private final String dateParam;
    private final String sessionListParam;
    private final String ttl;
    private final boolean force;

    // Helper class to store detailed result information
    private static class SessionResult {
        final String uri;
        final EfUtils.SessionStatus status;
        final String message;

        SessionResult(String uri, EfUtils.SessionStatus status, String message) {
            this.uri = uri;
            this.status = status;
            this.message = message;
        }
    }

    /**
     * Default public constructor for the scriptlet
     *
     * @param raldanor - an instance of RaldaNor
     */
    public DeleteSessions(ScriptletEnvironment raldanor) {
        super(raldanor);
        this.dateParam = getProperty("date");
        this.sessionListParam = getProperty("sessions");

        String ttlParam = getProperty("ttl");
        // A blank or whitespace-only value falls back to DEFAULT_TTL; a non-blank value is kept as
        // given, without trimming.
        this.ttl = (ttlParam != null && !ttlParam.trim().isEmpty()) ? ttlParam : DEFAULT_TTL;

        String forceParam = getProperty("force");
        // Only "true" or "yes", in any case, enable force; an absent or any other value means
        // false.
        this.force = "true".equalsIgnoreCase(forceParam) || "yes".equalsIgnoreCase(forceParam);
    }

    @Override
    public final String run() throws TransformerException, IOException {
        final ObjectMapper mapper = new ObjectMapper();
        final ObjectNode result = mapper.createObjectNode();

        try {
            // Check mutual exclusivity of parameters
            if (EfUtils.isVoid(dateParam) && EfUtils.isVoid(sessionListParam)) {
                result.put("error", "Missing required parameter");
                result.put("message", "Either 'date' or 'sessions' parameter must be provided");
                return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(result);
            }

            if (!EfUtils.isVoid(dateParam) && !EfUtils.isVoid(sessionListParam)) {
                result.put("error", "Invalid parameters");
                result.put("message", "Cannot use both 'date' and 'sessions' parameters together");
                return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(result);
            }


            List<SessionResult> succeeded = new ArrayList<>();
            List<SessionResult> skipped = new ArrayList<>();
            List<SessionResult> failed = new ArrayList<>();
            String mode;

            if (!EfUtils.isVoid(dateParam)) {
                Date cutoffDate = parseDate(dateParam);
                // A null here means parsing failed; parseDate has already logged it.
                if (cutoffDate == null) {
                    result.put("error", "Invalid date format");
                    result.put("message", String.format("Date must be in format: %s", DATE_FORMAT));
                    return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(result);
                }
                mode = "time-based";
                result.put("cutoffDate", dateParam);

                // Find and process sessions older than the date
                List<SessionWrapper> oldSessions = findSessionsOlderThan(cutoffDate);
                for (SessionWrapper session : oldSessions) {
                    processSession(session, succeeded, skipped, failed);
                }

            } else {
                // Session list mode
                mode = "session-list";
                // Queried once and reused for every name. A failure here reaches the outer catch
                // and fails the whole run, as in date mode.
                List<SpoolerDetails> sessionSpoolers = raldanor().queryAllInteractiveSessionsSpoolers();
                String[] sessionNames = sessionListParam.split(",");

                for (String sessionName : sessionNames) {
                    sessionName = sessionName.trim();
                    // Skips empty entries, as in "a,,b" or a trailing comma.
                    if (sessionName.isEmpty()) {
                        continue;
                    }

                    List<SessionWrapper> foundSessions = findSessionsByName(sessionSpoolers, sessionName);
                    if (foundSessions.isEmpty()) {
                        // An unknown name is reported under "uri" with no status.
                        failed.add(new SessionResult(sessionName, null, "Session not found"));
                    }
                    // One name can match several spoolers, and a name listed twice is processed
                    // twice.
                    for (SessionWrapper session : foundSessions) {
                        processSession(session, succeeded, skipped, failed);
                    }
                }
            }

            // Build detailed result
            result.put("mode", mode);
            result.put("force", force);
            result.put("ttl", ttl);
            result.set("succeeded", createSessionArray(mapper, succeeded));
            result.set("skipped", createSessionArray(mapper, skipped));
            result.set("failed", createSessionArray(mapper, failed));

            // Add overall status
            if (!failed.isEmpty()) {
                result.put("status", "completed_with_errors");
            } else if (succeeded.isEmpty()) {
                result.put("status", "no_sessions_cleaned");
            } else {
                result.put("status", "success");
            }

            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(result);

        } catch (Exception e) {
            result.put("error", "Cleanup failed");
            result.put("message", e.getMessage());
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(result);
        }
    }

    /**
     * Process a single session and add it to the appropriate result list
     */
    private void processSession(SessionWrapper session, List<SessionResult> succeeded,
                                List<SessionResult> skipped, List<SessionResult> failed) {
        try {
            EfUtils.SessionStatus status = session.getStatus();
            // Force skips the state check entirely, so sessions in any state get the TTL.
            boolean canCleanup = force || isCleanableState(status);

            if (!canCleanup) {
                skipped.add(new SessionResult(session.getUri(), status,
                    "Session status does not allow cleanup without force flag"));
                return;
            }

            // Attempt to set TTL
            if (updateSessionTTL(session)) {
                succeeded.add(new SessionResult(session.getUri(), status, "Successfully set TTL"));
            } else {
                failed.add(new SessionResult(session.getUri(), status, "Failed to set TTL"));
            }

        } catch (Exception e) {
            // Status is left null because getStatus itself may be what threw.
            failed.add(new SessionResult(session.getUri(), null,
                "Error: " + e.getMessage()));
        }
    }

    /**
     * Create a JSON array from a list of SessionResult objects
     */
    private ArrayNode createSessionArray(
            ObjectMapper mapper, List<SessionResult> results) {
        ArrayNode array = mapper.createArrayNode();
        for (SessionResult sr : results) {
            ObjectNode node = mapper.createObjectNode();
            node.put("uri", sr.uri);
            // A null status is left out of the node rather than written as null.
            if (sr.status != null) {
                node.put("status", sr.status.toString());
            }
            node.put("message", sr.message);
            array.add(node);
        }
        return array;
    }

    /**
     * Parse a date string in the format dd-MM-yyyy
     */
    private Date parseDate(String dateStr) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            // Non-lenient, so a day of 32 or a month of 13 is rejected rather than rolled into the
            // next month or year.
            sdf.setLenient(false);
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            getLog().error(String.format("Interactive Session Cleanup: Invalid date format (%s)", dateStr), e);
            return null;
        }
    }

    /**
     * Check if a session state is safe to clean up
     */
    private boolean isCleanableState(EfUtils.SessionStatus status) {
        for (EfUtils.SessionStatus cleanableStatus : CLEANABLE_STATES) {
            // Enum identity comparison; a null status never matches, so it is cleanable only with
            // force.
            if (cleanableStatus == status) {
                return true;
            }
        }
        return false;
    }

    /**
     * Find all sessions older than the specified date
     */
    private List<SessionWrapper> findSessionsOlderThan(Date cutoffDate) {
        List<SessionWrapper> oldSessions = new ArrayList<>();

        try {
            List<SpoolerDetails> sessionSpoolers = raldanor().queryAllInteractiveSessionsSpoolers();

            for (SpoolerDetails spooler : sessionSpoolers) {
                try {
                    // Compare the spooler modification time with the cutoff date
                    Date modificationTime = spooler.getModificationTime();
                    // Spoolers without a modification time are never selected, and before() is
                    // strict, so a time equal to the cutoff is excluded.
                    if (modificationTime != null && modificationTime.before(cutoffDate)) {
                        // A null wrap result drops the spooler silently, with no log entry.
                        SessionWrapper session = SessionFactory.wrap(raldanor(), spooler);
                        if (session != null) {
                            oldSessions.add(session);
                        }
                    }
                } catch (Exception e) {
                    // A failure here skips just this spooler; a failure of the whole query is
                    // rethrown and fails the whole run.
                    getLog().warn(String.format("Interactive Session Cleanup: Failed to load session (%s), skipping it", spooler.getName()), e);
                }
            }
        } catch (Exception e) {
            getLog().warn("Interactive Session Cleanup: Failed to query all interactive sessions spoolers", e);
            throw e;
        }

        return oldSessions;
    }

    /**
     * Find sessions whose spooler path ends with the given name
     */
    private List<SessionWrapper> findSessionsByName(List<SpoolerDetails> sessionSpoolers, String sessionName) {
        List<SessionWrapper> foundSessions = new ArrayList<>();

        for (SpoolerDetails spooler : sessionSpoolers) {
            String path = spooler.getPath();
            if (path != null) {
                File file = new File(path);
                // Matches only the last path component, exactly and case-sensitively.
                if (sessionName.equals(file.getName())) {
                    try {
                        SessionWrapper session = SessionFactory.wrap(raldanor(), spooler);
                        if (session != null) {
                            foundSessions.add(session);
                        }
                    } catch (Exception e) {
                        getLog().warn(String.format("Interactive Session Cleanup: Failed to load session (%s), skipping it", spooler.getName()), e);
                    }
                }
            }
        }

        return foundSessions;
    }

    /**
     * Attempt to set TTL for a session's spooler
     *
     * @param session The session wrapper containing the spooler to update
     * @return true if TTL was successfully set, false otherwise
     */
    private boolean updateSessionTTL(SessionWrapper session) {
        try {
            // The spooler is looked up again by the session URI, and setTTL's boolean result is
            // passed through as the outcome.
            return raldanor().getSpooler(session.getUri()).setTTL(ttl);
        } catch (NullPointerException e) {
            // A null spooler for the URI lands here and is logged as a retrieval failure.
            getLog().error(String.format("Interactive Session Cleanup: Unable to retrieve details of the spooler associated to the session %s", session.getUri()), e);
        } catch (Exception e) {
            getLog().error(String.format("Interactive Session Cleanup: Failed to set TTL for session %s", session.getUri()), e);
        }
        return false;
    }
}
