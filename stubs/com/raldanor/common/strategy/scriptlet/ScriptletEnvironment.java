// Stand-in of the host server's scriptlet environment: the host can't be had here.
package com.raldanor.common.strategy.scriptlet;

import com.raldanor.repository.SpoolerDetails;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * What the host hands a scriptlet, the properties of its call, the server settings,
 * logs and the interactive session spoolers.
 */
public class ScriptletEnvironment {

    private final Map<String, String> properties;
    private final Properties environment;
    private final List<SpoolerDetails> spoolers;

    public ScriptletEnvironment(Map<String, String> properties, Properties environment,
                                List<SpoolerDetails> spoolers) {
        this.properties = properties;
        this.environment = environment;
        this.spoolers = spoolers;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public Properties getEnvironment() {
        return environment;
    }

    public Log getLog(String name) {
        return LogFactory.getLog(name);
    }

    public List<SpoolerDetails> queryAllInteractiveSessionsSpoolers() {
        return spoolers;
    }

    /**
     * @return the spooler with that path, or null if there is none
     */
    public SpoolerDetails getSpooler(String uri) {
        return spoolers.stream().filter(s -> uri.equals(s.getPath())).findFirst().orElse(null);
    }
}
