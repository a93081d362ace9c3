// Stand-in host: the server that loads plug-ins from plugin.yml, dispatches their events and commands, and keeps players and teams.
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;
import org.yaml.snakeyaml.Yaml;

public class Host implements Server, PluginManager, ScoreboardManager, Scoreboard {
    public final File base;
    public final Scheduler scheduler = new Scheduler();
    public final FlatWorld world = new FlatWorld(this);
    public final Map<String, PlayerImpl> players = new LinkedHashMap<>();
    public final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Team> teams = new HashMap<>();

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}

    public Host(File base) { this.base = base; Bukkit.setServer(this); }

    /**
     * Plug-ins load in the order given, and depend, softdepend and command aliases in plugin.yml
     * are not read, unlike Bukkit, which orders loading by dependencies and registers aliases.
     */
    public JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, Host.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException("No plugin.yml in " + file);
        Map<?, ?> desc;
        try (InputStream in = yml.openStream()) { desc = new Yaml().load(in); }
        String name = String.valueOf(desc.get("name"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(desc.get("main")), true, loader)
            .getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new HashMap<>();
        if (desc.get("commands") instanceof Map<?, ?> cmds) {
            for (Object c : cmds.keySet()) own.put(c.toString().toLowerCase(), new PluginCommand(c.toString()));
        }
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new java.util.logging.Handler() {
            @Override public void publish(LogRecord r) {
                System.out.println((r.getLevel() == Level.INFO ? "" : "[" + r.getLevel() + "] ") + r.getMessage());
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        plugin.init(name, this, new File(base, "plugins/" + name), log, own);
        commands.putAll(own);
        plugins.add(plugin);
        return plugin;
    }

    public void enableAll() {
        for (JavaPlugin p : plugins) {
            try { p.onEnable(); }
            catch (Throwable e) { p.getLogger().severe("Error enabling " + p.getName() + ": " + e); e.printStackTrace(); }
        }
    }

    public void disableAll() {
        for (JavaPlugin p : plugins) {
            try { p.onDisable(); }
            catch (Throwable e) { p.getLogger().severe("Error disabling " + p.getName() + ": " + e); e.printStackTrace(); }
            scheduler.cancelTasks(p);
            handlers.removeIf(h -> h.plugin == p);
        }
    }

    public void tick() { scheduler.tick(); world.tick(); }

    public PlayerImpl join(String name, double x, double y, double z) {
        PlayerImpl p = new PlayerImpl(world, name, new Location(world, x, y, z));
        world.entities.add(p);
        players.put(name.toLowerCase(), p);
        return p;
    }

    public void quit(PlayerImpl p) {
        callEvent(new PlayerQuitEvent(p));
        p.online = false;
        players.remove(p.getName().toLowerCase());
    }

    public void dispatch(CommandSender sender, String line) {
        String[] parts = line.trim().split("\\s+");
        PluginCommand c = commands.get(parts[0].toLowerCase());
        if (c == null || c.getExecutor() == null) { sender.sendMessage("Unknown command. Type \"/help\" for help."); return; }
        // The boolean that onCommand returns is ignored here, whereas Bukkit sends the command's
        // usage message when it returns false.
        try { c.getExecutor().onCommand(sender, c, parts[0], Arrays.copyOfRange(parts, 1, parts.length)); }
        catch (Throwable e) { sender.sendMessage("An internal error occurred while attempting to perform this command"); e.printStackTrace(); }
    }

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, m, info));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.info.priority()));
    }

    @Override public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try { h.method.invoke(h.listener, event); }
            catch (InvocationTargetException e) {
                h.plugin.getLogger().severe("Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin.getName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        }
    }

    @Override public Scheduler getScheduler() { return scheduler; }
    @Override public ScoreboardManager getScoreboardManager() { return this; }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }
    @Override public Player getPlayerExact(String name) { return players.get(name.toLowerCase()); }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    /**
     * The owner is ignored in this stub, while Bukkit keeps it as the inventory's holder.
     */
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inv(size, title); }
    @Override public Scoreboard getMainScoreboard() { return this; }
    @Override public Team getTeam(String name) { return teams.get(name); }
    @Override public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team " + name + " already exists");
        Set<String> entries = new HashSet<>();
        Map<Team.Option, Team.OptionStatus> options = new EnumMap<>(Team.Option.class);
        Team t = new Team() {
            @Override public void addEntry(String e) { entries.add(e); }
            @Override public boolean removeEntry(String e) { return entries.remove(e); }
            @Override public boolean hasEntry(String e) { return entries.contains(e); }
            // Options are only stored here, so no team setting changes collisions or name tags the
            // way a Bukkit team would.
            @Override public void setOption(Option o, OptionStatus s) { options.put(o, s); }
        };
        teams.put(name, t);
        return t;
    }
}
