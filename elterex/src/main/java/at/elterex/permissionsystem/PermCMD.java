/*
 * Handles /perms for players who are both op and hold perms.use, reading the arguments by position
 * into group and user subcommands. Group actions create or delete groups and edit each group's
 * permissions and minuspermissions lists in groups.yml. User actions set a player's group or edit
 * their personal list. Checks such as group existence, target online, and entry present or absent
 * happen here before GroupManager or PermissionManager write files and update attachments.
 * Deletion and the minus-list edits write groups.yml directly, and any exception, including a
 * missing argument, ends in the help text.
 */
package at.elterex.permissionsystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PermCMD implements CommandExecutor {
    private PermissionSystem main;
    private GroupManager groupManager;
    private PermissionManager permissionManager;

    /**
     * Same groups.yml path the managers use, so edits here and there hit one file; each
     * getGroupConfig call rereads it from disk.
     */
    private File getGroupFile() {
        return new File("plugins//PermissionSystem//groups.yml");
    }

    private FileConfiguration getGroupConfig() {
        return YamlConfiguration.loadConfiguration(getGroupFile());
    }

    public PermCMD(PermissionSystem main) {
        this.main = main;
    }

    private void sendHelpMessage(Player player) {
        player.sendMessage(main.getPREFIX() + "§e/perms: §7Informationen zum Plugin");
        player.sendMessage(main.getPREFIX() + "§e/perms user [user] addpermission [permission]");
        player.sendMessage(main.getPREFIX() + "§e/perms user [user] removepermission [permission]");
        player.sendMessage(main.getPREFIX() + "§e/perms user [user] group [group] [remove/add]");
        player.sendMessage(main.getPREFIX() + "§e/perms group [group] [create/delete]");
        player.sendMessage(main.getPREFIX() + "§e/perms group [group] [addpermission/removepermission] [permission]");

    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String s, String[] strings) {
        // Console and other non-player senders get no reply and false.
        if (commandSender instanceof Player) {
            // Fetched on every command from the plugin, because the constructor stores only the
            // plugin.
            groupManager = main.getGroupManager();
            permissionManager = main.getPermissionManager();
            Player player = (Player) commandSender;
            if (player.hasPermission("perms.use") && player.isOp()) {
                // With no arguments only the help is shown, and returning true keeps Bukkit from
                // also printing the command's usage text, which it does for each false return
                // below.
                if (strings.length == 0) {
                    sendHelpMessage(player);
                    return true;
                }
                // The try covers every argument index. "/perms group admin" has only two
                // arguments, so strings[2] throws ArrayIndexOutOfBoundsException and the catch
                // below sends help.
                try {

                    // Loaded once up front. The delete and minus-list branches edit and save this
                    // copy, while the other branches only read it and let the managers reload the
                    // file.
                    FileConfiguration config = getGroupConfig();

                    if (strings[0] == null) {
                        main.sendMessageWithPrefix(player, "§cDieser Command wurde nicht gefunden!");
                        return false;
                    }

                    switch (strings[0].toLowerCase()) {
                        // Layout is group <name> <action> [permission]. The action is matched
                        // case-insensitively and the name is lowercased, except for create, which
                        // passes the raw name for GroupManager to lowercase.
                        case "group":

                            if(strings[2].toLowerCase().equals("create")) {
                                groupManager.createNewGroup(strings[1], player);
                                return true;
                            }

                            else if(strings[2].toLowerCase().equals("delete")) {
                                String group = strings[1].toLowerCase();
                                if(!existsGroup(group)) {
                                    main.sendMessageWithPrefix(player, "§cDiese Gruppe existiert nicht!");
                                    return false;
                                }
                                // Setting the path to null removes the whole group section with
                                // its lists. Player files that still name the group are left
                                // unchanged, so those players get no group grants at their next
                                // update.
                                config.set("config.groups." + group, null);
                                try {
                                    config.save(getGroupFile());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                main.sendMessageWithPrefix(player, "§7Du hast die Gruppe §e" + group + " §7gel§scht!");
                                return true;
                            }

                            else if(strings[2].toLowerCase().equals("addpermission")) {
                                String group = strings[1].toLowerCase();
                                if(!existsGroup(group)) {
                                    main.sendMessageWithPrefix(player, "§cDiese Gruppe existiert nicht!");
                                    return false;
                                }
                                String permission = strings[3];
                                // Rejects a duplicate, so through this command each node appears
                                // once in the list.
                                if(config.getStringList("config.groups." + group + ".permissions").contains(permission)) {
                                    main.sendMessageWithPrefix(player, "§cDiese Gruppe besitzt aktuell schon diese Permission!");
                                    return false;
                                }
                                // GroupManager rereads groups.yml itself and rebuilds every online
                                // player's permissions.
                                groupManager.addPermissionToGroup(permission, group);
                                main.sendMessageWithPrefix(player, "§7Der Gruppe §e" + group + " §7wurde die Permission §e" + permission + " §7geaddet!");
                                return true;
                            }

                            else if(strings[2].toLowerCase().equals("removepermission")) {
                                String group = strings[1].toLowerCase();
                                if(!existsGroup(group)) {
                                    main.sendMessageWithPrefix(player, "§cDiese Gruppe existiert nicht!");
                                    return false;
                                }
                                String permission = strings[3];
                                if(!config.getStringList("config.groups." + group + ".permissions").contains(permission)) {
                                    main.sendMessageWithPrefix(player, "§cDiese Gruppe besitzt aktuell nicht diese Permission!");
                                    return false;
                                }
                                // Only online players whose file names this group get the node
                                // denied at once.
                                groupManager.removePermissionFromGroup(permission, group);
                                main.sendMessageWithPrefix(player, "§7Der Gruppe §e" + group + " §7wurde die Permission §e" + permission + " §7entzogen!");
                                return true;
                            }

                            else if(strings[2].toLowerCase().equals("add-permission")) {
                                String group = strings[1].toLowerCase();
                                if(!existsGroup(group)) {
                                    main.sendMessageWithPrefix(player, "§cDiese Gruppe existiert nicht!");
                                    return false;
                                }
                                String permission = strings[3];
                                if(config.getStringList("config.groups." + group + ".minuspermissions").contains(permission)) {
                                    main.sendMessageWithPrefix(player, "§cDiese Gruppe besitzt aktuell schon diese -Permission!");
                                    return false;
                                }
                                List<String> permissions;
                                // A group without minuspermissions starts from an empty list.
                                if(config.getStringList("config.groups." + group + ".minuspermissions") != null) {
                                    permissions = config.getStringList("config.groups." + group + ".minuspermissions");
                                } else {
                                    permissions = new ArrayList<>();
                                }
                                permissions.add(permission);
                                config.set("config.groups." + group + ".minuspermissions", permissions);
                                try {
                                    config.save(getGroupFile());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                main.sendMessageWithPrefix(player, "§7Der Gruppe §e" + group + " §7wurde die -Permission §e" + permission + " §7geaddet!");
                                return true;
                            }

                            else if(strings[2].toLowerCase().equals("remove-permission")) {
                                String group = strings[1].toLowerCase();
                                if(!existsGroup(group)) {
                                    main.sendMessageWithPrefix(player, "§cDiese Gruppe existiert nicht!");
                                    return false;
                                }
                                String permission = strings[3];
                                if(!config.getStringList("config.groups." + group + ".minuspermissions").contains(permission)) {
                                    main.sendMessageWithPrefix(player, "§cDiese Gruppe besitzt aktuell nicht diese -Permission!");
                                    return false;
                                }
                                List<String> permissions = config.getStringList("config.groups." + group + ".minuspermissions");
                                permissions.remove(permission);
                                config.set("config.groups." + group + ".minuspermissions", permissions);
                                try {
                                    config.save(getGroupFile());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                main.sendMessageWithPrefix(player, "§7Der Gruppe §e" + group + " §7wurde die -Permission §e" + permission + " §7entzogen!");
                                return true;
                            }

                            else {
                                main.sendMessageWithPrefix(player, "§cDieser Command wurde nicht gefunden!");
                                return false;
                            }

                        // Layout is user <name> group <group> add|remove, or user <name>
                        // addpermission|removepermission <node>. The target is looked up among
                        // online players by name with Bukkit.getPlayer.
                        case "user":

                            if(strings[2].toLowerCase().equals("group")) {
                                // strings[4] is read before the group or player is checked, so
                                // "/perms user <name> group admin" throws and shows help. An
                                // action other than add or remove leaves this if without returning
                                // and falls through into default, which sends help and returns
                                // false.
                                if(strings[4].toLowerCase().equals("add")) {
                                    String group = strings[3].toLowerCase();
                                    if(!existsGroup(group)) {
                                        main.sendMessageWithPrefix(player, "§cDiese Gruppe gibt es nicht!");
                                        return false;
                                    }
                                    Player target = Bukkit.getPlayer(strings[1]);
                                    if(target == null) {
                                        main.sendMessageWithPrefix(player, "§cDieser Spieler ist nicht online!");
                                        return false;
                                    }
                                    // Stores the lowercase group in the target's file and grants
                                    // that group's nodes through updatePlayerPermission.
                                    permissionManager.addPlayerToGroup(target, group);
                                    main.sendMessageWithPrefix(player, "§7Du hast erfolgreich den Spieler §e" + target.getName() + " §7zur Gruppe §e" + group + " §7hinzugef§gt!");
                                    return true;
                                }

                                else if(strings[4].toLowerCase().equals("remove")) {
                                    String group = strings[3].toLowerCase();
                                    if(!existsGroup(group)) {
                                        main.sendMessageWithPrefix(player, "§cDiese Gruppe gibt es nicht!");
                                        return false;
                                    }
                                    Player target = Bukkit.getPlayer(strings[1]);
                                    if(target == null) {
                                        main.sendMessageWithPrefix(player, "§cDieser Spieler ist nicht online!");
                                        return false;
                                    }
                                    // The target must be in a group other than default, and that
                                    // group must be the one named; removal sends the player back
                                    // to default. getString relies on the userdata.group entry
                                    // that onJoin writes.
                                    if(groupManager.getUserConfig(target).getString("userdata.group").toLowerCase().equals("default")) {
                                        main.sendMessageWithPrefix(player, "§cDieser Spieler ist bereits schon in der default Gruppe!");
                                        return false;
                                    }
                                    if(!groupManager.getUserConfig(target).getString("userdata.group").toLowerCase().equals(group)) {
                                        main.sendMessageWithPrefix(player, "§cDieser Spieler ist nicht  in dieser Gruppe!");
                                        return false;
                                    }
                                    groupManager.removePlayerFromGroup(target, group);
                                    main.sendMessageWithPrefix(player, "§7Du hast erfolgreich den Spieler §e" + target.getName() + " §7von der Gruppe §e" + group + " §7entfernt!");
                                    return true;

                                }
                            }

                            else if(strings[2].toLowerCase().equals("addpermission")) {
                                Player target = Bukkit.getPlayer(strings[1]);
                                if(target == null) {
                                    main.sendMessageWithPrefix(player, "§cDieser Spieler ist nicht online!");
                                    return false;
                                }
                                // The duplicate check reads only the personal list, so a node the
                                // player already gets from their group can still be added.
                                FileConfiguration targetconfig = groupManager.getUserConfig(target);
                                String permission = strings[3];
                                if(targetconfig.getStringList("userdata.permissions").contains(permission)) {
                                    main.sendMessageWithPrefix(player, "§cDieser Spieler besitzt schon diese Permission!");
                                    return false;
                                }
                                // Saves the list and runs updatePlayerPermission, which also
                                // reapplies the group's minuspermissions last. A node in that list
                                // therefore stays denied even after being granted here.
                                permissionManager.addPermissionToPlayerWithoutGroup(target, permission);
                                main.sendMessageWithPrefix(player, "§7Du hast dem Spieler §e" + target.getName() + " §7die Permission §e" + permission + "§7 geaddet!");
                                return true;
                            }

                            else if(strings[2].toLowerCase().equals("removepermission")) {
                                Player target = Bukkit.getPlayer(strings[1]);
                                if(target == null) {
                                    main.sendMessageWithPrefix(player, "§cDieser Spieler ist nicht online!");
                                    return false;
                                }
                                FileConfiguration targetconfig = groupManager.getUserConfig(target);
                                String permission = strings[3];
                                if(!targetconfig.getStringList("userdata.permissions").contains(permission)) {
                                    main.sendMessageWithPrefix(player, "§cDieser Spieler besitzt diese Permission nicht!");
                                    return false;
                                }
                                // Denies the node and then updates. If the player's group also
                                // lists the node, the update grants it again, so it ends up true.
                                permissionManager.removePermissionFromPlayerWithoutGroup(target, permission);
                                main.sendMessageWithPrefix(player, "§7Du hast dem Spieler §e" + target.getName() + " §7die Permission §e" + permission + "§7 entfernt!");
                                return true;
                            }

                            else {
                                sendHelpMessage(player);
                                break;
                            }

                        default:
                            sendHelpMessage(player);
                            return false;
                    }

                } catch (Exception e) {
                    sendHelpMessage(player);
                    return false;
                }
                // Reached only through the break in the user case.
                return false;
            }
            main.sendNoPerm(player);
            return false;
        }
        return false;
    }

    /**
     * Same lookup as in GroupManager: the lowercased name against the keys of config.groups,
     * throwing into the catch above if that section is missing.
     */
    private boolean existsGroup(String group) {
        return getGroupConfig().getConfigurationSection("config.groups").getKeys(false).contains(group.toLowerCase());
    }
}
