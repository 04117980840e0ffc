// Stand-in for the Bukkit API: an online player of the stand-in server.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements CommandSender {
    private final String name;
    private final Set<String> ops;
    private final PrintStream out;
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private Scoreboard scoreboard;
    private String displayName;

    /** ops is the server's op list, which outlives this player's session. */
    public Player(String name, Set<String> ops, PrintStream out) {
        this.name = name;
        this.ops = ops;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    /** The UUID an offline-mode server derives from the name. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    public boolean isOp() {
        return ops.contains(name);
    }

    public void setOp(boolean op) {
        if (op) {
            ops.add(name);
        } else {
            ops.remove(name);
        }
    }

    /** The newest attachment that sets the node decides; where none does, op decides. */
    @Override
    public boolean hasPermission(String name) {
        // Nodes match exactly as given, unlike Bukkit, which lowercases them and expands child
        // permissions.
        for (int i = attachments.size() - 1; i >= 0; i--) {
            Boolean value = attachments.get(i).getPermissions().get(name);
            if (value != null) {
                return value;
            }
        }
        return isOp();
    }

    public PermissionAttachment addAttachment(JavaPlugin plugin) {
        // The plugin is ignored here, whereas Bukkit rejects a null or disabled plugin.
        PermissionAttachment attachment = new PermissionAttachment();
        attachments.add(attachment);
        return attachment;
    }

    public Scoreboard getScoreboard() {
        return scoreboard == null ? Bukkit.getScoreboardManager().getMainScoreboard() : scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public String getDisplayName() {
        return displayName == null ? name : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
