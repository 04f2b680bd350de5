package com.ef.interactive;

import com.ef.EfUtils;
import com.raldanor.repository.SpoolerDetails;

/**
 * An interactive session, seen through its spooler.
 */
public class SessionWrapper {

    private final SpoolerDetails spooler;

    SessionWrapper(SpoolerDetails spooler) {
        this.spooler = spooler;
    }

    /**
     * @return the URI of the session, the path of its spooler
     */
    public String getUri() {
        return spooler.getPath();
    }

    /**
     * @return the status recorded on the spooler; an unknown status text throws
     */
    public EfUtils.SessionStatus getStatus() {
        return EfUtils.SessionStatus.valueOf(spooler.getStatus());
    }
}
