// Stand-in host: one flat world (stone below y = 64, air above, changed blocks kept) and the entities in it.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Openable;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ThrownExpBottle;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class FlatWorld implements World {
    public final Host host;
    public final List<Ent> entities = new ArrayList<>();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Set<List<Integer>> open = new HashSet<>();
    private final Map<List<Integer>, Set<Plugin>> tickets = new HashMap<>();

    public FlatWorld(Host host) { this.host = host; }
    @Override public String getName() { return "world"; }

    public Material typeAt(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), y < 64 ? Material.STONE : Material.AIR); }
    public void setType(int x, int y, int z, Material m) { blocks.put(List.of(x, y, z), m); open.remove(List.of(x, y, z)); }
    public boolean solid(double x, double y, double z) {
        int bx = (int) Math.floor(x), by = (int) Math.floor(y), bz = (int) Math.floor(z);
        Material m = typeAt(bx, by, bz);
        return m != Material.AIR && m != Material.CAVE_AIR && m != Material.WATER && m != Material.LAVA
            && m != Material.COBWEB && !open.contains(List.of(bx, by, bz));
    }
    public Material typeAt(Location l) { return typeAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    @Override public Block getBlockAt(Location l) { return new BlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    @Override public Chunk getChunkAt(Location l) { return new ChunkAt(l.getBlockX() >> 4, l.getBlockZ() >> 4); }

    /**
     * Only these four types can be spawned here, and any other type throws, while Bukkit's World
     * can spawn any spawnable entity class.
     */
    @Override public <T extends Entity> T spawn(Location l, Class<T> type) {
        Ent e;
        if (type == Zombie.class) e = new ZombieImpl(this, l);
        else if (type == EnderPearl.class) e = new Proj.Pearl(this, l);
        else if (type == ThrownPotion.class) e = new Proj.Potion(this, l);
        else if (type == ThrownExpBottle.class) e = new Proj.XpBottle(this, l);
        else throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName());
        entities.add(e);
        return type.cast(e);
    }
    /**
     * The item lands exactly at l here, whereas Bukkit's dropItemNaturally adds a small random
     * offset.
     */
    @Override public Item dropItemNaturally(Location l, ItemStack item) {
        ItemEnt e = new ItemEnt(this, l, item);
        entities.add(e);
        return e;
    }
    /**
     * Sounds and particles are dropped in this stub, unlike Bukkit, which sends them to nearby
     * players.
     */
    @Override public void playSound(Location l, Sound sound, float volume, float pitch) {}
    @Override public void spawnParticle(Particle p, Location l, int count, double dx, double dy, double dz, double extra) {}

    public void tick() {
        for (Ent e : new ArrayList<>(entities)) if (e.valid) e.tick();
        entities.removeIf(e -> !e.valid);
    }

    final class BlockAt implements Block {
        final int x, y, z;
        BlockAt(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
        @Override public Material getType() { return typeAt(x, y, z); }
        @Override public void setType(Material m) { FlatWorld.this.setType(x, y, z, m); }
        @Override public Location getLocation() { return new Location(FlatWorld.this, x, y, z); }
        @Override public BlockData getBlockData() {
            String n = getType().name();
            if (!n.endsWith("_DOOR") && !n.endsWith("_FENCE_GATE")) return new BlockData() {};
            boolean[] state = {open.contains(List.of(x, y, z))};
            return new Openable() {
                @Override public boolean isOpen() { return state[0]; }
                @Override public void setOpen(boolean o) { state[0] = o; }
            };
        }
        @Override public void setBlockData(BlockData data) {
            // Block data that cannot be opened is ignored here, whereas Bukkit replaces the
            // block's data with it.
            if (!(data instanceof Openable o)) return;
            if (o.isOpen()) open.add(List.of(x, y, z)); else open.remove(List.of(x, y, z));
        }
    }

    final class ChunkAt implements Chunk {
        final int x, z;
        ChunkAt(int x, int z) { this.x = x; this.z = z; }
        @Override public World getWorld() { return FlatWorld.this; }
        @Override public int getX() { return x; }
        @Override public int getZ() { return z; }
        @Override public boolean addPluginChunkTicket(Plugin p) { return tickets.computeIfAbsent(List.of(x, z), k -> new HashSet<>()).add(p); }
        @Override public boolean removePluginChunkTicket(Plugin p) { return tickets.getOrDefault(List.of(x, z), new HashSet<>()).remove(p); }
    }
}
