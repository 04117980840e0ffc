/*
 * Loads messages.yml once, when the object is built, and turns its templates into chat text: &
 * becomes the § color sign and %P% becomes the plugin prefix. The sendMessage overloads also fill
 * in %VALUE% and either %GROUP% or %TARGET%, the target player's name, and then send the result to
 * the sender. A path with no string gives the fixed text "Message not found!". Edits to the file
 * after loading are not seen.
 */
package me.welsavan.permissionsystem;

import java.io.File;
import java.io.IOException;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MessageManager {

    private File file = new File("plugins/PermissionSystem/messages.yml");
    private YamlConfiguration yamlConfiguration = YamlConfiguration.loadConfiguration(file);

    private PermissionSystem permissionSystem;

    /**
     * Writes back only what was loaded; no defaults are added.
     */
    public MessageManager(PermissionSystem permissionSystem) {
        try {
            yamlConfiguration.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.permissionSystem = permissionSystem;
    }

    public String getMessage(String path) {
        if (yamlConfiguration.getString(path) != null) {
            // Every & is replaced, including any that do not start a color code.
            return yamlConfiguration.getString(path).replace("&", "§").replace("%P%", permissionSystem.getPrefix());
        } else {
            return "Message not found!";
        }
    }

    public void sendMessage(String path, String value, String group, CommandSender commandSender) {
        if (yamlConfiguration.getString(path) != null) {
            commandSender.sendMessage(yamlConfiguration.getString(path).replace("&", "§").replace("%P%", permissionSystem.getPrefix()).replace("%VALUE%", value).replace("%GROUP%", group));
        } else {
            commandSender.sendMessage("Message not found!");
        }
    }

    public void sendMessage(String path, String value, Player player, CommandSender commandSender) {
        if (yamlConfiguration.getString(path) != null) {
            commandSender.sendMessage(yamlConfiguration.getString(path).replace("&", "§").replace("%P%", permissionSystem.getPrefix()).replace("%VALUE%", value).replace("%TARGET%", player.getName()));
        } else {
            commandSender.sendMessage("Message not found!");
        }
    }

}
