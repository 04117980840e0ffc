/*
 * Writes starter settings at enable. config.yml gets a default chat prefix and groups.yml gets a
 * group named default, and copyDefaults makes each save keep existing values and add only the keys
 * that are absent.
 */
package at.elterex.permissionsystem;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileManager {
    private PermissionSystem main;

    public FileManager(PermissionSystem main) {
        this.main = main;
    }

    private File getGroupFile() {
        return new File("plugins//PermissionSystem//groups.yml");
    }

    private FileConfiguration getGroupConfig() {
        return YamlConfiguration.loadConfiguration(getGroupFile());
    }

    public void createDefaultConfig() {
        main.getConfig().options().copyDefaults(true);
        main.getConfig().addDefault("config.prefix", "&8[&6PERMS&8] ");
        main.saveDefaultConfig();
        try {
            main.getConfig().save(new File("plugins//PermissionSystem", "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Seeding config.groups.default creates the config.groups section that existsGroup reads
        // in GroupManager and PermCMD, and the group that onJoin assigns to new players.
        FileConfiguration config = getGroupConfig();
        config.options().copyDefaults(true);
        config.addDefault("config.groups.default.name","default");

        try {
            config.save(getGroupFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
