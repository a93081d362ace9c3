// Stand-in host: a chest-like inventory, such as a bot's equipment GUI.
package standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Inv implements Inventory {
    public final String title;
    private final ItemStack[] slots;

    public Inv(int size, String title) { this.slots = new ItemStack[size]; this.title = title; }
    @Override public int getSize() { return slots.length; }
    @Override public ItemStack getItem(int index) { return slots[index]; }
    @Override public void setItem(int index, ItemStack item) { slots[index] = item; }
}
