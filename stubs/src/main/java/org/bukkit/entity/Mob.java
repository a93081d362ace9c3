// Stand-in for the Paper API's org.bukkit.entity.Mob.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Mob extends LivingEntity {
    void setTarget(LivingEntity target);
    LivingEntity getTarget();
    void lookAt(Entity entity);
    void lookAt(Location location);
}
