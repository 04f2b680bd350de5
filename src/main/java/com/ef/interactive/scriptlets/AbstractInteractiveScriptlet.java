package com.ef.interactive.scriptlets;

import com.raldanor.common.strategy.scriptlet.ScriptletEnvironment;
import org.apache.commons.logging.Log;

import java.io.IOException;

import javax.xml.transform.TransformerException;

/**
 * Base of the interactive session scriptlets.
 */
public abstract class AbstractInteractiveScriptlet {

    private final ScriptletEnvironment raldanor;

    /**
     * @param raldanor - an instance of RaldaNor
     */
    protected AbstractInteractiveScriptlet(ScriptletEnvironment raldanor) {
        this.raldanor = raldanor;
    }

    protected ScriptletEnvironment raldanor() {
        return raldanor;
    }

    /**
     * @param name the name of a property of the scriptlet's call
     * @return its value, or null if it is not set
     */
    protected String getProperty(String name) {
        return raldanor.getProperty(name);
    }

    protected Log getLog() {
        return raldanor.getLog(getClass().getName());
    }

    /**
     * @return the result of the scriptlet
     */
    public abstract String run() throws TransformerException, IOException;
}
