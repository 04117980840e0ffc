/*
 * Edits groups.yml and the per-player UUID files for group changes, then pushes the result onto
 * online players. Each method rereads the YAML from disk, changes it and saves it. It then either
 * has the shared PermissionManager deny nodes directly, or rebuilds every online player's
 * permissions through updatePermissionForAll. PermCMD calls these methods after its own checks,
 * and PlayerConnectionListener uses getUserConfig, getUserFile and getGroupConfig.
 */
package at.elterex.permissionsystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class GroupManager {
    private PermissionSystem main;
    private PermissionManager permissionManager;

    public GroupManager(PermissionSystem main) {
        this.main = main;
        // Cached at construction, so PermissionSystem must create its PermissionManager before
        // this object or the field stays null.
        permissionManager = main.getPermissionManager();
    }

    public File getUserFile(Player player) {
        String uuid = player.getUniqueId().toString();
        return new File("plugins//PermissionSystem//" + uuid + ".yml");
    }

    public FileConfiguration getUserConfig(Player player) {
        return YamlConfiguration.loadConfiguration(getUserFile(player));
    }
    private File getGroupFile() {
        return new File("plugins//PermissionSystem//groups.yml");
    }

    public FileConfiguration getGroupConfig() {
        return YamlConfiguration.loadConfiguration(getGroupFile());
    }

    public void createNewGroup(String name, Player player) {
        FileConfiguration groupConfig = getGroupConfig();
        File groupFile = getGroupFile();
        // Requires both op and perms.use, and otherwise sends the no-permission message.
        if(player.hasPermission("perms.use") && player.isOp()) {
            if(existsGroup(name.toLowerCase())) {
                main.sendMessageWithPrefix(player, "§7Diese Gruppe §eexistiert §7bereits!");
                return;
            }
            // Keys are stored lowercase, so "/perms group Admin create" writes
            // config.groups.admin.name: admin, while the reply still shows Admin.
            groupConfig.set("config.groups." + name.toLowerCase() + ".name", name.toLowerCase());
            saveConfigFile(groupConfig, groupFile);
            main.sendMessageWithPrefix(player, "§7Du hast erfolgreich die Gruppe §e" + name + " §7erstellt!");
        } else {
            main.sendNoPerm(player);
        }
    }

    public void removePlayerFromGroup(Player player, String group) {
        FileConfiguration userdata = getUserConfig(player);
        // The player goes back to default before the old group's nodes are denied. The update at
        // the end then re-grants default's nodes and the player's own nodes, so a personal node
        // that the old group also listed ends up true again.
        userdata.set("userdata.group","default");
        if(getGroupConfig().getStringList("config.groups." + group + ".permissions") != null) {
            for(String perm : getGroupConfig().getStringList("config.groups." + group + ".permissions")) {
                permissionManager.removePermission(player, perm);
            }
        }
        saveConfigFile(userdata, getUserFile(player));
        updatePermissionForAll();
    }

    public void addPermissionToGroup(String permission, String group) {
        FileConfiguration groupConfig = getGroupConfig();
        List<String> permissions = new ArrayList<>();
        if(!(groupConfig.getStringList("config.groups." + group.toLowerCase() + ".permissions") == null)) {
            for(String perm : groupConfig.getStringList("config.groups." + group.toLowerCase() + ".permissions")) {
                permissions.add(perm);
            }
        }
        // Appends without a duplicate check; PermCMD checks the list before calling.
        permissions.add(permission);
        groupConfig.set("config.groups." + group.toLowerCase() + ".permissions", permissions);
        saveConfigFile(groupConfig, getGroupFile());
        updatePermissionForAll();
    }

    public void removePermissionFromGroup(String permission, String group) {
        FileConfiguration groupConfig = getGroupConfig();
        File groupFile = getGroupFile();
        List<String> permissions = groupConfig.getStringList("config.groups." + group.toLowerCase() + ".permissions");
        permissions.remove(permission);
        groupConfig.set("config.groups." + group.toLowerCase() + ".permissions", permissions);
        saveConfigFile(groupConfig, groupFile);
        // Unlike adding, this does not rebuild everyone. It sets the node to false on each online
        // member's attachment, and the node stays denied until a later update grants it again from
        // another source, such as the player's own list.
        for(Player player : Bukkit.getOnlinePlayers()) {
            FileConfiguration userdata = getUserConfig(player);
            // group must already be lowercase, as PermCMD passes it. The stored name comes from
            // the player's file, which onJoin fills with default when absent.
            if(userdata.getString("userdata.group").toLowerCase().equals(group)) {
                permissionManager.removePermission(player, permission);
            }
        }
    }

    private void saveConfigFile(FileConfiguration config, File file) {
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean existsGroup(String group) {
        // Lowercases the lookup to match the stored keys, and throws if groups.yml has no
        // config.groups section.
        return getGroupConfig().getConfigurationSection("config.groups").getKeys(false).contains(group.toLowerCase());
    }

    /**
     * A new PermissionManager per player works the same as the shared one, because it holds only
     * the plugin, reads the same files and shares the attachments.
     */
    private void updatePermissionForAll() {
        for(Player player : Bukkit.getOnlinePlayers()) {
            new PermissionManager(main).updatePlayerPermission(player);
        }
    }

}
