// Stand-in for the Paper API's org.bukkit.event.entity.ExpBottleEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.ThrownExpBottle;

public class ExpBottleEvent extends ProjectileHitEvent {
    private int exp;
    public ExpBottleEvent(ThrownExpBottle bottle, int exp) { super(bottle); this.exp = exp; }
    @Override public ThrownExpBottle getEntity() { return (ThrownExpBottle) entity; }
    public void setExperience(int exp) { this.exp = exp; }
}
