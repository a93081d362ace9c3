// Stand-in for the Paper API's org.bukkit.event.entity.EntityResurrectEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class EntityResurrectEvent extends CancellableEntityEvent {
    public EntityResurrectEvent(LivingEntity entity) { super(entity); }
    @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
}
