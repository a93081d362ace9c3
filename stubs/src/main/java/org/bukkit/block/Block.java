// Stand-in for the Paper API's org.bukkit.block.Block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();
    void setType(Material type);
    Location getLocation();
    BlockData getBlockData();
    void setBlockData(BlockData data);
}
