// Stand-in host: the server console; reads lines from standard input and drives players, time and blocks.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.Disguise;
import me.libraryaddict.disguise.disguisetypes.PlayerDisguise;
import me.libraryaddict.disguise.disguisetypes.watchers.LivingWatcher;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionType;

public class Console {
    public final Host host;
    public PlayerImpl current;
    private final CommandSender sender = new CommandSender() {
        @Override public void sendMessage(String message) { System.out.println(ChatColor.stripColor(message)); }
        @Override public String getName() { return "CONSOLE"; }
    };

    public Console(Host host) { this.host = host; }

    public static void main(String[] args) throws Exception {
        Host host = new Host(new File("."));
        File[] jars = args.length > 0 ? Arrays.stream(args).map(File::new).toArray(File[]::new)
            : new File("plugins").listFiles((dir, n) -> n.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) host.load(jar);
        host.enableAll();
        Console console = new Console(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) console.run(line);
        host.disableAll();
    }

    public void run(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            // A slash line runs as the selected player whenever one is set, unlike a real server
            // console, where a typed command always runs as the console.
            if (a[0].startsWith("/")) host.dispatch(current != null ? current : sender, line.trim().substring(1));
            else if (!a[0].isEmpty()) command(a);
        } catch (RuntimeException e) {
            System.out.println("Bad line '" + line.trim() + "': " + e);
        }
    }

    private void command(String[] a) {
        switch (a[0]) {
            case "join" -> current = a.length >= 5 ? host.join(a[1], num(a[2]), num(a[3]), num(a[4])) : host.join(a[1], 0, 64, 0);
            case "as" -> current = need(host.players.get(a[1].toLowerCase()), "No player " + a[1]);
            case "tick" -> { for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) host.tick(); }
            case "move" -> player().teleport(new Location(host.world, num(a[1]), num(a[2]), num(a[3])));
            case "gamemode" -> player().setGameMode(GameMode.valueOf(a[1].toUpperCase(Locale.ROOT)));
            case "hold" -> player().equipment.setItemInMainHand(item(a, 1));
            case "block" -> player().blocking = a[1].equals("on");
            case "hit" -> bot(a[1]).damage(a.length > 2 ? num(a[2]) : 1, player());
            case "use" -> host.callEvent(new PlayerInteractEntityEvent(player(), bot(a[1])));
            case "put" -> need(player().getOpenInventory(), "No inventory open").getTopInventory().setItem(Integer.parseInt(a[1]), item(a, 2));
            case "close" -> { host.callEvent(new InventoryCloseEvent(player())); player().open = null; }
            case "setblock" -> host.world.setType((int) Math.floor(num(a[1])), (int) Math.floor(num(a[2])), (int) Math.floor(num(a[3])), material(a[4]));
            case "quit" -> {
                host.quit(player());
                current = host.players.values().stream().findFirst().orElse(null);
            }
            case "status" -> status();
            default -> System.out.println("Unknown line: " + String.join(" ", a));
        }
    }

    private static double num(String s) { return Double.parseDouble(s); }
    private static Material material(String s) { return Material.valueOf(s.toUpperCase(Locale.ROOT)); }
    private static <T> T need(T value, String error) { if (value == null) throw new IllegalArgumentException(error); return value; }
    private PlayerImpl player() { return need(current, "No player: join one first"); }

    private ItemStack item(String[] a, int from) {
        Material m = material(a[from]);
        if (m == Material.AIR) return null;
        int i = from + 1;
        ItemStack s = new ItemStack(m, a.length > i && a[i].matches("\\d+") ? Integer.parseInt(a[i++]) : 1);
        Meta meta = (Meta) s.getItemMeta();
        for (; i < a.length; i++) {
            String t = a[i].toUpperCase(Locale.ROOT);
            if (t.startsWith("DAMAGE=")) meta.setDamage(Integer.parseInt(t.substring(7)));
            else if (Arrays.stream(PotionType.values()).anyMatch(p -> p.name().equals(t))) meta.setBasePotionType(PotionType.valueOf(t));
            else {
                try { meta.enchants.put((Enchantment) Enchantment.class.getField(t).get(null), 1); }
                catch (ReflectiveOperationException e) { throw new IllegalArgumentException("Unknown enchantment or potion type " + a[i]); }
            }
        }
        s.setItemMeta(meta);
        return s;
    }

    public ZombieImpl bot(String name) {
        for (Ent e : host.world.entities) {
            if (e instanceof ZombieImpl z && !z.isDead() && name.equalsIgnoreCase(botName(z))) return z;
        }
        throw new IllegalArgumentException("No bot " + name);
    }

    private static String botName(ZombieImpl z) {
        String shown = z.customName == null ? "" : ChatColor.stripColor(z.customName).trim();
        return !shown.isEmpty() ? shown : DisguiseAPI.getDisguise(z) instanceof PlayerDisguise d ? d.getName() : "";
    }

    private void status() {
        for (Ent e : host.world.entities) {
            if (!(e instanceof ZombieImpl z) || z.isDead()) continue;
            String target = z.getTarget() instanceof Player p ? p.getName() : z.getTarget() instanceof ZombieImpl t ? botName(t) : "none";
            System.out.printf(Locale.ROOT, "bot %s at %s health %.1f/%.1f ai %s target %s%n", botName(z), z.loc,
                z.health, z.attr(Attribute.GENERIC_MAX_HEALTH), z.hasAI() ? "on" : "off", target);
            List<String> gear = new ArrayList<>();
            for (int i = 0; i < 6; i++) gear.add(Equip.SLOTS[i] + "=" + (z.equipment.items[i] == null ? "-" : z.equipment.items[i]));
            System.out.println("  equipment " + String.join(", ", gear));
            System.out.println("  effects " + (z.effects.isEmpty() ? "none" : z.effects.values().stream()
                .map(f -> f.getType() + ":" + f.getAmplifier() + "(" + (z.effectEnds.get(f.getType()) - host.scheduler.now) + "t)").collect(Collectors.joining(", "))));
            Disguise d = DisguiseAPI.getDisguise(z);
            if (d instanceof PlayerDisguise pd && d.getWatcher() instanceof LivingWatcher w) {
                System.out.println("  disguise player " + pd.getName() + " name-visible=" + pd.isNameVisible()
                    + " sneaking=" + w.isSneaking() + " invisible=" + w.isInvisible()
                    + " mainhand-raised=" + w.isMainHandRaised() + " offhand-raised=" + w.isOffhandRaised());
            } else System.out.println("  disguise none");
        }
        for (PlayerImpl p : host.players.values()) {
            System.out.printf(Locale.ROOT, "player %s at %s health %.1f %s%s%n", p.getName(), p.loc, p.health,
                p.mode.name().toLowerCase(Locale.ROOT), p.blocking ? " blocking" : "");
        }
    }
}
