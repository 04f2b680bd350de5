// Stand-in of the host server starting a scriptlet: the host can't be had here.
package com.raldanor.common.strategy.scriptlet;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.raldanor.repository.SpoolerDetails;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a scriptlet as the host would.
 * Arguments: {@code <scriptlet class> <spoolers.json> [name=value ...]}; the JVM's system
 * properties are the server settings.
 */
public final class ScriptletRunner {

    private ScriptletRunner() {}

    public static void main(String[] args) throws Exception {
        List<SpoolerDetails> spoolers = new ArrayList<>();
        for (JsonNode spooler : new ObjectMapper().readTree(new File(args[1]))) {
            JsonNode time = spooler.get("modificationTime");
            spoolers.add(new SpoolerDetails(spooler.path("name").asText(), spooler.path("path").asText(),
                    time == null ? null : Date.from(Instant.parse(time.asText())),
                    spooler.path("status").asText()));
        }
        Map<String, String> properties = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            properties.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        ScriptletEnvironment raldanor = new ScriptletEnvironment(properties, System.getProperties(), spoolers);
        Object scriptlet = Class.forName(args[0]).getConstructor(ScriptletEnvironment.class).newInstance(raldanor);
        System.out.println(scriptlet.getClass().getMethod("run").invoke(scriptlet));
    }
}
