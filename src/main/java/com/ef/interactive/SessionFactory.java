package com.ef.interactive;

import com.raldanor.common.strategy.scriptlet.ScriptletEnvironment;
import com.raldanor.repository.SpoolerDetails;

/**
 * Creates the session wrappers of interactive session spoolers.
 */
public final class SessionFactory {

    // Private constructor to prevent instantiation
    private SessionFactory() {}

    /**
     * @param raldanor ScriptletEnvironment instance
     * @param spooler  the spooler of the session
     * @return the session held by the spooler
     */
    public static SessionWrapper wrap(ScriptletEnvironment raldanor, SpoolerDetails spooler) {
        return new SessionWrapper(spooler);
    }
}
