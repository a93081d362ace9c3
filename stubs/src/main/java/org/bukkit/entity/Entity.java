// Stand-in for the Paper API's org.bukkit.entity.Entity.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.util.Vector;

public interface Entity {
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
    Vector getVelocity();
    void setVelocity(Vector velocity);
    boolean teleport(Location location);
    boolean isValid();
    boolean isDead();
    void remove();
    List<Entity> getNearbyEntities(double x, double y, double z);
    float getFallDistance();
    EntityDamageEvent getLastDamageCause();
    String getCustomName();
    void setCustomName(String name);
    void setCustomNameVisible(boolean visible);
    void setPersistent(boolean persistent);
    void setSilent(boolean silent);
    void setGravity(boolean gravity);
}
