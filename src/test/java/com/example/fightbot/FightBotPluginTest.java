/*
 * Checks the plugin lifecycle: loading writes default config and name files and reads their
 * values, a rewritten config is read again with unset keys keeping their defaults, the new name
 * list feeds random spawns, and disabling the plugin removes live bots.
 */
package com.example.fightbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.entity.Zombie;
import org.junit.jupiter.api.Test;

class FightBotPluginTest extends ServerTest {

    @Test
    void loadWritesAndReadsConfigRegistersCommandAndDisableRemovesBots() throws Exception {
        Path data = dir.resolve("plugins/FightBot");
        assertTrue(Files.readString(data.resolve("config.yml")).contains("crit-chance: 0.30"));
        assertTrue(Files.readString(data.resolve("botnames.yml")).contains("- BlockBuddy22"));
        assertEquals(0.30, plugin.critChance);
        assertEquals(6, plugin.axeSlot);

        Files.writeString(data.resolve("botnames.yml"), "names:\n  - Zed\n");
        config("crit-chance: 0.9", "hotbar:", "  axe-slot: 3");
        assertEquals(0.9, plugin.critChance);
        // The axe slot is stored one lower than it is configured, so axe-slot 3 becomes 2.
        assertEquals(2, plugin.axeSlot);
        assertEquals(0.6, plugin.tier1);

        run("join Steve", "/fightbot spawn");
        assertEquals("[FightBot] Spawned Zed.", last("Steve"));
        Zombie zed = bot("Zed");

        host.disableAll();
        assertFalse(zed.isValid());
    }
}
