package com.example.fightbot;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.bukkit.entity.Zombie;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.Host;
import standin.PlayerImpl;

/**
 * Loads the plug-in from target/classes into a fresh stand-in server for each test, and drives it
 * with console lines as a user would.
 */
abstract class ServerTest {
    @TempDir Path dir;
    Host host;
    Console console;
    FightBotPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        host = new Host(dir.toFile());
        plugin = (FightBotPlugin) host.load(new File("target/classes"));
        host.enableAll();
        console = new Console(host);
    }

    @AfterEach
    void stop() { host.disableAll(); }

    void run(String... lines) { for (String line : lines) console.run(line); }

    Zombie bot(String name) { return console.bot(name); }

    PlayerImpl player(String name) { return host.players.get(name.toLowerCase()); }

    /** The last message the player was sent, colour codes stripped. */
    String last(String player) {
        List<String> m = player(player).messages;
        return m.isEmpty() ? "" : m.get(m.size() - 1);
    }

    /** The GUI of the bot that the current player has open. */
    Inventory gui() { return console.current.getOpenInventory().getTopInventory(); }

    /** Replaces config.yml with these lines and reloads it; keys left out take their coded defaults. */
    void config(String... lines) throws IOException {
        Files.writeString(dir.resolve("plugins/FightBot/config.yml"), String.join("\n", lines));
        plugin.loadConfig();
    }

    /**
     * Fixes the manager's random rolls for rules that no config value controls: nextDouble gives
     * value, nextInt gives 0 and nextBoolean false.
     */
    void rolls(double value) throws ReflectiveOperationException {
        Field m = FightBotPlugin.class.getDeclaredField("manager");
        m.setAccessible(true);
        Field rng = FightBotManager.class.getDeclaredField("rng");
        rng.setAccessible(true);
        rng.set(m.get(plugin), new Random() {
            @Override public double nextDouble() { return value; }
            @Override public int nextInt(int bound) { return 0; }
            @Override public boolean nextBoolean() { return false; }
        });
    }
}
