/*
 * Runs the /permissions command by switching first on the argument count, then on the first word
 * (USER or GROUP), then on the third word, and passes the typed names and values to the permission
 * manager or group manager reached through the plugin. Each outcome is reported through a message
 * key of the message manager, which fills %VALUE% with the typed value and %GROUP% with the group
 * or %TARGET% with the player's name. The constructor registers this executor and fills the color
 * tables, and NameTags later reads chatColorMap from this same instance to color teams.
 * awaitingPrefix is the only state that changes after construction, and in this file only the
 * setprefix action writes to it.
 */
package me.welsavan.permissionsystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * This handles /permissions. Every subcommand requires perms.manage.
 */
public class PermissionCommand implements CommandExecutor {

    /**
     * Managers are fetched through this reference on every call rather than cached, so each
     * command uses whatever manager the plugin returns at that moment.
     */
    private PermissionSystem permissionSystem;

    /**
     * This maps a sender to the group whose prefix they were prompted to type. Entries are only
     * added in this class.
     */
    public Map<Player, String> awaitingPrefix = new HashMap<>();
    /**
     * This maps a bare color code to its ChatColor. NameTags looks up a group's stored code here
     * when config.use115 is true, and a code that is not a key gives null.
     */
    public Map<String, ChatColor> chatColorMap = new HashMap<>();
    /**
     * This is the set of codes accepted by setcolor, the keys of chatColorMap.
     */
    public List<String> chatColors = new ArrayList<>();

    /**
     * A code accepted by setcolor resolves to a team color only if it is also a key of
     * chatColorMap, so both collections are filled below with the same sixteen codes in the same
     * order.
     */
    public PermissionCommand(PermissionSystem permissionSystem) {
        // The plugin reference is stored before the executor is registered, so it is already set
        // when the command is first handled.
        this.permissionSystem = permissionSystem;
        // Bukkit's getCommand returns null for a command not declared in plugin.yml, so
        // "permissions" must be declared there.
        permissionSystem.getCommand("permissions").setExecutor(this);

        // These are the sixteen color codes, 0-9 and a-f. Formatting codes such as "l" or "k" are
        // not keys, so setcolor rejects them.
        chatColorMap.put("1", ChatColor.DARK_BLUE);
        chatColorMap.put("2", ChatColor.DARK_GREEN);
        chatColorMap.put("3", ChatColor.DARK_AQUA);
        chatColorMap.put("4", ChatColor.DARK_RED);
        chatColorMap.put("5", ChatColor.DARK_PURPLE);
        chatColorMap.put("6", ChatColor.GOLD);
        chatColorMap.put("7", ChatColor.GRAY);
        chatColorMap.put("8", ChatColor.DARK_GRAY);
        chatColorMap.put("9", ChatColor.BLUE);
        chatColorMap.put("0", ChatColor.BLACK);
        chatColorMap.put("a", ChatColor.GREEN);
        chatColorMap.put("b", ChatColor.AQUA);
        chatColorMap.put("c", ChatColor.RED);
        chatColorMap.put("d", ChatColor.LIGHT_PURPLE);
        chatColorMap.put("e", ChatColor.YELLOW);
        chatColorMap.put("f", ChatColor.WHITE);

        // Here the list serves only the contains check in SETCOLOR, so its order has no effect.
        chatColors.add("1");
        chatColors.add("2");
        chatColors.add("3");
        chatColors.add("4");
        chatColors.add("5");
        chatColors.add("6");
        chatColors.add("7");
        chatColors.add("8");
        chatColors.add("9");
        chatColors.add("0");
        chatColors.add("a");
        chatColors.add("b");
        chatColors.add("c");
        chatColors.add("d");
        chatColors.add("e");
        chatColors.add("f");
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String s, String[] args) {
        // The permission is checked before any argument is read, so a sender without perms.manage
        // gets the no-permission reply whatever they typed, even with no arguments.
        if (commandSender.hasPermission("perms.manage")) {
            // The argument count selects the form. No arguments shows help, four are the
            // value-taking subcommands, and three are group-only actions.
            if (args.length == 0) {
                sendHelpMessage(commandSender);
            } else if (args.length == 4) {
                // In the four-argument form args[1] names the user or group and args[3] is the
                // value. For example "/perms user Steve addgroup admin" gives args {"user",
                // "Steve", "addgroup", "admin"}, so value is "admin".
                String value = args[3];
                // Uppercasing makes subcommand words case-insensitive. An unknown word in the
                // four-argument form produces no reply.
                switch (args[0].toUpperCase()) {
                    case "USER":
                        String user = args[1];
                        // Bukkit.getPlayer matches online players only and returns null otherwise.
                        Player target = Bukkit.getPlayer(user);
                        // An action word not matched below produces no reply, and nothing is
                        // changed.
                        switch (args[2].toUpperCase()) {
                            case "ADDPERMISSION":
                                // Each add and remove checks the current state first, so the reply
                                // can say the change was already in place.
                                if (!permissionSystem.getPermissionManager().hasPlayerPermission(target, value)) {
                                    // The permission goes to the player directly rather than
                                    // through a group, and the following message uses the Player
                                    // overload, so %TARGET% becomes target.getName().
                                    permissionSystem.getPermissionManager().addPermissionToPlayerWithoutGroup(target, value);
                                    permissionSystem.getMessageManager().sendMessage("user.addpermission", value, target, commandSender);
                                } else {
                                    permissionSystem.getMessageManager().sendMessage("user.hasPermissionAlready", value, target, commandSender);
                                }
                                break;
                            case "REMOVEPERMISSION":
                                if (permissionSystem.getPermissionManager().hasPlayerPermission(target, value)) {
                                    permissionSystem.getPermissionManager().removePermissionFromPlayerWithoutGroup(target, value);
                                    permissionSystem.getMessageManager().sendMessage("user.removepermission", value, target, commandSender);
                                } else {
                                    permissionSystem.getMessageManager().sendMessage("user.haveNotPermission", value, target, commandSender);
                                }
                                break;
                            case "ADDGROUP":
                                // The same check-then-act pattern as the permission cases applies
                                // to group membership, with value used as the group name.
                                if (!permissionSystem.getPermissionManager().hasPlayerGroup(target, value)) {
                                    permissionSystem.getPermissionManager().addPlayerToGroup(target, value);
                                    permissionSystem.getMessageManager().sendMessage("user.addgroup", value, target, commandSender);
                                } else {
                                    permissionSystem.getMessageManager().sendMessage("user.hasGroupAlready", value, target, commandSender);
                                }
                                break;
                            case "REMOVEGROUP":
                                if (permissionSystem.getPermissionManager().hasPlayerGroup(target, value)) {
                                    permissionSystem.getPermissionManager().removePlayerFromGroup(target, value);
                                    permissionSystem.getMessageManager().sendMessage("user.removegroup", value, target, commandSender);
                                } else {
                                    permissionSystem.getMessageManager().sendMessage("user.isNotInGroup", value, target, commandSender);
                                }
                                break;
                        }
                        break;
                    case "GROUP":
                        String group = args[1];
                        // The group must exist for every four-argument group subcommand.
                        if (permissionSystem.getGroupManager().existsGroup(group)) {
                            // As in the USER branch, an unmatched action word here produces no
                            // reply. The existence check above still runs first, so a missing
                            // group gets groupNotExists whatever the action.
                            switch (args[2].toUpperCase()) {
                                case "ADDPERMISSION":
                                    if (!permissionSystem.getGroupManager().containsPermission(group, value)) {
                                        // The argument order here is value then group, the reverse
                                        // of containsPermission(group, value) on the line above,
                                        // and the remove call below uses the same value-then-group
                                        // order.
                                        permissionSystem.getGroupManager().addPermissionToGroup(value, group);
                                        permissionSystem.getMessageManager().sendMessage("group.addpermission", value, group, commandSender);
                                    } else {
                                        permissionSystem.getMessageManager().sendMessage("group.hasPermissionAlready", value, group, commandSender);
                                    }
                                    break;
                                case "REMOVEPERMISSION":
                                    if (permissionSystem.getGroupManager().containsPermission(group, value)) {
                                        permissionSystem.getGroupManager().removePermissionFromGroup(value, group);
                                        permissionSystem.getMessageManager().sendMessage("group.removepermission", value, group, commandSender);
                                    } else {
                                        permissionSystem.getMessageManager().sendMessage("group.haveNotPermission", value, group, commandSender);
                                    }
                                    break;
                                case "SETSORTID":
                                    try {
                                        // Input such as "abc" leads to group.noNumber. Negative
                                        // numbers such as "-5" are accepted.
                                        int id = Integer.parseInt(value);
                                        // For example "/perms group admin setsortid 20" stores 20,
                                        // which NameTags pads to the team name "00020admin". The
                                        // reply echoes the typed text, not the parsed number.
                                        permissionSystem.getGroupManager().setSortId(group, id);
                                        permissionSystem.getMessageManager().sendMessage("group.setSortId", value, group, commandSender);
                                    } catch (NumberFormatException exc) {
                                        permissionSystem.getMessageManager().sendMessage("group.noNumber", value, group, commandSender);
                                    }
                                    break;
                                case "SETCOLOR":
                                    // The value must be the bare code, for example "a" rather than
                                    // "&a". Since the value is not lowercased, "A" is rejected.
                                    if (chatColors.contains(value)) {
                                        // The bare code is stored as typed. NameTags later turns
                                        // it into a ChatColor through chatColorMap.
                                        permissionSystem.getGroupManager().setColor(group, value);
                                        permissionSystem.getMessageManager().sendMessage("group.setColor", value, group, commandSender);
                                    } else {
                                        permissionSystem.getMessageManager().sendMessage("group.noColor", value, group, commandSender);
                                    }
                                    break;
                            }
                        } else {
                            // Here %VALUE% is the fourth argument and %GROUP% the group name as
                            // typed.
                            permissionSystem.getMessageManager().sendMessage("group.groupNotExists", value, group, commandSender);
                        }
                        break;
                }
            } else if (args.length == 3) {
                // Only GROUP is a valid first word in the three-argument form. Unlike the
                // four-argument form, an unknown first or third word here shows the help text.
                switch (args[0].toUpperCase()) {
                    case "GROUP":
                        String group = args[1];
                        switch (args[2].toUpperCase()) {
                            // INFO makes no existence check of its own. The name is shown in
                            // capitals, and the permission list below is read under the lowercased
                            // name.
                            case "INFO":
                                // The name is uppercased for display only.
                                permissionSystem.sendMessageWithPrefix(commandSender, "§7Name: §e"+group.toUpperCase());
                                permissionSystem.sendMessageWithPrefix(commandSender, "§7Prefix: §e"+permissionSystem.getGroupManager().getPrefix(group).replace("&", "§"));
                                permissionSystem.sendMessageWithPrefix(commandSender, "§7SortId: §e"+permissionSystem.getGroupManager().getSortId(group));
                                permissionSystem.sendMessageWithPrefix(commandSender, "§7Permissions:");
                                // For example group "Admin" reads the list at
                                // config.groups.admin.permissions.
                                List<String> perms = permissionSystem.getGroupManager().getGroupConfig().getStringList("config.groups."+group.toLowerCase()+".permissions");
                                // An empty list prints "---" so the Permissions heading is never
                                // left without a line beneath it.
                                if (perms.size() > 0) {
                                    for (int i = 0; i < perms.size(); i++) {
                                        permissionSystem.sendMessageWithPrefix(commandSender, "§8- §e"+perms.get(i));
                                    }
                                } else {
                                    permissionSystem.sendMessageWithPrefix(commandSender, "§8---");
                                }
                                break;
                            case "CREATE":
                                // Existence is checked with the name as typed, and createNewGroup
                                // receives it unchanged.
                                if (!permissionSystem.getGroupManager().existsGroup(group)) {
                                    permissionSystem.getGroupManager().createNewGroup(group);
                                    // The group name fills both %VALUE% and %GROUP%.
                                    permissionSystem.getMessageManager().sendMessage("group.createdGroup", group, group, commandSender);
                                } else {
                                    permissionSystem.getMessageManager().sendMessage("group.groupAlreadyExistx", group, group, commandSender);
                                }
                                break;
                            case "SETPREFIX":
                                // Setprefix takes no prefix argument here. It only records the
                                // sender and group and sends the prompt.
                                awaitingPrefix.put((Player) commandSender, group);
                                permissionSystem.getMessageManager().sendMessage("group.writePrefix", group, group, commandSender);
                                break;
                            case "DELETE":
                                if (permissionSystem.getGroupManager().existsGroup(group)) {
                                    // The group is lowercased to match the stored key.
                                    permissionSystem.getGroupManager().deleteGroup(group.toLowerCase());
                                    // The reply uses the group name as typed, not the lowercased
                                    // key that was deleted.
                                    permissionSystem.getMessageManager().sendMessage("group.deletedGroup", group, group, commandSender);
                                } else {
                                    permissionSystem.getMessageManager().sendMessage("group.groupNotExists", group, group, commandSender);
                                }
                                break;
                            // An unknown action word in the three-argument form falls through to
                            // the help text.
                            default:
                                sendHelpMessage(commandSender);
                                break;
                        }
                        break;
                    default:
                        sendHelpMessage(commandSender);
                        break;
                }
            } else {
                // Counts of one, two, or five or more arguments all land here and show the help
                // text.
                sendHelpMessage(commandSender);
            }
        } else {
            // Senders without perms.manage get only this reply, and no manager is called.
            permissionSystem.sendNoPerm(commandSender);
        }
        // Every reply is sent above, so Bukkit is never asked to add the usage text.
        return true;
    }

    /**
     * Each line goes through sendMessageWithPrefix, so every help line is sent with the plugin's
     * prefix. The lines are sent one by one in the order shown, and no help line is built from a
     * message key.
     */
    private void sendHelpMessage(CommandSender commandSender) {
        permissionSystem.sendMessageWithPrefix(commandSender, "§aPermissionSystem by §lExampleDev");
        permissionSystem.sendMessageWithPrefix(commandSender, "§8- §e/§7perms user §eUSER §7addpermission §ePERMISSION §7- Add a permission to a player!");
        permissionSystem.sendMessageWithPrefix(commandSender, "§8- §e/§7perms user §eUSER §7removepermission §ePERMISSION §7- Remove a player's permission!");
        permissionSystem.sendMessageWithPrefix(commandSender, "§8- §e/§7perms user §eUSER §7addgroup §eGROUP §7- Add a group to a player!");
        permissionSystem.sendMessageWithPrefix(commandSender, "§8- §e/§7perms user §eUSER §7removegroup §eGROUP §7- Remove a player from a group!");
        permissionSystem.sendMessageWithPrefix(commandSender, "§8- §e/§7perms group §eGROUP §7create §7- Create a group!");
        permissionSystem.sendMessageWithPrefix(commandSender, "§8- §e/§7perms group §eGROUP §7delete §7- Delete a group!");
        permissionSystem.sendMessageWithPrefix(commandSender, "§8- §e/§7perms group §eGROUP §7info §7- Show information about a group!");
        permissionSystem.sendMessageWithPrefix(commandSender, "§8- §e/§7perms group §eGROUP §7addpermission §ePERMISSION §7- Add a group permission!");
        permissionSystem.sendMessageWithPrefix(commandSender, "§8- §e/§7perms group §eGROUP §7removepermission §ePERMISSION §7- Remove a group's permission!");
        permissionSystem.sendMessageWithPrefix(commandSender, "§8- §e/§7perms group §eGROUP §7setprefix §ePREFIX §7- Set the prefix of a group!");
        permissionSystem.sendMessageWithPrefix(commandSender, "§8- §e/§7perms group §eGROUP §7setsortid §eSORTID §7- Set the sortId of a group!");
    }

}
