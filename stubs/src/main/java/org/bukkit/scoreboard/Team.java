// Stand-in for the Bukkit API: a team of a scoreboard, which gives its entries' name tags a
// prefix and a colour. An entry is in one team of a board at most.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.ChatColor;

public class Team {
    private final String name;
    private final Scoreboard scoreboard;
    private final Set<String> entries = new LinkedHashSet<>();
    private String prefix = "";
    private ChatColor color;

    Team(String name, Scoreboard scoreboard) {
        this.name = name;
        this.scoreboard = scoreboard;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setColor(ChatColor color) {
        if (color == null) {
            throw new IllegalArgumentException("Color cannot be null");
        }
        this.color = color;
    }

    public void addEntry(String entry) {
        for (Team team : scoreboard.getTeams()) {
            team.entries.remove(entry);
        }
        entries.add(entry);
    }

    @Override
    public String toString() {
        return "team " + name + " prefix '" + prefix + "' color " + color + " entries " + entries;
    }
}
