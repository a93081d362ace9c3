// Stand-in for the Paper API's org.bukkit.event.entity.EntityDropItemEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

public class EntityDropItemEvent extends CancellableEntityEvent {
    private final Item drop;
    public EntityDropItemEvent(Entity entity, Item drop) { super(entity); this.drop = drop; }
    public Item getItemDrop() { return drop; }
}
