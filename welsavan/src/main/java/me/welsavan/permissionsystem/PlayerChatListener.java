/*
 * Handles chat in two ways. When the sender is waiting to set a group prefix, their next message
 * becomes that prefix, a confirmation is sent, and the message is cancelled. Otherwise the chat
 * format is set to show the name and the message.
 */
package me.welsavan.permissionsystem;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class PlayerChatListener implements Listener {

    private GroupManager groupManager;
    private PermissionCommand permissionCommand;
    private PermissionSystem permissionSystem;

    public PlayerChatListener(GroupManager groupManager, PermissionCommand permissionCommand, PermissionSystem permissionSystem) {
        this.groupManager = groupManager;
        this.permissionCommand = permissionCommand;
        this.permissionSystem = permissionSystem;

        // Registers itself on construction, so creating the object is enough to activate it.
        permissionSystem.getServer().getPluginManager().registerEvents(this, permissionSystem);
    }

    @EventHandler
    public void onPrefixChange(AsyncPlayerChatEvent event) {

        // A player in awaitingPrefix is waiting to set a prefix; the mapped value is the group,
        // and the next chat message becomes its prefix.
        if(permissionCommand.awaitingPrefix.containsKey(event.getPlayer())) {

            // The raw chat text is passed on unchanged.
            permissionSystem.getGroupManager().setPrefix(permissionCommand.awaitingPrefix.get(event.getPlayer()), event.getMessage());
            permissionSystem.getMessageManager().sendMessage("group.setPrefix", event.getMessage(), permissionCommand.awaitingPrefix.get(event.getPlayer()), event.getPlayer());

            // Cleared after use, so the player's following messages are ordinary chat again.
            permissionCommand.awaitingPrefix.remove(event.getPlayer());

            // Cancelled so the prefix text is not broadcast as chat.
            event.setCancelled(true);

        }

    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // %1$s is the sender's display name and %2$s the message, with § colour codes around them.
        event.setFormat("%1$s§8: §7%2$s");
    }

}
