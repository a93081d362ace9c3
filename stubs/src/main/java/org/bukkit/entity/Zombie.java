// Stand-in for the Paper API's org.bukkit.entity.Zombie.
package org.bukkit.entity;

public interface Zombie extends Mob {
    void setBaby(boolean baby);
    void setShouldBurnInDay(boolean burn);
}
