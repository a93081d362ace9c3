// Stand-in for the Paper API's org.bukkit.scoreboard.Scoreboard.
package org.bukkit.scoreboard;

public interface Scoreboard {
    Team getTeam(String name);
    Team registerNewTeam(String name);
}
