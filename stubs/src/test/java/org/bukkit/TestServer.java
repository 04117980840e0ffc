package org.bukkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** For the plugins' tests: the stand-in server with the module's own plugin, on an empty plugins folder. */
public class TestServer {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Server server = new Server(new PrintStream(output, true, StandardCharsets.UTF_8));

    public TestServer() throws Exception {
        if (Files.exists(Path.of("plugins"))) {
            try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        server.enable(new File("target/classes"));
    }

    /** Types the lines and returns what the server printed. */
    public String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** A file of the plugin's data folder. */
    public static String read(String name) throws IOException {
        return Files.readString(Path.of("plugins", "PermissionSystem", name));
    }
}
