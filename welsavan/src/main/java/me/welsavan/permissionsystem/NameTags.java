package me.welsavan.permissionsystem;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class NameTags {

    /**
     * These are static and set only by the constructor. One NameTags instance must exist before
     * updateNameTags is called.
     */
    private static PermissionSystem permissionSystem;
    private static GroupManager groupManager;
    private static PermissionCommand permissionCommand;

    public NameTags(PermissionSystem permissionSystem, PermissionCommand permissionCommand) {
        NameTags.permissionSystem = permissionSystem;
        NameTags.permissionCommand = permissionCommand;
        NameTags.groupManager = permissionSystem.getGroupManager();
    }

    public static void updateNameTags(Player player) {
        // A player on the server's main scoreboard gets a fresh board on each call, so teams are
        // never registered on the main one.
        Scoreboard scoreboard = player.getScoreboard() == Bukkit.getScoreboardManager().getMainScoreboard() ? Bukkit.getScoreboardManager().getNewScoreboard() : player.getScoreboard();
        String playerGroup = groupManager.getUserConfig(player).getString("userdata.group");
        // The team name is sortId followed by the group name, for example 100 and "default" give
        // "100default". Names compare as strings, so "20admin" comes after "100default".
        Team group = scoreboard.getTeam(groupManager.getSortId(playerGroup) + playerGroup) == null ? scoreboard.registerNewTeam(groupManager.getSortId(playerGroup) + playerGroup) : scoreboard.getTeam(groupManager.getSortId(playerGroup) + playerGroup);
        try {
            group.setPrefix(groupManager.getPrefix(playerGroup).replace("&", "§"));
            group.addEntry(player.getName());
            if (permissionSystem.getConfig().getBoolean("config.use115")) {
                // The stored color is a bare code such as "7", which is looked up in chatColorMap.
                group.setColor(permissionCommand.chatColorMap.get(groupManager.getColor(playerGroup)));
            }
            player.setDisplayName(groupManager.getPrefix(playerGroup).replace("&", "§") + player.getName());
            for (Player all : Bukkit.getOnlinePlayers()) {
                all.setScoreboard(scoreboard);
            }
        } catch (NullPointerException exc) {
            player.sendMessage(permissionSystem.getPrefix()+"§cYour groups prefix and sortId haven't setup yet! Please contact an server administrator!");
        }
    }

}
