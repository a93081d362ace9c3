// Stand-in host: a living entity's worn and held items, with their drop chances; empty slots are null.
package standin;

import org.bukkit.Material;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class Equip implements EntityEquipment {
    public static final String[] SLOTS = {"head", "chest", "legs", "feet", "offhand", "mainhand"};
    public final ItemStack[] items = new ItemStack[6];
    public final float[] dropChances = {0.085f, 0.085f, 0.085f, 0.085f, 0.085f, 0.085f};

    @Override public ItemStack getHelmet() { return items[0]; }
    @Override public void setHelmet(ItemStack item) { put(0, item); }
    @Override public ItemStack getChestplate() { return items[1]; }
    @Override public void setChestplate(ItemStack item) { put(1, item); }
    @Override public ItemStack getLeggings() { return items[2]; }
    @Override public void setLeggings(ItemStack item) { put(2, item); }
    @Override public ItemStack getBoots() { return items[3]; }
    @Override public void setBoots(ItemStack item) { put(3, item); }
    @Override public ItemStack getItemInOffHand() { return items[4]; }
    @Override public void setItemInOffHand(ItemStack item) { put(4, item); }
    /**
     * This gives back the stored stack itself, or null for an empty hand; Bukkit's EntityEquipment
     * gives a copy, and an air stack for an empty hand.
     */
    @Override public ItemStack getItemInMainHand() { return items[5]; }
    @Override public void setItemInMainHand(ItemStack item) { put(5, item); }
    private void put(int slot, ItemStack item) { items[slot] = item == null || item.getType() == Material.AIR ? null : item; }
    @Override public void clear() { java.util.Arrays.fill(items, null); }
    @Override public void setHelmetDropChance(float chance) { dropChances[0] = chance; }
    @Override public void setChestplateDropChance(float chance) { dropChances[1] = chance; }
    @Override public void setLeggingsDropChance(float chance) { dropChances[2] = chance; }
    @Override public void setBootsDropChance(float chance) { dropChances[3] = chance; }
    @Override public void setItemInOffHandDropChance(float chance) { dropChances[4] = chance; }
    @Override public void setItemInMainHandDropChance(float chance) { dropChances[5] = chance; }
}
