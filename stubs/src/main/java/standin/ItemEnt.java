// Stand-in host: an item lying on the ground, with a pickup delay.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class ItemEnt extends Ent implements Item {
    private ItemStack stack;
    private int pickupDelay = 10;

    ItemEnt(FlatWorld world, Location loc, ItemStack stack) { super(world, loc); this.stack = stack; }
    @Override public ItemStack getItemStack() { return stack; }
    @Override public void setItemStack(ItemStack stack) { this.stack = stack; }
    @Override public int getPickupDelay() { return pickupDelay; }
    /**
     * Never despawns, unlike Minecraft items, which vanish after 6000 ticks.
     */
    @Override void tick() { if (pickupDelay > 0) pickupDelay--; move(0, 0); }
}
