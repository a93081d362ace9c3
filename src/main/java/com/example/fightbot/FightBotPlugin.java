/*
 * Starts the plugin and turns its two YAML files into plain fields. On enable it makes sure the
 * data folder exists and loads the configuration. It then builds the bot manager, wires it to the
 * fightbot command as executor and tab completer, and registers it for events; on disable it asks
 * the manager to remove all bots. loadConfig first copies any missing bundled default files, then
 * reads config.yml, converting seconds to ticks, percentages to fractions and 1-based slot numbers
 * to 0-based indices, and reads the name list from botnames.yml with a built-in fallback.
 */
package com.example.fightbot;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class FightBotPlugin extends JavaPlugin {

    /**
     * Stays null until onEnable gets past loadConfig, which is why onDisable checks it.
     */
    private FightBotManager manager;

    // --- base stats ---
    double critChance, retreatHealth, moveSpeed, attackDamage;
    int autoTotemDelay;

    // --- hotbar slots ---
    int axeSlot, foodSlot, webSlot, pearlSlot, bucketSlot, maceSlot, windSlot, elytraSlot;
    boolean useMace;
    double comboDamage;

    // --- gear / potions / water ---
    boolean gearDurability, gearMending, replaceBroken, usePotions;
    double mendingCps;
    int mendingReactionTicks;
    int mendingRepairPerBottle;
    int replaceDelayTicks;
    int mendingBurst;
    int mendingBurstPause;          // pause in ticks between bursts
    int potionCooldownTicks;
    double potionHealthThreshold;
    int webReactionTicks, waterTimeoutTicks;
    double waterPickupRange;

    // --- mace smash ---
    double maceBaseDamage, maceFallMult, maceMaxDamage;
    int windChainMax, maceCooldownTicks;

    // --- combat method toggles ---
    boolean useAxeSwap, useCobwebs, usePearls, useWaterBucket, pearlSelfDamage;

    // --- retreat tiers ---
    double tier1, tier2, tier3, tier4;

    List<String> botNames = new ArrayList<>();

    @Override
    public void onEnable() {
        // Created first because saveResourceIfAbsent writes the default files into this folder.
        if (!getDataFolder().exists()) getDataFolder().mkdirs();
        loadConfig();

        // Built after loadConfig, so every setting field already holds its value when the plugin
        // is passed in.
        manager = new FightBotManager(this);
        FightBotCommand cmd = new FightBotCommand(manager);
        PluginCommand pc = getCommand("fightbot");
        // getCommand returns null when the command isn't declared in plugin.yml; the wiring is
        // then skipped rather than failing.
        if (pc != null) { pc.setExecutor(cmd); pc.setTabCompleter(cmd); }

        getServer().getPluginManager().registerEvents(manager, this);
        getLogger().info("[FightBot] v3.14.2 Player Update enabled.");
    }

    public void loadConfig() {
        // Existing files are left alone, so user edits survive; loadConfig is public, and calling
        // it again re-reads both files and overwrites every field below.
        saveResourceIfAbsent("config.yml");
        saveResourceIfAbsent("botnames.yml");

        FileConfiguration cfg = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));

        critChance        = cfg.getDouble("crit-chance", 0.30);
        retreatHealth     = cfg.getDouble("retreat-health", 4.0);
        moveSpeed         = cfg.getDouble("move-speed", 0.32);
        attackDamage      = cfg.getDouble("attack-damage", 1.0);
        autoTotemDelay    = cfg.getInt("auto-totem-delay", 15);

        axeSlot    = hotbarSlot(cfg, "hotbar.axe-slot", 7);
        foodSlot   = hotbarSlot(cfg, "hotbar.food-slot", 8);
        webSlot    = hotbarSlot(cfg, "hotbar.web-slot", 9);
        pearlSlot  = hotbarSlot(cfg, "hotbar.pearl-slot", 10);
        bucketSlot = hotbarSlot(cfg, "hotbar.bucket-slot", 11);
        maceSlot   = hotbarSlot(cfg, "hotbar.mace-slot", 12);
        windSlot   = hotbarSlot(cfg, "hotbar.wind-slot", 13);
        elytraSlot = hotbarSlot(cfg, "hotbar.elytra-slot", 14);
        comboDamage = cfg.getDouble("combo-damage", 0.0);

        gearDurability = cfg.getBoolean("gear.durability", true);
        gearMending    = cfg.getBoolean("gear.mending", true);
        // Floored at 0.5, so a configured 0.2 becomes 0.5.
        mendingCps     = Math.max(0.5, cfg.getDouble("gear.mending-clicks-per-second", 3.0));
        mendingReactionTicks = cfg.getInt("gear.mending-reaction-ticks", 20);
        mendingRepairPerBottle = cfg.getInt("gear.mending-repair-per-bottle", 15);
        // At least 1; a configured 0 or a negative value becomes 1.
        mendingBurst  = Math.max(1, cfg.getInt("gear.mending-burst", 4));
        mendingBurstPause = cfg.getInt("gear.mending-burst-pause-ticks", 40);
        replaceBroken  = cfg.getBoolean("gear.replace-broken", true);
        replaceDelayTicks = cfg.getInt("gear.replace-delay-ticks", 30);

        usePotions            = cfg.getBoolean("potions.enabled", true);
        // Seconds times 20 ticks per second: the default 20 s becomes 400 ticks.
        potionCooldownTicks   = cfg.getInt("potions.cooldown-seconds", 20) * 20;
        // Percent to fraction: 80 becomes 0.8.
        potionHealthThreshold = cfg.getDouble("potions.health-threshold", 80.0) / 100.0;

        webReactionTicks      = cfg.getInt("water.web-reaction-ticks", 25);
        waterPickupRange      = cfg.getDouble("water.pickup-range", 4.0);
        waterTimeoutTicks     = cfg.getInt("water.pickup-timeout-seconds", 12) * 20;

        useMace         = cfg.getBoolean("mace.enabled", true);
        maceBaseDamage  = cfg.getDouble("mace.base-damage", 6.0);
        maceFallMult    = cfg.getDouble("mace.fall-multiplier", 1.4);
        maceMaxDamage   = cfg.getDouble("mace.max-damage", 24.0);
        windChainMax    = cfg.getInt("mace.wind-chain-max", 3);
        maceCooldownTicks = cfg.getInt("mace.cooldown-seconds", 12) * 20;

        useAxeSwap       = cfg.getBoolean("combat.use-axe-swap", true);
        useCobwebs       = cfg.getBoolean("combat.use-cobwebs", true);
        usePearls        = cfg.getBoolean("combat.use-pearls", true);
        useWaterBucket   = cfg.getBoolean("combat.use-water-bucket", true);
        pearlSelfDamage  = cfg.getBoolean("combat.pearl-self-damage", true);

        // Thresholds are given as percentages and stored as fractions, e.g. 60 becomes 0.6.
        tier1 = cfg.getDouble("retreat.tier1-health", 60.0) / 100.0;
        tier2 = cfg.getDouble("retreat.tier2-health", 40.0) / 100.0;
        tier3 = cfg.getDouble("retreat.tier3-health", 25.0) / 100.0;
        tier4 = cfg.getDouble("retreat.tier4-health", 12.0) / 100.0;

        FileConfiguration nameCfg = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "botnames.yml"));
        botNames = nameCfg.getStringList("names");
        // An absent or empty names list falls back to the manager's built-in list.
        if (botNames == null || botNames.isEmpty()) {
            getLogger().warning("[FightBot] botnames.yml has no names - using built-in defaults.");
            botNames = FightBotManager.DEFAULT_NAMES;
        }
    }

    /**
     * Converts a 1-based slot number to a 0-based index; values outside 1 to 45 fall back to the
     * default. E.g. 7 gives 6, while 0 gives -1 and 50 gives 49, both rejected, so with default 7
     * the result is 6.
     */
    private int hotbarSlot(FileConfiguration cfg, String path, int defaultHuman) {
        int human = cfg.getInt(path, defaultHuman);
        int idx = human - 1;
        return (idx < 0 || idx > 44) ? defaultHuman - 1 : idx;
    }

    @Override public void onDisable() { if (manager != null) manager.removeAll(); }

    /**
     * Copies the same-named resource from the jar root to the data folder only when the file is
     * missing; a missing resource returns silently, and copy failures are logged, not thrown.
     */
    private void saveResourceIfAbsent(String name) {
        File f = new File(getDataFolder(), name);
        if (f.exists()) return;
        try (InputStream in = getClass().getResourceAsStream("/" + name)) {
            if (in == null) return;
            Files.copy(in, f.toPath());
        } catch (Exception e) {
            getLogger().warning("[FightBot] Could not save " + name + ": " + e.getMessage());
        }
    }
}
