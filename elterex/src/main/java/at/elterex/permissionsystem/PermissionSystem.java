/*
 * Plugin entry point. At enable it reads the chat prefix, writes the default files, builds the
 * shared managers in dependency order and registers the /perms executor and the join/quit
 * listener. Other classes reach the managers and message helpers through its getters.
 */
package at.elterex.permissionsystem;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PermissionSystem extends JavaPlugin {
    private String PREFIX;
    private FileManager fileManager;
    private PermissionManager permissionManager;
    private GroupManager groupManager;

    @Override
    public void onEnable() {
        // Read before createDefaultConfig adds its default prefix; & is replaced by § so color
        // codes work.
        PREFIX = getConfig().getString("config.prefix").replace("&","§");
        fileManager = new FileManager(this);
        fileManager.createDefaultConfig();
        // Must come before GroupManager, whose constructor caches getPermissionManager().
        permissionManager = new PermissionManager(this);
        groupManager = new GroupManager(this);
        registerCommands();
        registerEvents();

    }

    @Override
    public void onDisable() {

    }
    private void registerCommands() {
        getCommand("perms").setExecutor(new PermCMD(this));
    }
    private void registerEvents() {
        Bukkit.getPluginManager().registerEvents(new PlayerConnectionListener(this), this);
    }

    public String getPREFIX() {
        return PREFIX;
    }

    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public void sendNoPerm(Player player) {
        // Prefix and message are joined by a space; config.noperm is reread on each call with &
        // codes translated.
        player.sendMessage(ChatColor.translateAlternateColorCodes('&',PREFIX) + " " + ChatColor.translateAlternateColorCodes('&', getConfig().getString("config.noperm")));
    }

    public void sendMessageWithPrefix(Player player, String message) {
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', PREFIX) + " " + message);
    }

    public GroupManager getGroupManager() {
        return groupManager;
    }
}
