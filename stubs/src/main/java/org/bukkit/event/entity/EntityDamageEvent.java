// Stand-in for the Paper API's org.bukkit.event.entity.EntityDamageEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent extends CancellableEntityEvent {
    public enum DamageCause {
        BLOCK_EXPLOSION, CONTACT, CUSTOM, DRAGON_BREATH, DROWNING, ENTITY_ATTACK, ENTITY_EXPLOSION,
        ENTITY_SWEEP_ATTACK, FALL, FALLING_BLOCK, FIRE, FIRE_TICK, FREEZE, HOT_FLOOR, LAVA, LIGHTNING,
        MAGIC, PROJECTILE, SONIC_BOOM, SUFFOCATION, THORNS, VOID, WITHER
    }

    private final DamageCause cause;
    /**
     * One plain amount, without the real event's damage modifiers or final damage.
     */
    private double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) { super(entity); this.cause = cause; this.damage = damage; }
    public DamageCause getCause() { return cause; }
    public double getDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }
}
