// Stand-in for the Paper API's org.bukkit.event.entity.PotionSplashEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.ThrownPotion;

public class PotionSplashEvent extends ProjectileHitEvent {
    public PotionSplashEvent(ThrownPotion potion) { super(potion); }
    public ThrownPotion getPotion() { return (ThrownPotion) entity; }
    @Override public ThrownPotion getEntity() { return (ThrownPotion) entity; }
}
