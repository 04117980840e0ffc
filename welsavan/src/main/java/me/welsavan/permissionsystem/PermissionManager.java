/*
 * Keeps each player's permissions in two places: YAML files under plugins/PermissionSystem
 * (groups.yml holds each group's node list, and a <uuid>.yml per player holds userdata.group and
 * userdata.permissions) and one Bukkit PermissionAttachment per player in a static map. Every file
 * access reloads from disk, so there is no in-memory copy of either file. The methods that change
 * a player's file save it and then call updatePlayerPermission, except removePlayerFromGroup,
 * which hands off to GroupManager.updatePermissionForAll. updatePlayerPermission replays the
 * group's nodes and then the player's nodes through addPermission. A "*" node also sets op, and
 * only removePermission clears it.
 */
package me.welsavan.permissionsystem;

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

    /**
     * Owns every attachment this class creates and supplies the chat prefix used in error
     * messages.
     */
    private PermissionSystem permissionSystem;
    /** One attachment per online player, shared by every instance and dropped on quit. */
    private static final Map<Player, PermissionAttachment> attachments = new HashMap<>();

    public PermissionManager(PermissionSystem permissionSystem) {
        this.permissionSystem = permissionSystem;
    }

    public void addPermission(Player player, String permission) {
        // Grants the node on the player's one attachment owned by this plugin.
        PermissionAttachment attachment = attachments.computeIfAbsent(player, key -> player.addAttachment(permissionSystem));
        attachment.setPermission(permission, true);
    }

    public void removePermission(Player player, String permission) {
        // Records an explicit false, so the node is denied rather than merely left unset. Losing
        // "*" also takes away the op it gave; updatePlayerPermission gives it back while a list
        // still holds "*".
        PermissionAttachment attachment = attachments.computeIfAbsent(player, key -> player.addAttachment(permissionSystem));
        attachment.setPermission(permission, false);
        if(permission.equalsIgnoreCase("*")) {
            player.setOp(false);
        }
    }

    /**
     * Drops only the map entry. A later addPermission for the same Player creates a fresh
     * attachment.
     */
    public void removeAttachment(Player player) {
        attachments.remove(player);
    }

    private File getGroupFile() {
        // The path is relative, so it resolves against the server process's working directory.
        return new File("plugins//PermissionSystem//groups.yml");
    }

    private FileConfiguration getGroupConfig() {
        // Loaded anew on every call. A missing file gives an empty configuration, so every list
        // lookup on it returns an empty list.
        return YamlConfiguration.loadConfiguration(getGroupFile());
    }

    private File getUserFile(Player player) {
        String uuid = player.getUniqueId().toString();
        // Named by UUID, so the data survives a change of player name.
        return new File("plugins//PermissionSystem//" + uuid + ".yml");
    }

    private FileConfiguration getUserConfig(Player player) {
        return YamlConfiguration.loadConfiguration(getUserFile(player));
    }

    public void addPermissionToPlayerWithoutGroup(Player player, String permission) {
        File userFile = getUserFile(player);
        FileConfiguration userConfig = getUserConfig(player);

        List<String> oldPermissions = new ArrayList<>();
        if(userConfig.getStringList("userdata.permissions") != null) {
            oldPermissions = userConfig.getStringList("userdata.permissions");
        }
        // Duplicates are not checked. Adding "fly" twice stores it twice, and one later remove
        // leaves one copy behind.
        oldPermissions.add(permission);
        userConfig.set("userdata.permissions", oldPermissions);

        saveConfigFile(userConfig, userFile);
        updatePlayerPermission(player);
    }

    public void removePermissionFromPlayerWithoutGroup(Player player, String permission) {
        File userFile = getUserFile(player);
        FileConfiguration userConfig = getUserConfig(player);
        List<String> oldPermissions = userConfig.getStringList("userdata.permissions");
        // List.remove drops only the first matching entry.
        oldPermissions.remove(permission);
        userConfig.set("userdata.permissions", oldPermissions);

        // Denied before the save, so the attachment holds false at once. The update below sets the
        // node back to true if the group list still contains it.
        removePermission(player, permission);

        saveConfigFile(userConfig, userFile);
        updatePlayerPermission(player);
    }

    public void addPlayerToGroup(Player player, String group) {
        FileConfiguration config = getUserConfig(player);
        // Stored in lower case to match the lower-cased lookup in updatePlayerPermission.
        config.set("userdata.group", group.toLowerCase());

        saveConfigFile(config, getUserFile(player));
        updatePlayerPermission(player);

        // A NullPointerException from the name-tag refresh is reported to the player as a group
        // prefix or sortId that hasn't been set up.
        try {
            NameTags.updateNameTags(player);
        } catch (NullPointerException exc) {
            player.sendMessage(permissionSystem.getPrefix() + "§cYour groups prefix and sortId haven't setup yet! Please contact an server administrator!");
        }

    }

    public void removePlayerFromGroup(Player player, String group) {
        FileConfiguration userdata = getUserConfig(player);
        // Always resets to "default". The group argument only picks which node list gets denied
        // below.
        userdata.set("userdata.group", "default");

        saveConfigFile(userdata, getUserFile(player));

        if (getGroupConfig().getStringList("config.groups." + group.toLowerCase() + ".permissions") != null) {

            for (String perm : getGroupConfig().getStringList("config.groups." + group.toLowerCase() + ".permissions")) {
                // Each node of the left group is set to false, and a "*" node also clears op.
                removePermission(player, perm);
            }

        }

        saveConfigFile(userdata, getUserFile(player));
        permissionSystem.getGroupManager().updatePermissionForAll();

        try {
            NameTags.updateNameTags(player);
        } catch (NullPointerException exc) {
            player.sendMessage(permissionSystem.getPrefix() + "§cYour groups prefix and sortId haven't setup yet! Please contact an server administrator!");
        }

    }

    public boolean hasPlayerPermission(Player player, String permission) {
        // Looks only at the player's own list, not at group nodes, and needs an exact,
        // case-sensitive match.
        return getUserConfig(player).getStringList("userdata.permissions").contains(permission);
    }

    public boolean hasPlayerGroup(Player player, String group) {
        // If the file has no group, getString returns null and this call throws.
        return getUserConfig(player).getString("userdata.group").equals(group.toLowerCase());
    }

    public String getUserGroup(Player player) {
        return getUserConfig(player).getString("userdata.group");
    }

    private void saveConfigFile(FileConfiguration config, File file) {
        try {
            config.save(file);
        } catch (IOException e) {
            // Only printed. Callers go on to change the attachment even when the file wasn't
            // written.
            e.printStackTrace();
        }
    }

    /**
     * Only grants, from the group list and then the player's list; nothing is revoked here, and op
     * is cleared only by removePermission.
     */
    public void updatePlayerPermission(Player player) {

        FileConfiguration userConfig = getUserConfig(player);
        String userGroup = getUserGroup(player);


        if(userGroup != null) {
            // The group name is lower-cased so it matches keys written by addPlayerToGroup. With
            // "*" in the group list, op is set and "*" is granted.
            for (String permission : getGroupConfig().getStringList("config.groups." + userGroup.toLowerCase() + ".permissions")) {

                if(permission.equalsIgnoreCase("*")) {
                    player.setOp(true);
                }

                addPermission(player, permission);

            }
        }

        // Applied whether or not a group is set, so personal nodes add to the group's nodes.
        for (String permission : userConfig.getStringList("userdata.permissions")) {
            if(permission.equalsIgnoreCase("*")) {
                player.setOp(true);
            }
            addPermission(player, permission);
        }

    }

}
