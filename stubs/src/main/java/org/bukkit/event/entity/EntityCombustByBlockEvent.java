// Stand-in for the Paper API's org.bukkit.event.entity.EntityCombustByBlockEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityCombustByBlockEvent extends EntityCombustEvent {
    public EntityCombustByBlockEvent(Entity entity, float duration) { super(entity, duration); }
}
