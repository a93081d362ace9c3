// Stand-in for the Paper API's org.bukkit.event.entity.EntityPotionEffectEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;

public class EntityPotionEffectEvent extends CancellableEntityEvent {
    public enum Action { ADDED, CHANGED, CLEARED, REMOVED }

    private final PotionEffect oldEffect, newEffect;
    private final Action action;

    public EntityPotionEffectEvent(LivingEntity entity, PotionEffect oldEffect, PotionEffect newEffect, Action action) {
        super(entity); this.oldEffect = oldEffect; this.newEffect = newEffect; this.action = action;
    }
    public PotionEffect getOldEffect() { return oldEffect; }
    public PotionEffect getNewEffect() { return newEffect; }
    public Action getAction() { return action; }
}
