// Stand-in for the Paper API's org.bukkit.event.entity.EntityCombustEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityCombustEvent extends CancellableEntityEvent {
    public EntityCombustEvent(Entity entity, float duration) { super(entity); }
}
