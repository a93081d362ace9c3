// Stand-in for the Paper API's org.bukkit.scoreboard.Team.
package org.bukkit.scoreboard;

public interface Team {
    enum Option { NAME_TAG_VISIBILITY, DEATH_MESSAGE_VISIBILITY, COLLISION_RULE }
    enum OptionStatus { ALWAYS, NEVER, FOR_OTHER_TEAMS, FOR_OWN_TEAM }

    void addEntry(String entry);
    boolean removeEntry(String entry);
    boolean hasEntry(String entry);
    void setOption(Option option, OptionStatus status);
}
