/*
 * Turns the group and personal lists in the YAML files into live Bukkit permissions on one
 * attachment per player, kept in the static map. updatePlayerPermission is the central step: it
 * rereads the player's file and groups.yml and applies nodes. The add and remove methods edit the
 * personal list, save it, then call that step. A "*" node becomes op instead of an attachment
 * entry when granted. Nothing here unsets a node; each one is either set true or set false.
 */
package at.elterex.permissionsystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

public class PermissionManager {
    private PermissionSystem main;
    /** One attachment per online player, shared by every instance and dropped on quit. */
    private static final Map<Player, PermissionAttachment> attachments = new HashMap<>();

    public PermissionManager(PermissionSystem main) {
        this.main = main;
    }

    /**
     * Grants on the player's one attachment, which the first call adds.
     */
    public void addPermission(Player player, String permission) {
        // computeIfAbsent adds an attachment only when the map has none for this player, so
        // repeated grants reuse the same one.
        PermissionAttachment attachment = attachments.computeIfAbsent(player, key -> player.addAttachment(main));
        attachment.setPermission(permission, true);
    }

    /**
     * Denies by setting false on the same attachment. Losing "*" also takes away the op it gave.
     */
    public void removePermission(Player player, String permission) {
        PermissionAttachment attachment = attachments.computeIfAbsent(player, key -> player.addAttachment(main));
        attachment.setPermission(permission, false);
        // "*" is matched without regard to case, the same way updatePlayerPermission turns it into
        // op.
        if (permission.equalsIgnoreCase("*")) {
            player.setOp(false);
        }
    }

    /**
     * Only the map entry goes; the next addPermission or removePermission for this player adds a
     * new attachment.
     */
    public void removeAttachment(Player player) {
        attachments.remove(player);
    }

    private File getGroupFile() {
        return new File("plugins//PermissionSystem//groups.yml");
    }

    private FileConfiguration getGroupConfig() {
        return YamlConfiguration.loadConfiguration(getGroupFile());
    }

    private File getUserFile(Player player) {
        String uuid = player.getUniqueId().toString();
        return new File("plugins//PermissionSystem//" + uuid + ".yml");
    }

    private FileConfiguration getUserConfig(Player player) {
        return YamlConfiguration.loadConfiguration(getUserFile(player));
    }

    public void addPermissionToPlayerWithoutGroup(Player player, String permission) {
        File userFile = getUserFile(player);
        FileConfiguration userConfig = getUserConfig(player);

        List<String> oldPermissions = new ArrayList<>();
        if (!(userConfig.getStringList("userdata.permissions") == null)) {
            oldPermissions = userConfig.getStringList("userdata.permissions");
        }
        // No duplicate check here; PermCMD checks before calling.
        oldPermissions.add(permission);
        userConfig.set("userdata.permissions", oldPermissions);
        saveConfigFile(userConfig, userFile);
        updatePlayerPermission(player);
    }

    public void removePermissionFromPlayerWithoutGroup(Player player, String permission) {
        File userFile = getUserFile(player);
        FileConfiguration userConfig = getUserConfig(player);

        List<String> oldPermissions = userConfig.getStringList("userdata.permissions");
        oldPermissions.remove(permission);
        userConfig.set("userdata.permissions", oldPermissions);
        // The denial comes first, so the node is false even if nothing grants it again. The update
        // after it re-grants the node when the player's group still lists it.
        removePermission(player, permission);
        saveConfigFile(userConfig, userFile);
        updatePlayerPermission(player);
    }

    public void addPlayerToGroup(Player player, String group) {
        FileConfiguration config = getUserConfig(player);
        config.set("userdata.group", group.toLowerCase());
        saveConfigFile(config, getUserFile(player));
        updatePlayerPermission(player);
    }

    /**
     * Null for a player file without userdata.group, which updatePlayerPermission guards against.
     */
    public String getUserGroup(Player player) {
        return getUserConfig(player).getString("userdata.group");
    }

    private void saveConfigFile(FileConfiguration config, File file) {
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies three passes in order: group permissions, personal permissions, then the group's
     * minuspermissions denied. The last pass wins, so with fly in the group list, the personal
     * list and minuspermissions, the player ends with fly false. A node removed from a file is not
     * unset here and keeps its last value until something sets it.
     */
    public void updatePlayerPermission(Player player) {
        FileConfiguration userConfig = getUserConfig(player);
        String userGroup = getUserGroup(player);
        if (userGroup != null) {
            for (String permission : getGroupConfig().getStringList("config.groups." + userGroup.toLowerCase() + ".permissions")) {
                if (permission.equalsIgnoreCase("*")) {
                    // "*" grants op; removePermission and onQuit take op away again.
                    player.setOp(true);
                } else {
                    addPermission(player, permission);
                }
            }

        }
        for(String permission : userConfig.getStringList("userdata.permissions")) {
            System.out.println(permission);
            if(permission.equalsIgnoreCase("*")) {
                System.out.println(true);
                player.setOp(true);
            } else {
                addPermission(player,permission);
            }
        }
        if(userGroup != null) {
            for (String permission : getGroupConfig().getStringList("config.groups." + userGroup.toLowerCase() + ".minuspermissions")) {
                removePermission(player, permission);
            }
        }

    }
}
