// Stand-in for the Paper API's org.bukkit.plugin.java.JavaPlugin; the stand-in loader calls init.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private String name;
    private Server server;
    private File dataFolder;
    private Logger logger;
    private Map<String, PluginCommand> commands;

    public final void init(String name, Server server, File dataFolder, Logger logger, Map<String, PluginCommand> commands) {
        this.name = name; this.server = server; this.dataFolder = dataFolder; this.logger = logger; this.commands = commands;
    }
    @Override public String getName() { return name; }
    public Server getServer() { return server; }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public Logger getLogger() { return logger; }
    /**
     * Looks up only the lowercased name in the map given to init, while the real method also tries
     * the plugin-prefixed form.
     */
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }
    @Override public void onEnable() {}
    @Override public void onDisable() {}
}
