// Stand-in for the Paper API's org.bukkit.scoreboard.ScoreboardManager.
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    Scoreboard getMainScoreboard();
}
