// Stand-in for the Paper API's org.bukkit.event.inventory.InventoryCloseEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;

/**
 * Paper's event also holds the view.
 */
public class InventoryCloseEvent extends Event {
    private final HumanEntity player;
    public InventoryCloseEvent(HumanEntity player) { this.player = player; }
    public HumanEntity getPlayer() { return player; }
}
