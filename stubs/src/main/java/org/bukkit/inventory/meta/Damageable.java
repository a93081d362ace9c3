// Stand-in for the Paper API's org.bukkit.inventory.meta.Damageable: an item's wear.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();
    void setDamage(int damage);
}
