// Stand-in host: an online player, driven from the console; messages to it are printed as [Name] text.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class PlayerImpl extends Living implements Player {
    public final List<String> messages = new ArrayList<>();
    private final String name;
    private final Map<Material, Long> cooldownEnds = new HashMap<>();
    GameMode mode = GameMode.SURVIVAL;
    boolean blocking, online = true;
    Inventory open;

    PlayerImpl(FlatWorld world, String name, Location loc) { super(world, loc, 20, 0.1, 1); this.name = name; }

    @Override public String getName() { return name; }
    @Override public void sendMessage(String message) {
        String text = ChatColor.stripColor(message);
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }
    @Override public boolean isOnline() { return online; }
    @Override public boolean isValid() { return online && !isDead(); }
    @Override public GameMode getGameMode() { return mode; }
    /**
     * No game-mode change event is fired here, unlike the server.
     */
    @Override public void setGameMode(GameMode mode) { this.mode = mode; }
    @Override public InventoryView openInventory(Inventory inventory) { open = inventory; return getOpenInventory(); }
    /**
     * With no inventory open this gives null, unlike Bukkit, which returns the player's own
     * inventory view.
     */
    @Override public InventoryView getOpenInventory() { return open == null ? null : () -> open; }
    @Override public boolean isBlocking() { return blocking; }
    @Override public void setCooldown(Material m, int ticks) { cooldownEnds.put(m, world.host.scheduler.now + ticks); }
    @Override public int getCooldown(Material m) { return (int) Math.max(0, cooldownEnds.getOrDefault(m, 0L) - world.host.scheduler.now); }
    @Override void afterDeath() {}
}
