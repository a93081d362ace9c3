// Stand-in for the Paper API's org.bukkit.event.entity.EntityCombustByEntityEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityCombustByEntityEvent extends EntityCombustEvent {
    public EntityCombustByEntityEvent(Entity entity, float duration) { super(entity, duration); }
}
