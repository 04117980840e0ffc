/*
 * Keeps live permissions in step with player sessions. On join it makes sure the player's UUID
 * file names a group and then builds their permissions. On quit it removes op, denies the group's
 * and personal nodes, and drops the cached attachment.
 */
package at.elterex.permissionsystem;

import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerConnectionListener implements Listener {

    private PermissionSystem main;

    public PlayerConnectionListener(PermissionSystem main) {
        this.main = main;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        FileConfiguration userdata = main.getGroupManager().getUserConfig(player);
        // copyDefaults with addDefault writes group default only when the file has no group yet,
        // so an existing assignment is kept; later code relies on this when it lowercases
        // userdata.group.
        userdata.options().copyDefaults(true);
        userdata.addDefault("userdata.group","default");
        try {
            userdata.save(main.getGroupManager().getUserFile(player));
        } catch (IOException e) {
            e.printStackTrace();
        }

        main.getPermissionManager().updatePlayerPermission(player);
        System.out.println("join");
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        FileConfiguration userdata = main.getGroupManager().getUserConfig(player);
        String group = userdata.getString("userdata.group");
        FileConfiguration groupConfig = main.getGroupManager().getGroupConfig();
        // Op is cleared first because a "*" node was applied as op, not as an attachment entry.
        player.setOp(false);

        for(String permission : groupConfig.getStringList("config.groups." + group + ".permissions")) {
            main.getPermissionManager().removePermission(player, permission);
        }

        if(!(userdata.getStringList("userdata.permissions") == null)) {
            for(String permission : userdata.getStringList("userdata.permissions")) {
                main.getPermissionManager().removePermission(player, permission);
            }
        }
        // Runs after the denials, which go through the cached attachment; removing the entry first
        // would make removePermission add a new one.
        main.getPermissionManager().removeAttachment(player);

    }
}
