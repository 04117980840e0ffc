/*
 * Stores group definitions in groups.yml under config.groups.<lowercased name>, with keys name,
 * prefix, color and sortId and a permissions list, and reads each player's group from a per-player
 * YAML file named by UUID. The group file is not cached: each getter reads it from disk again, and
 * each setter loads it, changes one key and saves the whole file. Changes made elsewhere are
 * therefore seen on the next call. Adding a permission rebuilds the permissions of every online
 * player through PermissionManager. Removing one strips it only from the online members of that
 * group. Save failures are printed and not rethrown.
 */
package me.welsavan.permissionsystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class GroupManager {

    private PermissionSystem permissionSystem;
    private PermissionManager permissionManager;

    /**
     * Seeds and saves groups.yml before anything else reads it; permissionManager keeps whatever
     * permissionSystem returns at this moment.
     */
    public GroupManager(PermissionSystem permissionSystem) {
        File file = new File("plugins//PermissionSystem//groups.yml");
        YamlConfiguration yamlConfiguration = YamlConfiguration.loadConfiguration(file);
        // The default group's keys are written only where they are missing, so a prefix, color or
        // sortId set with the commands outlives a restart.
        yamlConfiguration.options().copyDefaults(true);
        yamlConfiguration.addDefault("config.groups.default.name", "default");
        yamlConfiguration.addDefault("config.groups.default.prefix", "&7Spieler | ");
        yamlConfiguration.addDefault("config.groups.default.color", "7");
        yamlConfiguration.addDefault("config.groups.default.sortId", 100);
        saveConfigFile(yamlConfiguration, file);
        this.permissionSystem = permissionSystem;
        this.permissionManager = permissionSystem.getPermissionManager();
    }


    /**
     * The file may not exist yet, in which case loadConfiguration gives an empty configuration,
     * and reading userdata.group then returns null.
     */
    public File getUserFile(Player player) {
        String uuid = player.getUniqueId().toString();
        return new File("plugins//PermissionSystem//"+uuid+".yml");
    }

    public FileConfiguration getUserConfig(Player player) {
        return YamlConfiguration.loadConfiguration(getUserFile(player));
    }


    private File getGroupFile() {
        return new File("plugins//PermissionSystem//groups.yml");
    }

    /**
     * Each call returns a fresh copy read from disk, so a caller must save that same object for
     * its changes to stick, as the setters do.
     */
    public FileConfiguration getGroupConfig() {
        return YamlConfiguration.loadConfiguration(getGroupFile());
    }

    public void createNewGroup(String name) {
        FileConfiguration groupConfig = getGroupConfig();
        File groupFile = getGroupFile();
        // Both the key and the stored name are lowercased, so "Admin" and "admin" are the same
        // group. A new group gets prefix "&7", the bare color code "7" and sortId 100.
        groupConfig.set("config.groups."+name.toLowerCase()+".name", name.toLowerCase());
        groupConfig.set("config.groups."+name.toLowerCase()+".prefix", "&7");
        groupConfig.set("config.groups."+name.toLowerCase()+".color", "7");
        groupConfig.set("config.groups."+name.toLowerCase()+".sortId", 100);
        // For a group that already exists, this overwrites these four keys but leaves its
        // permissions list as it was.
        saveConfigFile(groupConfig, groupFile);
    }

    /**
     * Copies the stored list and appends the node without checking for duplicates, so adding "a.b"
     * twice stores it twice. A missing group or list starts from empty, and the set creates the
     * key.
     */
    public void addPermissionToGroup(String permission, String group) {
        FileConfiguration groupConfig = getGroupConfig();
        List<String> permissions = new ArrayList<>();
        if (groupConfig.getStringList("config.groups."+group.toLowerCase()+".permissions") != null) {
            for (String perm : groupConfig.getStringList("config.groups."+group.toLowerCase()+".permissions")) {
                permissions.add(perm);
            }
        }
        permissions.add(permission);
        groupConfig.set("config.groups."+group.toLowerCase()+".permissions", permissions);
        saveConfigFile(groupConfig, getGroupFile());
        // Runs after the save so that the rebuild reads the new list; it covers all online
        // players, not only the group's members.
        updatePermissionForAll();
    }

    public void removePermissionFromGroup(String permission, String group) {
        FileConfiguration groupConfig = getGroupConfig();
        File groupFile = getGroupFile();
        List<String> permissions = groupConfig.getStringList("config.groups."+group.toLowerCase()+".permissions");
        // List.remove drops only the first equal entry, so a node stored twice is still listed
        // once afterwards.
        permissions.remove(permission);
        groupConfig.set("config.groups."+group.toLowerCase()+".permissions", permissions);
        saveConfigFile(groupConfig, groupFile);
        // Only online players whose stored group equals this one, ignoring case, lose the node at
        // once.
        for (Player player : Bukkit.getOnlinePlayers()) {
            FileConfiguration userdata = getUserConfig(player);
            if (userdata.getString("userdata.group").toLowerCase().equals(group.toLowerCase())) {
                permissionManager.removePermission(player, permission);
            }
        }
    }

    public void setPrefix(String group, String prefix) {
        FileConfiguration groupConfig = getGroupConfig();
        File groupFile = getGroupFile();
        groupConfig.set("config.groups."+group.toLowerCase()+".prefix", prefix);
        saveConfigFile(groupConfig, groupFile);
    }

    public void setSortId(String group, int sortId) {
        FileConfiguration groupConfig = getGroupConfig();
        File groupFile = getGroupFile();
        groupConfig.set("config.groups."+group.toLowerCase()+".sortId", sortId);
        saveConfigFile(groupConfig, groupFile);
    }

    public String getPrefix(String group) {
        return getGroupConfig().getString("config.groups."+group.toLowerCase()+".prefix");
    }

    public void setColor(String group, String color) {
        FileConfiguration groupConfig = getGroupConfig();
        File groupFile = getGroupFile();
        groupConfig.set("config.groups."+group.toLowerCase()+".color", color);
        saveConfigFile(groupConfig, groupFile);
    }

    public String getColor(String group) {
        return getGroupConfig().getString("config.groups."+group.toLowerCase()+".color");
    }

    /**
     * A missing group or sortId yields 0, the default of getInt.
     */
    public int getSortId(String group) {
        return getGroupConfig().getInt("config.groups."+group.toLowerCase()+".sortId");
    }

    /**
     * Nulling the whole section removes the group together with its permissions; player files that
     * name it are left unchanged.
     */
    public void deleteGroup(String group) {
        FileConfiguration groupConfig = getGroupConfig();
        groupConfig.set("config.groups."+group.toLowerCase(), null);
        saveConfigFile(groupConfig, getGroupFile());
    }

    /**
     * Only the group name is lowercased; the node must match exactly, including case.
     */
    public boolean containsPermission(String group, String permission) {
        return getGroupConfig().getStringList("config.groups."+group.toLowerCase()+".permissions").contains(permission);
    }

    private void saveConfigFile(FileConfiguration config, File file) {
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only the direct child keys of config.groups against the lowercased name.
     */
    public boolean existsGroup(String group) {
        return getGroupConfig().getConfigurationSection("config.groups").getKeys(false).contains(group.toLowerCase());
    }

    public void updatePermissionForAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            new PermissionManager(permissionSystem).updatePlayerPermission(player);
        }
    }

}
