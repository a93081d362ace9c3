// Stand-in for the Paper API's org.bukkit.event.entity.ProjectileHitEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Projectile;

public class ProjectileHitEvent extends CancellableEntityEvent {
    public ProjectileHitEvent(Projectile projectile) { super(projectile); }
    @Override public Projectile getEntity() { return (Projectile) entity; }
}
