// Stand-in for the Bukkit API: a plugin, loaded from a jar with its plugin.yml. Its data folder is
// plugins/NAME under the working directory.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private URLClassLoader loader;
    private File dataFolder;
    private final Map<String, Command> commands = new HashMap<>();
    private FileConfiguration config;

    /** Reads plugin.yml from the jar or classes folder, then makes its main class. */
    @SuppressWarnings("unchecked")
    public static JavaPlugin load(File jar) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, JavaPlugin.class.getClassLoader());
        Map<String, Object> description;
        try (Reader reader = open(loader, "plugin.yml")) {
            description = new Yaml().load(reader);
        }
        // Unlike Bukkit, this does not require plugin.yml to give a version.
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.loader = loader;
        // The jar's location is ignored, whereas Bukkit puts the data folder in the folder holding
        // the jar.
        plugin.dataFolder = new File("plugins", (String) description.get("name"));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((name, settings) -> {
            Command command = new Command();
            plugin.commands.put(name, command);
            if (settings != null && settings.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> plugin.commands.put(alias.toString(), command));
            }
        });
        return plugin;
    }

    private static URL resource(URLClassLoader loader, String name) {
        URL url = loader.findResource(name);
        if (url == null) {
            throw new IllegalArgumentException("The plugin jar holds no " + name);
        }
        return url;
    }

    private static Reader open(URLClassLoader loader, String name) throws IOException {
        return new InputStreamReader(resource(loader, name).openStream(), StandardCharsets.UTF_8);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    /** The command that plugin.yml declares under this name or alias, else null. */
    public Command getCommand(String name) {
        // Names match exactly here, whereas Bukkit lowercases the name and also accepts the form
        // with the plugin name as prefix.
        return commands.get(name);
    }

    /** The data folder's config.yml, with the jar's config.yml, where it ships one, as defaults. */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            if (loader.findResource("config.yml") != null) {
                try (Reader reader = open(loader, "config.yml")) {
                    config.setDefaults(YamlConfiguration.loadConfiguration(reader));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    /** Copies a file of the jar into the data folder; an existing one is kept unless replace. */
    public void saveResource(String name, boolean replace) {
        URL url = resource(loader, name);
        File target = new File(dataFolder, name);
        // An existing file is kept silently here, whereas Bukkit also logs a warning.
        if (target.exists() && !replace) {
            return;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = url.openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
