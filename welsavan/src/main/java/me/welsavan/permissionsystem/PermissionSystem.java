/*
 * Plugin entry point that creates the permission and group managers, loads config.yml and
 * messages.yml, builds the prefix and no-permission strings, and wires up the listeners and name
 * tags. The listeners are given one shared PermissionCommand so that they all see the same pending
 * state.
 */
package me.welsavan.permissionsystem;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class PermissionSystem extends JavaPlugin {

    private String prefix;
    private String noperm;
    /**
     * Field initialisers run when the plugin object is constructed, before onEnable, so both
     * managers exist before any configuration is loaded.
     */
    private PermissionManager permissionManager = new PermissionManager(this);
    private GroupManager groupManager = new GroupManager(this);
    private MessageManager messageManager;

    public void onEnable() {

        // copyDefaults plus saveConfig writes any missing keys into config.yml without overwriting
        // values already there.
        getConfig().options().copyDefaults(true);
        getConfig().addDefault("config.prefix", "&8[&cPermissionSystem&8] &7");
        getConfig().addDefault("config.noperm", "%P% &cKeine Rechte!");

        getConfig().addDefault("config.use115", true);
        saveConfig();

        // false keeps an existing messages.yml. This must come before the MessageManager, which
        // reads it.
        saveResource("messages.yml", false);
        messageManager = new MessageManager(this);

        prefix = getConfig().getString("config.prefix").replace("&", "§");
        // The prefix is colour-translated first, so "%P% &cKeine Rechte!" becomes the translated
        // prefix followed by "§cKeine Rechte!".
        noperm = getConfig().getString("config.noperm").replace("&", "§").replace("%P%", prefix);

        new PlayerJoinListener(this);

        // One PermissionCommand is shared so the chat listener sees the same awaitingPrefix.
        PermissionCommand permissionCommand = new PermissionCommand(this);
        new NameTags(this, permissionCommand);
        new PlayerChatListener(groupManager, permissionCommand, this);
    }

    public MessageManager getMessageManager() {
        return this.messageManager;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getNoperm() {
        return noperm;
    }

    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public GroupManager getGroupManager() {
        return this.groupManager;
    }

    public void sendNoPerm(CommandSender commandSender) {
        commandSender.sendMessage(getNoperm());
    }

    public void sendMessageWithPrefix(CommandSender commandSender, String message) { commandSender.sendMessage(this.prefix + message); }

}
