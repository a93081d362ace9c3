// Stand-in for the Paper API's org.bukkit.entity.LivingEntity.
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    double getHealth();
    void setHealth(double health);
    void damage(double amount);
    void damage(double amount, Entity source);
    EntityEquipment getEquipment();
    AttributeInstance getAttribute(Attribute attribute);
    boolean hasPotionEffect(PotionEffectType type);
    boolean addPotionEffect(PotionEffect effect);
    void setAI(boolean ai);
    boolean hasAI();
    void setCanPickupItems(boolean pickup);
    void setRemoveWhenFarAway(boolean remove);
    Player getKiller();
}
