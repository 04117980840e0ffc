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
    private static Scoreboard scoreboard;

    public NameTags(PermissionSystem permissionSystem, PermissionCommand permissionCommand) {
        NameTags.permissionSystem = permissionSystem;
        NameTags.permissionCommand = permissionCommand;
        NameTags.groupManager = permissionSystem.getGroupManager();
        NameTags.scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
    }

    public static void updateNameTags(Player player) {
        // Every player is shown the one board made at enable, which holds the teams of all groups;
        // teams are never registered on the server's main board.
        String playerGroup = groupManager.getUserConfig(player).getString("userdata.group");
        // The team name is sortId, zero-padded to five digits, followed by the group name, for
        // example 100 and "default" give "00100default". Names compare as strings, so the padding
        // puts "00020admin" before "00100default" in the player list.
        String teamName = String.format("%05d", groupManager.getSortId(playerGroup)) + playerGroup;
        Team team = scoreboard.getTeam(teamName) == null ? scoreboard.registerNewTeam(teamName) : scoreboard.getTeam(teamName);
        try {
            team.setPrefix(groupManager.getPrefix(playerGroup).replace("&", "§"));
            team.addEntry(player.getName());
            if (permissionSystem.getConfig().getBoolean("config.use115")) {
                // The stored color is a bare code such as "7", which is looked up in chatColorMap.
                team.setColor(permissionCommand.chatColorMap.get(groupManager.getColor(playerGroup)));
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
