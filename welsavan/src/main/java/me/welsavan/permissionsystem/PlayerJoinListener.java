/*
 * Listens for joins and quits. On join it writes a default group into the player's file if none is
 * present, grants the group's nodes and then the player's own nodes, refreshes name tags, and runs
 * updatePlayerPermission. On quit it denies the same nodes and then forgets the player's
 * attachment. Both handlers read the user file and groups.yml through GroupManager.
 */
package me.welsavan.permissionsystem;

import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerJoinListener implements Listener {

    private PermissionSystem permissionSystem;

    public PlayerJoinListener(PermissionSystem permissionSystem) {
        this.permissionSystem = permissionSystem;
        permissionSystem.getServer().getPluginManager().registerEvents(this, permissionSystem);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        FileConfiguration userdata = permissionSystem.getGroupManager().getUserConfig(player);
        userdata.options().copyDefaults(true);
        // With copyDefaults on, the save below writes "userdata.group: default" for a new player
        // and keeps an existing group.
        userdata.addDefault("userdata.group", "default");

        try {
            userdata.save(permissionSystem.getGroupManager().getUserFile(player));
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileConfiguration groupConfig = permissionSystem.getGroupManager().getGroupConfig();
        // Used as stored. It is not lower-cased here, unlike in updatePlayerPermission.
        String group = userdata.getString("userdata.group");

        for (String permission : groupConfig.getStringList("config.groups." + group + ".permissions")) {
            permissionSystem.getPermissionManager().addPermission(player, permission);
        }

        if(userdata.getStringList("userdata.permissions") != null) {
            for (String permission : userdata.getStringList("userdata.permissions")) {
                permissionSystem.getPermissionManager().addPermission(player, permission);
            }
        }

        try {
            // Runs before updatePlayerPermission, so op from a "*" node is not yet set at this
            // point.
            NameTags.updateNameTags(player);
        } catch (NullPointerException exc) {
            player.sendMessage(permissionSystem.getPrefix() + "§cYour groups prefix and sortId haven't setup yet! Please contact an server administrator!");
        }

        // Grants the same nodes again and, unlike the loops above, sets op when either list holds
        // "*".
        permissionSystem.getPermissionManager().updatePlayerPermission(player);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        FileConfiguration userdata = permissionSystem.getGroupManager().getUserConfig(player);
        String group = userdata.getString("userdata.group");

        FileConfiguration groupConfig = permissionSystem.getGroupManager().getGroupConfig();
        // Quit denies each group and user node, so a "*" node also takes op away until the next
        // join.
        for(String permission : groupConfig.getStringList("config.groups." + group + ".permissions")) {
            permissionSystem.getPermissionManager().removePermission(player, permission);
        }

        if(userdata.getStringList("userdata.permissions") != null) {
            for(String permission : userdata.getStringList("userdata.permissions")) {
                permissionSystem.getPermissionManager().removePermission(player, permission);
            }
        }
        // Must come after the denies: removePermission would otherwise add a fresh entry to the
        // static map that stays after the player has left.
        permissionSystem.getPermissionManager().removeAttachment(player);

    }

}
