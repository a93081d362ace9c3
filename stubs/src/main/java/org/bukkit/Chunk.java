// Stand-in for the Paper API's org.bukkit.Chunk: a 16x16 column holding plug-in tickets.
package org.bukkit;

import org.bukkit.plugin.Plugin;

public interface Chunk {
    World getWorld();
    int getX();
    int getZ();
    boolean addPluginChunkTicket(Plugin plugin);
    boolean removePluginChunkTicket(Plugin plugin);
}
