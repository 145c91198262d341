package top.lorderio.BelowNameDisplay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.bukkit.craftbukkit.v1_8_R3.CraftServer;

/**
 * Starts the stand-in server of stubs/, which enables the plugin from plugin.yml, and returns what
 * it prints for console lines.
 */
final class StandInServer {

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final CraftServer server;
    final File dataFolder;

    /** Each pair of edits replaces a text of the packed config.yml before the plugin starts. */
    StandInServer(File pluginsFolder, String... configEdits) throws Exception {
        dataFolder = new File(pluginsFolder, "BelowNameDisplay");
        // With no edits no config is written, so the plugin saves its own.
        if (configEdits.length > 0) {
            String config;
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                // The \A delimiter makes the whole file one token.
                config = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            // Edits come in pairs of a text to find and its replacement; an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < configEdits.length; i += 2) {
                config = config.replace(configEdits[i], configEdits[i + 1]);
            }
            dataFolder.mkdirs();
            Files.write(new File(dataFolder, "config.yml").toPath(), config.getBytes(StandardCharsets.UTF_8));
        }
        // The server prints in UTF-8 so run() can decode the Chinese messages and the heart.
        server = new CraftServer(pluginsFolder, new PrintStream(output, true, "UTF-8"));
    }

    /** Runs the console lines and returns what was printed since the last call. */
    String run(String... lines) {
        for (String line : lines) {
            server.console(line);
        }
        String printed = new String(output.toByteArray(), StandardCharsets.UTF_8);
        // Cleared so each call returns only what is new.
        output.reset();
        return printed;
    }
}
