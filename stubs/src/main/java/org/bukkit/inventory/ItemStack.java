// Stand-in for the Paper API's org.bukkit.inventory.ItemStack: type, amount, wear, enchantments, potion type.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import standin.Meta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private Meta meta = new Meta();

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public Map<Enchantment, Integer> getEnchantments() { return new LinkedHashMap<>(meta.enchants); }
    public ItemMeta getItemMeta() { return meta.copy(); }
    /**
     * A null meta throws here, while the real method resets the item's meta.
     */
    public boolean setItemMeta(ItemMeta m) { meta = ((Meta) m).copy(); return true; }
    public boolean isSimilar(ItemStack o) { return o != null && o.type == type && o.meta.equals(meta); }
    @Override public ItemStack clone() {
        try { ItemStack c = (ItemStack) super.clone(); c.meta = meta.copy(); return c; }
        catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
    /**
     * This text differs from the real ItemStack's toString format.
     */
    @Override public String toString() { return type + (amount != 1 ? " x" + amount : "") + meta; }
}
