// Stand-in for the Paper API's org.bukkit.event.entity.EntityDeathEvent.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

/**
 * Paper's version is cancellable; this one is not.
 */
public class EntityDeathEvent extends EntityEvent {
    private final List<ItemStack> drops;
    private int exp;
    public EntityDeathEvent(LivingEntity entity, List<ItemStack> drops, int exp) { super(entity); this.drops = drops; this.exp = exp; }
    @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
    public List<ItemStack> getDrops() { return drops; }
    public void setDroppedExp(int exp) { this.exp = exp; }
}
