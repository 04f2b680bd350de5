// Stand-in of the host server's spooler details: the host can't be had here.
package com.raldanor.repository;

import com.raldanor.common.utils.TTL;

import java.util.Date;

/**
 * A spooler of the host server, with the status text of its session and its TTL.
 */
public class SpoolerDetails {

    private final String name;
    private final String path;
    private final Date modificationTime;
    private final String status;
    private String ttl;

    public SpoolerDetails(String name, String path, Date modificationTime, String status) {
        this.name = name;
        this.path = path;
        this.modificationTime = modificationTime;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Date getModificationTime() {
        return modificationTime;
    }

    public String getStatus() {
        return status;
    }

    public String getTTL() {
        return ttl;
    }

    /**
     * @return false, leaving the TTL unchanged, when the text is not a valid TTL
     */
    public boolean setTTL(String ttl) {
        if (!TTL.isValidFormat(ttl)) {
            return false;
        }
        this.ttl = ttl;
        return true;
    }
}
