// Stand-in for a Minecraft server, not the real one: it loads one plugin jar as a server does and
// takes what players do as lines on standard input (see README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

/**
 * Unlike Bukkit, where Server is an interface that the running server implements, this stub is a
 * class that also reads the input lines and holds the players and ops itself.
 */
public class Server {
    private final PrintStream out;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private JavaPlugin plugin;

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.enable(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.handle(line);
        }
        server.plugin.onDisable();
    }

    /** Loads the plugin from a jar or a classes folder and enables it. */
    public void enable(File jar) throws Exception {
        plugin = JavaPlugin.load(jar);
        plugin.onEnable();
    }

    /** One line of input: join, quit, op, has or board, or a player's command or chat line. */
    public void handle(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "join" -> {
                Player player = new Player(rest, ops, out);
                players.put(rest, player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                Player player = online(rest);
                if (player != null) {
                    pluginManager.callEvent(new PlayerQuitEvent(player));
                    players.remove(rest);
                }
            }
            case "op" -> ops.add(rest);
            case "has" -> {
                String[] nameAndNode = rest.split(" ", 2);
                Player player = online(nameAndNode[0]);
                if (player != null) {
                    out.println(player.hasPermission(nameAndNode[1]));
                }
            }
            case "board" -> {
                Player player = online(rest);
                if (player != null) {
                    out.println(player.getDisplayName());
                    for (Team team : player.getScoreboard().getTeams()) {
                        out.println(team);
                    }
                }
            }
            default -> {
                Player player = online(words[0]);
                if (player != null && rest.startsWith("/")) {
                    runCommand(player, rest.substring(1).split(" "));
                } else if (player != null) {
                    chat(player, rest);
                }
            }
        }
    }

    private Player online(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            out.println(name + " is not online");
        }
        return player;
    }

    private void runCommand(Player player, String[] words) {
        Command command = plugin.getCommand(words[0]);
        if (command == null) {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(player, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            out.println("[chat] " + String.format(event.getFormat(), player.getDisplayName(), event.getMessage()));
        }
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }
}
