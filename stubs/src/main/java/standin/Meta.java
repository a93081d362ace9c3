// Stand-in host: an item's meta (wear, enchantments, potion type), handed out as a copy like the server's.
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

public class Meta implements Damageable {
    public final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private int damage;
    private PotionType potionType;

    @Override public int getDamage() { return damage; }
    @Override public void setDamage(int damage) { this.damage = damage; }
    public PotionType getBasePotionType() { return potionType; }
    public void setBasePotionType(PotionType type) { potionType = type; }
    /**
     * Always empty here, unlike Bukkit's potion meta, which lists the custom effects added to the
     * item.
     */
    public List<PotionEffect> getCustomEffects() { return List.of(); }
    public Meta copy() {
        Meta m = new Meta();
        m.damage = damage; m.potionType = potionType; m.enchants.putAll(enchants);
        return m;
    }
    @Override public boolean equals(Object o) {
        return o instanceof Meta m && m.damage == damage && m.potionType == potionType && m.enchants.equals(enchants);
    }
    @Override public int hashCode() { return Objects.hash(damage, potionType, enchants); }
    @Override public String toString() {
        return (damage > 0 ? " damage=" + damage : "") + (potionType != null ? " " + potionType : "")
            + (enchants.isEmpty() ? "" : " " + enchants.keySet());
    }
}
