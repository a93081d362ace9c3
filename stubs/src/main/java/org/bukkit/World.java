// Stand-in for the Paper API's org.bukkit.World.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    Block getBlockAt(Location location);
    Chunk getChunkAt(Location location);
    <T extends Entity> T spawn(Location location, Class<T> type);
    Item dropItemNaturally(Location location, ItemStack item);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
}
