// Stand-in for the Bukkit API of a Minecraft 1.8 server, written from the plugin's calls; not the real Bukkit.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/** The name, main class, version and command names read from a plugin.yml. */
public class PluginDescriptionFile {

    private final String name;
    private final String main;
    private final String version;
    private final Set<String> commands;

    public PluginDescriptionFile(InputStream stream) {
        Map<?, ?> yaml = new Yaml().load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        // A missing key gives the text "null" here, where Bukkit throws
        // InvalidDescriptionException.
        name = String.valueOf(yaml.get("name"));
        main = String.valueOf(yaml.get("main"));
        version = String.valueOf(yaml.get("version"));
        Map<String, ?> declared = (Map<String, ?>) yaml.get("commands");
        commands = declared == null ? Collections.<String>emptySet() : declared.keySet();
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public Set<String> getCommands() {
        return commands;
    }
}
