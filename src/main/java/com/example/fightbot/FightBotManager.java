/*
 * Runs combat bots that are Zombie entities shown to players as player disguises, with each bot's
 * state held in a record keyed by its lower-cased name in bots and reverse-indexed by entity UUID
 * in entityToBotKey, so event handlers can reach the record from the entity. Each bot owns a
 * 45-slot inventory: slots 0 to 5 mirror worn armor and hands, the range from 6 holds the
 * designated item slots that the plugin values point at, and slots 14 to 44 are storage that
 * restocking and pickup draw from. The constructor starts four repeating tasks (invisibility and
 * disguise sync, pillaring and bridging, mending and potions, and cooldowns with restocking), and
 * setTarget starts one more fight task per bot that handles retreat tiers, targeting, movement
 * tricks and mace dives. Eating, axe swaps, mace strikes and short item displays each park the
 * real item in a record field, and the GUI, restore and death code read those fields instead of
 * the temporary hand item.
 */
package com.example.fightbot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.PlayerDisguise;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownExpBottle;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustByBlockEvent;
import org.bukkit.event.entity.EntityCombustByEntityEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.event.entity.ExpBottleEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Registered as an event listener. All state lives in the maps below and in per-bot records, and
 * only synchronous scheduler tasks and event handlers change it, so everything here runs on the
 * main server thread.
 */
public class FightBotManager implements Listener {

    /**
     * Chat prefix, used here only for the confirmation sent when a player closes a bot's equipment
     * inventory.
     */
    static final String PREFIX = ChatColor.GRAY + "[" + ChatColor.RED + "FightBot" + ChatColor.GRAY + "] " + ChatColor.RESET;
    /**
     * Period of every per-bot fight task and of the bot-versus-bot task. The fight task also
     * subtracts this value from its own counters, which keeps those counters in game ticks.
     */
    private static final long RETARGET_TICKS = 20L;
    /**
     * Base max health written at spawn. getMaxHp also returns it when the max health attribute
     * cannot be resolved.
     */
    private static final double MAX_HEALTH = 40.0;

    /**
     * Health each food restores when eaten. The key set also defines IS_FOOD and hasFood, so a
     * material missing here is never treated as food.
     */
    private static final Map<Material, Double> FOODS = Map.ofEntries(
        Map.entry(Material.COOKED_BEEF, 6.0),
        Map.entry(Material.COOKED_CHICKEN, 5.0),
        Map.entry(Material.COOKED_PORKCHOP, 6.0),
        Map.entry(Material.COOKED_MUTTON, 5.0),
        Map.entry(Material.COOKED_RABBIT, 5.0),
        Map.entry(Material.COOKED_COD, 4.0),
        Map.entry(Material.COOKED_SALMON, 5.0),
        Map.entry(Material.GOLDEN_APPLE, 8.0),
        Map.entry(Material.ENCHANTED_GOLDEN_APPLE, 16.0),
        Map.entry(Material.BREAD, 4.0),
        Map.entry(Material.PUMPKIN_PIE, 5.0),
        Map.entry(Material.COOKIE, 2.0),
        Map.entry(Material.BAKED_POTATO, 4.0),
        Map.entry(Material.CARROT, 3.0),
        Map.entry(Material.BEETROOT, 2.0),
        Map.entry(Material.MELON_SLICE, 2.0)
    );

    /**
     * Used by randomName only when the plugin's botNames list is null or empty.
     */
    static final List<String> DEFAULT_NAMES = new ArrayList<>(Arrays.asList(
        "BlockBuddy22", "CraftyAlex99", "MineRunnerX7", "PixelSteve55",
        "DirtBuilderHD", "StoneCrafter21", "LavaWalker88", "CreeperKidYT",
        "OakPlanks12", "DiamondDude77", "RedstoneGuy24", "BuildMasterX9",
        "CaveMiner44", "IronHunter360", "FastPickaxeX", "GrassBlocker5",
        "TNTPlayer99", "ZombieDodger7", "SnowySteve11", "FarmBuilderHD",
        "BirchWood88", "NetherKid22", "TorchPlacerX", "GoldMiner101",
        "VillageHero77", "EnderWalker5", "CubeCrafter64", "MiningTimeYT",
        "BedrockBoy22", "RiverCrafter9"
    ));

    /**
     * Keys are lower-cased names, so bot names are case-insensitive, while record.name keeps the
     * casing shown to players.
     */
    private final Map<String, BotRecord> bots = new ConcurrentHashMap<>();
    /**
     * Reverse index from zombie UUID to bot key. Spawn, rename, removal, cleanup and death keep it
     * in step with bots, because every event handler resolves its bot through this map first.
     */
    private final Map<UUID, String> entityToBotKey = new ConcurrentHashMap<>();
    /**
     * Maps a player's UUID to the key of the bot whose inventory that player opened.
     * onInventoryClose removes the entry and writes the edited slots back to the bot.
     */
    private final Map<UUID, String> openGuis = new HashMap<>();
    /**
     * Maps a group key to the lower-cased keys of its member bots. Insertion order is kept, so
     * findBotGroup returns the earliest created group that contains a bot.
     */
    private final Map<String, List<String>> groups = new LinkedHashMap<>();

    /**
     * The three attributes are looked up by reflection, trying the current constant name before
     * the older GENERIC_ one. Each can end up null, and every use checks for that before calling
     * getAttribute.
     */
    private static final Attribute ATTR_MAX_HEALTH =
        resolveAttr("MAX_HEALTH", "GENERIC_MAX_HEALTH");
    private static final Attribute ATTR_SPEED =
        resolveAttr("MOVEMENT_SPEED", "GENERIC_MOVEMENT_SPEED");
    private static final Attribute ATTR_DAMAGE =
        resolveAttr("ATTACK_DAMAGE", "GENERIC_ATTACK_DAMAGE");

    /**
     * Reads a public static Attribute field by name. Any failure, such as a missing field or a
     * failed cast, is swallowed and the next name is tried, and null comes back only when both
     * names fail.
     */
    private static Attribute resolveAttr(String modern, String legacy) {
        for (String n : new String[]{modern, legacy}) {
            try {
                return (Attribute) Attribute.class.getField(n).get(null);
            } catch (Throwable ignored) {}
        }
        return null;
    }

    private final FightBotPlugin plugin;
    private final Random rng = new Random();
    /**
     * Counts runs of the upkeep task, so every fourth run (40 ticks) the disguise is checked and
     * reapplied if it was lost.
     */
    private int upkeepCounter = 0;

    /**
     * UUIDs of bots that onTransform killed because they were turning into drowned. deathMessage
     * consumes the entry to report drowning, and removeBot also clears it.
     */
    private final Set<UUID> drownedBots = new HashSet<>();

    public FightBotManager(FightBotPlugin plugin) {
        this.plugin = plugin;

        // Every 4 ticks, brings each bot's disguise, hidden-name team and custom name in line with
        // whether it has invisibility. lastInvis caches the last state applied, so the disguise is
        // rebuilt only when that state changes. A null lastInvis, which renameBot sets, forces a
        // rebuild on the next run.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (BotRecord r : bots.values()) {
                if (!r.zombie.isValid()) continue;
                boolean invis;
                // If the effect lookup throws, the bot is treated as visible rather than skipped.
                try { invis = r.zombie.hasPotionEffect(PotionEffectType.INVISIBILITY); }
                catch (Throwable t) { invis = false; }
                if (r.lastInvis != null && r.lastInvis == invis) continue;
                // During a mace move, the run returns without storing lastInvis. The change is
                // therefore still pending and gets applied once maceState returns to 0, which
                // stops a re-disguise from happening mid-dive.
                if (r.maceState != 0) continue;

                r.lastInvis = invis;
                applyDisguise(r, invis);

                // The team is created with name tags hidden the first time any bot goes invisible.
                // The entity's UUID string and the bot name are added and removed as a pair, as
                // removeBot, renameBot and onDeath also do.
                try {
                    Scoreboard sb = Bukkit.getScoreboardManager().getMainScoreboard();
                    Team team = sb.getTeam("fightbot_invis");
                    if (team == null) {
                        team = sb.registerNewTeam("fightbot_invis");
                        team.setOption(Team.Option.NAME_TAG_VISIBILITY, Team.OptionStatus.NEVER);
                    }
                    String uuid = r.zombie.getUniqueId().toString();
                    if (invis) {
                        team.addEntry(uuid);
                        team.addEntry(r.name);
                    } else {
                        team.removeEntry(uuid);
                        team.removeEntry(r.name);
                    }
                } catch (Throwable ignored) {}

                // An invisible bot gets a single-space custom name, hidden. A visible one has its
                // white name restored, but only when it differs from the current one, which avoids
                // a name update every 4 ticks.
                if (invis) {
                    r.zombie.setCustomName(" ");
                    r.zombie.setCustomNameVisible(false);
                } else {
                    String want = ChatColor.WHITE + r.name;
                    if (!want.equals(r.zombie.getCustomName())) {
                        r.zombie.setCustomName(want);
                        r.zombie.setCustomNameVisible(true);
                    }
                }
            }
        }, 4L, 4L);

        // Pillar up or bridge toward a target standing higher than the bot
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Every 15 ticks after a 20-tick delay, this task works on the first online, living
            // target in list order, which is not necessarily the nearest one. Any bot that is
            // dead, healing, without targets or not below its target gets its sneak pose cleared.
            for (BotRecord r : bots.values()) {
                if (!r.zombie.isValid() || r.zombie.isDead()) { stopBridgeSneak(r); continue; }
                if (r.healing || r.targets.isEmpty()) { stopBridgeSneak(r); continue; }

                Player target = null;
                for (UUID uuid : r.targets) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null && p.isOnline() && !p.isDead()) { target = p; break; }
                }
                if (target == null) { stopBridgeSneak(r); continue; }

                Location zl = r.zombie.getLocation();
                Location pl = target.getLocation();
                // The target counts as elevated only when its feet are more than 2 blocks above
                // the bot's. For example, a bot at y 64 and a target at y 66.5 qualifies, while a
                // target at y 66 does not. Leaving this state also resets the pillar phase.
                boolean elevated = pl.getY() > zl.getY() + 2.0;
                if (!elevated) {
                    stopBridgeSneak(r);
                    r.buildPhase = 0;
                    continue;
                }

                double dx = pl.getX() - zl.getX();
                double dz = pl.getZ() - zl.getZ();
                // Horizontal distance only. It is floored at 0.01 so the unit vector ux, uz below
                // never divides by zero when the bot stands directly under its target.
                double dist = Math.max(Math.sqrt(dx * dx + dz * dz), 0.01);

                Block below = zl.clone().add(0, -1, 0).getBlock();
                // Ground contact means a solid block under the feet and a vertical speed below
                // 0.12, so a bot still rising from a pillar jump is not treated as grounded.
                boolean onGround = below != null && isSolid(below.getType()) && Math.abs(r.zombie.getVelocity().getY()) < 0.12;

                // Within 3 blocks horizontally the bot pillars in two runs. Phase 0 only looks at
                // the target; phase 1 looks down, jumps with 0.45 upward speed while keeping 20%
                // of its horizontal speed, and resets the phase. One block is gained every two
                // runs, about 30 ticks.
                if (dist < 3.0) {
                    stopBridgeSneak(r);
                    if (!onGround) continue;
                    if (r.buildPhase == 0) {
                        try { r.zombie.lookAt(target); } catch (Throwable ignored) {}
                        r.buildPhase = 1;
                    } else {
                        try { r.zombie.lookAt(zl.clone().add(0, -1, 0)); } catch (Throwable ignored) {}
                        org.bukkit.util.Vector v = r.zombie.getVelocity();
                        r.zombie.setVelocity(new org.bukkit.util.Vector(v.getX() * 0.2, 0.45, v.getZ() * 0.2));
                        // Six ticks later, once the jump has lifted the bot, the block under its
                        // new position becomes cobblestone if it is air or cave air.
                        Bukkit.getScheduler().runTaskLater(plugin, () -> {
                            if (!r.zombie.isValid()) return;
                            Block lander = r.zombie.getLocation().clone().add(0, -1, 0).getBlock();
                            if (lander != null && isSolid(below.getType()) &&
                                (lander.getType() == Material.AIR || lander.getType() == Material.CAVE_AIR)) {
                                lander.setType(Material.COBBLESTONE);
                            }
                        }, 6L);
                        r.buildPhase = 0;
                    }
                    continue;
                }

                // Farther away, the bot bridges instead, probing one block along the horizontal
                // unit direction. For example, with ux 0.6 and uz 0.8 it checks the block at its
                // feet offset by (0.6, 0, 0.8) and the block one lower. It acts only when both are
                // air.
                if (!onGround) continue;
                double ux = dx / dist, uz = dz / dist;
                Block space = zl.clone().add(ux, 0, uz).getBlock();
                Block gap = zl.clone().add(ux, -1, uz).getBlock();
                boolean gapIsAir = space != null && gap != null
                    && (space.getType() == Material.AIR || space.getType() == Material.CAVE_AIR)
                    && (gap.getType() == Material.AIR || gap.getType() == Material.CAVE_AIR);
                if (!gapIsAir) { stopBridgeSneak(r); continue; }

                // bridging is the flag stopBridgeSneak checks, so the sneak pose is cleared only
                // for bots that actually set it.
                r.bridging = true;
                setSneakPose(r, true);
                try { r.zombie.lookAt(zl.clone().add(ux, -1, uz)); } catch (Throwable ignored) {}

                // Fills the gap in front with cobblestone and nudges the bot 0.15 toward the
                // target horizontally, keeping its vertical speed so it does not hop off the new
                // block.
                if (below != null && isSolid(below.getType())) {
                    gap.setType(Material.COBBLESTONE);
                    org.bukkit.util.Vector v = r.zombie.getVelocity();
                    r.zombie.setVelocity(new org.bukkit.util.Vector(ux * 0.15, v.getY(), uz * 0.15));
                }
            }
        }, 20L, 15L);

        // Every 10 ticks after 60, lowers the mend and potion cooldowns by the period and tries
        // mending before potions. A bottle throw marks the hand busy through showInMainHand, so
        // tickPotions then fails its handFree check and at most one throw happens per run.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (BotRecord r : bots.values()) {
                if (!r.zombie.isValid() || r.zombie.isDead()) continue;
                r.mendCooldown = Math.max(0, r.mendCooldown - 10);
                r.potionCooldown = Math.max(0, r.potionCooldown - 10);
                tickMending(r);
                tickPotions(r);
            }
        }, 60L, 10L);

        // The upkeep task runs every 10 ticks after a 40-tick delay. Each cooldown drops by 10 per
        // run, so all of them are measured in game ticks and floored at 0.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            upkeepCounter++;
            for (BotRecord r : bots.values()) {
                if (!r.zombie.isValid() || r.zombie.isDead()) continue;

                r.shieldCooldown = Math.max(0, r.shieldCooldown - 10);
                r.shieldDisabled = Math.max(0, r.shieldDisabled - 10);
                r.eatCooldown = Math.max(0, r.eatCooldown - 10);
                r.dodgeCooldown = Math.max(0, r.dodgeCooldown - 10);
                r.webCooldown = Math.max(0, r.webCooldown - 10);
                r.pearlCooldown = Math.max(0, r.pearlCooldown - 10);
                // An axe swap with 10 or fewer ticks left ends on this run instead of going
                // negative. For example, 40 goes to 30, 20 and 10, then ends on the fourth run.
                if (r.axeSwapTicks > 0) {
                    if (r.axeSwapTicks <= 10) endAxeSwap(r); else r.axeSwapTicks -= 10;
                }
                r.maceCooldown = Math.max(0, r.maceCooldown - 10);

                // Refills empty designated slots from storage. The axe slot is skipped during a
                // swap because the axe is in hand and its slot is meant to be empty, and the mace
                // and elytra slots are skipped during a mace move for the same reason.
                if (r.axeSwapTicks <= 0) restockSlot(r, plugin.axeSlot, IS_AXE);
                restockSlot(r, plugin.foodSlot, IS_FOOD);
                restockSlot(r, plugin.webSlot, IS_WEB);
                restockSlot(r, plugin.pearlSlot, IS_PEARL);
                restockSlot(r, plugin.bucketSlot, IS_BUCKET);
                restockSlot(r, plugin.windSlot, IS_WIND);
                if (r.maceState == 0) restockSlot(r, plugin.pearlSlot, IS_PEARL);
                if (r.maceState == 0) {
                    restockSlot(r, plugin.maceSlot, IS_MACE);
                    restockSlot(r, plugin.elytraSlot, IS_ELYTRA);
                }

                // Handles water bucket placement and pickup, then moves the chunk ticket if the
                // bot has crossed into another chunk.
                tickWaterBucket(r);

                updateChunkTicket(r);

                // Every fourth run, which is every 40 ticks, reapplies the disguise if DisguiseAPI
                // reports the bot as undisguised, using the cached invisibility state.
                if (upkeepCounter % 4 == 0) {
                    try {
                        if (!DisguiseAPI.isDisguised(r.zombie)) {
                            applyDisguise(r, r.lastInvis != null && r.lastInvis);
                        }
                    } catch (Throwable ignored) {}
                }

                // Picks up item entities within 1.3 blocks horizontally and 1 block vertically
                // into storage, skipping any that still have a pickup delay. The sound pitch
                // varies randomly between 1.5 and 2.0.
                for (org.bukkit.entity.Entity e : r.zombie.getNearbyEntities(1.3, 1.0, 1.3)) {
                    if (!(e instanceof org.bukkit.entity.Item itemEntity)) continue;
                    if (itemEntity.getPickupDelay() > 0) continue;
                    if (pickupIntoStorage(r, itemEntity)) {
                        r.zombie.getWorld().playSound(r.zombie.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.3f, 1.5f + rng.nextFloat() * 0.5f);
                    }
                }
            }
        }, 40L, 10L);
    }

    /**
     * Adds a dropped stack to storage slots 14 to 44 in two passes: first it tops up similar
     * partial stacks, then it puts whatever remains into the first empty slot as one stack. For
     * example, 40 cobblestone with 50 already in a slot tops that slot up to 64, and the other 26
     * go into the first empty slot. The entity is removed when fully taken or shrunk to what is
     * left, and the method returns whether anything moved.
     */
    private boolean pickupIntoStorage(BotRecord r, org.bukkit.entity.Item itemEntity) {
        ItemStack stack = itemEntity.getItemStack();
        if (stack == null || stack.getType() == Material.AIR) return false;
        int left = stack.getAmount();
        for (int i = 14; i < 45 && left > 0; i++) {
            ItemStack slot = r.gui.getItem(i);
            int maxStack = stack.getMaxStackSize();
            if (slot != null && slot.isSimilar(stack) && slot.getAmount() < maxStack) {
                int add = Math.min(maxStack - slot.getAmount(), left);
                slot.setAmount(slot.getAmount() + add);
                left -= add;
            }
        }
        if (left > 0) {
            for (int i = 14; i < 45; i++) {
                if (r.gui.getItem(i) == null) {
                    ItemStack put = stack.clone();
                    put.setAmount(left);
                    r.gui.setItem(i, put);
                    left = 0;
                    break;
                }
            }
        }
        // Nothing fitted, so the entity stays unchanged and no pickup sound plays.
        if (left == stack.getAmount()) return false;
        if (left == 0) {
            itemEntity.remove();
        } else {
            stack.setAmount(left);
            itemEntity.setItemStack(stack);
        }
        return true;
    }

    /**
     * Counts any material other than air, cave air, water, lava and cobweb as something a bot can
     * stand on. Bridging, pillaring and landing adjustments all rely on this test.
     */
    private boolean isSolid(Material m) {
        return m != null && m != Material.AIR && m != Material.CAVE_AIR
            && m != Material.WATER && m != Material.LAVA && m != Material.COBWEB;
    }

    /**
     * Sets the sneaking flag on the disguise's watcher, which changes what players see. Nothing
     * happens when the bot has no disguise, and failures are ignored.
     */
    private void setSneakPose(BotRecord r, boolean sneak) {
        try {
            me.libraryaddict.disguise.disguisetypes.Disguise d = DisguiseAPI.getDisguise(r.zombie);
            if (d != null && d.getWatcher() != null) d.getWatcher().setSneaking(sneak);
        } catch (Throwable ignored) {}
    }

    /**
     * Only acts when bridging was set, so bots that were not bridging do not trigger a watcher
     * update on every run of the bridge task.
     */
    private void stopBridgeSneak(BotRecord r) {
        if (r.bridging) {
            r.bridging = false;
            setSneakPose(r, false);
        }
    }

    /**
     * chunkTicketCounts holds how many bots are currently counted in each chunk key.
     * chunkTicketRefs keeps the Chunk object, so its plugin ticket can be removed after the last
     * bot leaves.
     */
    private final Map<String, Integer> chunkTicketCounts = new HashMap<>();
    private final Map<String, org.bukkit.Chunk> chunkTicketRefs = new HashMap<>();

    // Keeps the chunk a bot stands in loaded; tickets are reference-counted per chunk
    private void updateChunkTicket(BotRecord r) {
        // The chunk key has the form world:x:z, for example world:3:-7. When it matches the bot's
        // stored key nothing changes. Otherwise the old chunk is released first, and a ticket is
        // added only when a chunk's count goes from 0 to 1.
        try {
            org.bukkit.Chunk chunk = r.zombie.getLocation().getChunk();
            if (chunk == null) return;
            String key = chunk.getWorld().getName() + ":" + chunk.getX() + ":" + chunk.getZ();
            if (key.equals(r.chunkKey)) return;
            releaseChunkTicket(r);
            int cur = chunkTicketCounts.getOrDefault(key, 0);
            if (cur == 0) {
                chunk.addPluginChunkTicket(plugin);
                chunkTicketRefs.put(key, chunk);
            }
            chunkTicketCounts.put(key, cur + 1);
            r.chunkKey = key;
        } catch (Throwable ignored) {}
    }

    /**
     * Decrements the count of the bot's chunk and removes the plugin ticket once the count reaches
     * zero. For example, with two bots in one chunk the count drops from 2 to 1 and the ticket
     * stays. chunkKey is cleared even if this fails, so the next update counts the bot afresh.
     */
    private void releaseChunkTicket(BotRecord r) {
        if (r.chunkKey == null) return;
        try {
            int cur = chunkTicketCounts.getOrDefault(r.chunkKey, 0) - 1;
            if (cur <= 0) {
                chunkTicketCounts.remove(r.chunkKey);
                org.bukkit.Chunk chunk = chunkTicketRefs.remove(r.chunkKey);
                if (chunk != null) {
                    chunk.removePluginChunkTicket(plugin);
                }
            } else {
                chunkTicketCounts.put(r.chunkKey, cur);
            }
        } catch (Throwable ignored) {}
        r.chunkKey = null;
    }

    /**
     * True only when no temporary item occupies the main hand: not eating, not displaying an item,
     * no axe swap, and no parked mace-hand item or saved weapon. Every action that swaps the hand
     * checks this first.
     */
    private boolean handFree(BotRecord r) {
        return !r.eating && !r.handBusy && r.axeSwapTicks <= 0
                && r.maceSavedHand == null && r.savedWeapon == null;
    }

    /**
     * Returns the item the bot would hold with no swap active, checking the parked fields in the
     * order eating, axe swap, mace, display. openGui uses the same order.
     */
    private ItemStack trueWeapon(BotRecord r, EntityEquipment eq) {
        if (r.eating && r.savedMainHand != null) return r.savedMainHand;
        if (r.axeSwapTicks > 0 && r.savedWeapon != null) return r.savedWeapon;
        if (r.maceSavedHand != null) return r.maceSavedHand;
        if (r.handBusy && r.savedHandItem != null) return r.savedHandItem;
        return eq.getItemInMainHand();
    }

    /**
     * Briefly shows a stack in the main hand and returns false when the hand is not free, so one
     * display never stacks on top of another swap. The current item is parked as a clone and put
     * back after at least 4 ticks. handBusy is cleared even when the bot is gone by then, so the
     * record never stays locked.
     */
    private boolean showInMainHand(BotRecord r, ItemStack stack, int restoreAfterTicks) {
        if (!handFree(r)) return false;
        EntityEquipment eq = r.zombie.getEquipment();
        if (eq == null) return false;
        r.handBusy = true;
        r.savedHandItem = cloneItem(eq.getItemInMainHand());
        eq.setItemInMainHand(stack);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            r.handBusy = false;
            if (!r.zombie.isValid()) return;
            EntityEquipment e2 = r.zombie.getEquipment();
            if (e2 != null) e2.setItemInMainHand(r.savedHandItem);
            r.savedHandItem = null;
        }, Math.max(4, restoreAfterTicks));
        return true;
    }

    /**
     * Searches slots 6 to 44, meaning the designated slots plus storage but not the mirrored
     * equipment in 0 to 5, and returns the first matching index or -1.
     */
    private int findAnywhere(BotRecord r, Predicate<Material> test) {
        for (int i = 6; i < 45; i++) {
            ItemStack s = r.gui.getItem(i);
            if (s != null && s.getType() != Material.AIR && test.test(s.getType())) return i;
        }
        return -1;
    }

    private static final Predicate<Material> IS_XP = m -> m == Material.EXPERIENCE_BOTTLE;
    private static final Predicate<Material> IS_SPLASH = m -> m == Material.SPLASH_POTION;

    /**
     * Recognizes armor by material-name suffix, so every material tier matches.
     */
    private boolean isArmor(Material m) {
        if (m == null) return false;
        String n = m.name();
        return n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE")
            || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS");
    }

    /**
     * Scores gear as tier times 1000 plus 50 per enchantment plus remaining durability in tenths
     * (0 to 10). For example, a diamond helmet with two enchantments at 60% durability scores 5000
     * + 100 + 6 = 5106. Tier dominates unless an item carries 20 or more enchantments.
     */
    private int gearScore(ItemStack s) {
        if (s == null) return -1;
        String n = s.getType().name();
        int tier = n.startsWith("NETHERITE") ? 6 : n.startsWith("DIAMOND") ? 5
                : n.startsWith("IRON") ? 4 : n.startsWith("CHAINMAIL") ? 3
                : n.startsWith("GOLDEN") ? 2 : n.startsWith("LEATHER") ? 1 : 0;
        int enchants = 0;
        try {
            Map<?, ?> map = s.getEnchantments();
            enchants = map == null ? 0 : map.size();
        } catch (Throwable ignored) {}
        int dur = 0;
        try {
            int max = s.getType().getMaxDurability();
            if (max > 0 && s.getItemMeta() instanceof Damageable dmg) {
                dur = (int) (10.0 * (max - dmg.getDamage()) / max);
            }
        } catch (Throwable ignored) {}
        return tier * 1000 + enchants * 50 + dur;
    }

    /**
     * Matches any enchantment whose key text contains "mending".
     */
    private boolean hasMending(ItemStack s) { return hasEnchant(s, "mending"); }

    private boolean hasXp(BotRecord r) { return findAnywhere(r, IS_XP) >= 0; }

    /**
     * True when any worn armor piece or main-hand item with mending has less than 15% of its
     * durability left. For example, with a maximum of 363 and damage 320, 43 remaining is below
     * 54.45, so it returns true. This starts retreat tier 5, and the fight task keeps that retreat
     * going while this stays true.
     */
    private boolean needsMendingRepair(BotRecord r) {
        EntityEquipment eq = r.zombie.getEquipment();
        if (eq == null) return false;
        ItemStack[] worn = {eq.getHelmet(), eq.getChestplate(), eq.getLeggings(),
                eq.getBoots(), eq.getItemInMainHand()};
        for (ItemStack item : worn) {
            if (item == null || !hasMending(item)) continue;
            try {
                int max = item.getType().getMaxDurability();
                if (max <= 0 || !(item.getItemMeta() instanceof Damageable dmg)) continue;
                if (max - dmg.getDamage() < max * 0.15) return true;
            } catch (Throwable ignored) {}
        }
        return false;
    }

    /**
     * Does nothing unless the plugin's gearDurability is set. Wear per hit is max(1, floor of raw
     * damage divided by 4), so 7 damage wears 1 and 12 wears 3. The chestplate is skipped while an
     * elytra is swapped in. Slots are written back only if they held something, and a broken piece
     * comes back as null, which clears it.
     */
    private void damageGear(BotRecord r, double rawDamage) {
        if (!plugin.gearDurability) return;
        EntityEquipment eq = r.zombie.getEquipment();
        if (eq == null) return;
        int amt = Math.max(1, (int) (rawDamage / 4.0));
        ItemStack helm = eq.getHelmet(), chest = eq.getChestplate();
        ItemStack legg = eq.getLeggings(), boot = eq.getBoots();
        if (r.maceSavedChest != null) chest = null;
        ItemStack ghelm  = wearDown(r, helm, amt, "helmet");
        ItemStack gchest = wearDown(r, chest, amt, "chestplate");
        ItemStack glegg  = wearDown(r, legg, amt, "leggings");
        ItemStack gboot  = wearDown(r, boot, amt, "boots");
        if (helm != null) eq.setHelmet(ghelm);
        if (chest != null) eq.setChestplate(gchest);
        if (legg != null) eq.setLeggings(glegg);
        if (boot != null) eq.setBoots(gboot);
        // The replacement check runs when any armor slot is now empty, including one that was
        // already empty before the hit. The replacing flag limits this to one pending task.
        if (plugin.replaceBroken
                && (ghelm == null || gchest == null || glegg == null || gboot == null)) {
            scheduleGearReplace(r);
        }
    }

    /**
     * Adds amt damage and returns the same stack. Returns null, with a break sound, once damage
     * reaches the maximum: for example, a maximum of 240 with damage 238 and amt 3 gives 241, so
     * the item breaks. Items without durability, and any failure, return the stack unchanged.
     */
    private ItemStack wearDown(BotRecord r, ItemStack item, int amt, String slot) {
        if (item == null || item.getType() == Material.AIR) return item;
        try {
            short max = item.getType().getMaxDurability();
            if (max <= 0) return item;
            if (!(item.getItemMeta() instanceof Damageable dmg)) return item;
            int now = dmg.getDamage() + amt;
            if (now >= max) {
                playSoundSafe(r.zombie.getWorld(), r.zombie.getLocation(), "ENTITY_ITEM_BREAK", 1f, 1f);
                return null;
            }
            dmg.setDamage(now);
            item.setItemMeta(dmg);
            return item;
        } catch (Throwable t) {
            return item;
        }
    }

    /**
     * The replacing flag merges repeated requests into one delayed task, which waits the plugin's
     * replaceDelayTicks (at least 1). The task fills only slots that are still empty, and leaves
     * the chestplate alone while an elytra is swapped in.
     */
    private void scheduleGearReplace(BotRecord r) {
        if (r.replacing) return;
        r.replacing = true;
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            r.replacing = false;
            if (!r.zombie.isValid() || r.zombie.isDead()) return;
            EntityEquipment eq = r.zombie.getEquipment();
            if (eq == null) return;
            equipBest(r, eq, "_HELMET", eq.getHelmet() == null);
            equipBest(r, eq, "_CHESTPLATE", eq.getChestplate() == null && r.maceSavedChest == null);
            equipBest(r, eq, "_LEGGINGS", eq.getLeggings() == null);
            equipBest(r, eq, "_BOOTS", eq.getBoots() == null);
        }, Math.max(1, plugin.replaceDelayTicks));
    }

    /**
     * Moves the highest-scoring item whose material name ends with the suffix from slots 6 to 44
     * into the empty armor slot. Because the comparison is strict, a tie keeps the lowest slot.
     * The whole stack is moved.
     */
    private void equipBest(BotRecord r, EntityEquipment eq, String suffix, boolean empty) {
        if (!empty) return;
        int bestSlot = -1, bestScore = -1;
        for (int i = 6; i < 45; i++) {
            ItemStack s = r.gui.getItem(i);
            if (s == null || !s.getType().name().endsWith(suffix)) continue;
            int sc = gearScore(s);
            if (sc > bestScore) { bestScore = sc; bestSlot = i; }
        }
        if (bestSlot < 0) return;
        ItemStack put = r.gui.getItem(bestSlot);
        r.gui.setItem(bestSlot, null);
        switch (suffix) {
            case "_HELMET" -> eq.setHelmet(put);
            case "_CHESTPLATE" -> eq.setChestplate(put);
            case "_LEGGINGS" -> eq.setLeggings(put);
            case "_BOOTS" -> eq.setBoots(put);
        }
        playSoundSafe(r.zombie.getWorld(), r.zombie.getLocation(),
                "ITEM_ARMOR_EQUIP_GENERIC", 0.8f, 1f);
    }

    /**
     * A state machine for mending. The first run that finds damaged mending gear and an XP bottle
     * only sets mending and waits mendingReactionTicks. Later runs throw one bottle each until
     * mendingBurst throws, then pause for mendingBurstPause, unless the bot is in the tier 5
     * retreat, where the pause is skipped.
     */
    private void tickMending(BotRecord r) {
        if (!plugin.gearMending || r.mendCooldown > 0 || !handFree(r) || r.maceState != 0) return;
        boolean urgent = r.healing && r.retreatTier == 5;
        EntityEquipment eq = r.zombie.getEquipment();
        if (eq == null) return;
        boolean needs = false;
        // Any damage at all on a mending item counts here, including the off hand, while
        // needsMendingRepair uses a 15% threshold.
        for (ItemStack it : new ItemStack[]{eq.getHelmet(), eq.getChestplate(), eq.getLeggings(), eq.getBoots(),
                eq.getItemInMainHand(), eq.getItemInOffHand()}) {
            if (it == null || !hasMending(it)) continue;
            try {
                if (it.getItemMeta() instanceof Damageable d && d.getDamage() > 0) { needs = true; break; }
            } catch (Throwable ignored) {}
        }
        if (!needs) { r.mending = false; r.mendBurst = 0; return; }
        int xp = findAnywhere(r, IS_XP);
        if (xp < 0) { r.mending = false; r.mendBurst = 0; return; }
        if (!r.mending) {
            r.mending = true;
            r.mendCooldown = plugin.mendingReactionTicks;
            return;
        }
        if (!urgent && r.mendBurst >= plugin.mendingBurst) {
            r.mendBurst = 0;
            r.mendCooldown = plugin.mendingBurstPause;
            return;
        }
        // The cooldown is 20 divided by mendingCps, floored at 3 ticks. For example, 4 per second
        // gives 5 and 10 per second gives 3. Because this task lowers cooldowns by 10 every 10
        // ticks, any cooldown of 10 or less still allows one bottle per run.
        r.mendBurst++;
        consumeOne(r, xp);
        showInMainHand(r, new ItemStack(Material.EXPERIENCE_BOTTLE, 1), 6);
        // The bottle starts 1.4 blocks up and is thrown almost straight down, with up to 0.04 of
        // random drift on each horizontal axis. If spawning fails, the repair is applied directly
        // so the bottle is not wasted.
        Location base = r.zombie.getLocation().clone().add(0, 1.4, 0);
        try { r.zombie.lookAt(r.zombie.getLocation().clone().add(0, -1, 0)); } catch (Throwable ignored) {}
        try {
            ThrownExpBottle bottle = r.zombie.getWorld().spawn(base, ThrownExpBottle.class);
            bottle.setShooter(r.zombie);
            bottle.setVelocity(new org.bukkit.util.Vector((rng.nextDouble() - 0.5) * 0.08, -0.45,
                    (rng.nextDouble() - 0.5) * 0.08));
        } catch (Throwable t) {
            repairMendingGear(r);
        }
        r.mendCooldown = Math.max(3, (int) (20.0 / plugin.mendingCps));
    }

    /**
     * Takes max(1, mendingRepairPerBottle) damage off each piece with mending. For the main hand,
     * an item parked by a display or by eating is repaired instead of the temporary item shown in
     * hand.
     */
    private void repairMendingGear(BotRecord r) {
        EntityEquipment eq = r.zombie.getEquipment();
        if (eq == null) return;
        int heal = Math.max(1, plugin.mendingRepairPerBottle);
        eq.setHelmet(mendItem(eq.getHelmet(), heal));
        eq.setChestplate(mendItem(eq.getChestplate(), heal));
        eq.setLeggings(mendItem(eq.getLeggings(), heal));
        eq.setBoots(mendItem(eq.getBoots(), heal));
        eq.setItemInOffHand(mendItem(eq.getItemInOffHand(), heal));
        if (r.savedHandItem != null) {
            r.savedHandItem = mendItem(r.savedHandItem, heal);
        } else if (r.savedMainHand != null) {
            r.savedMainHand = mendItem(r.savedMainHand, heal);
        } else {
            eq.setItemInMainHand(mendItem(eq.getItemInMainHand(), heal));
        }
        playSoundSafe(r.zombie.getWorld(), r.zombie.getLocation(), "ENTITY_EXPERIENCE_ORB_PICKUP", 0.7f, 1f);
    }

    /**
     * Items without mending, or without damage, pass through untouched. Damage is floored at 0, so
     * a bottle never overshoots.
     */
    private ItemStack mendItem(ItemStack it, int heal) {
        if (it == null || it.getType() == Material.AIR || !hasMending(it)) return it;
        try {
            if (it.getItemMeta() instanceof Damageable d && d.getDamage() > 0) {
                d.setDamage(Math.max(0, d.getDamage() - heal));
                it.setItemMeta(d);
            }
        } catch (Throwable ignored) {}
        return it;
    }

    /**
     * For bottles a bot threw, cancels the experience orbs and repairs the gear directly instead.
     * Bottles thrown by other zombies are ignored.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onExpBottle(ExpBottleEvent event) {
        ThrownExpBottle bottle = event.getEntity();
        if (bottle == null || !(bottle.getShooter() instanceof Zombie shooter)) return;
        String key = entityToBotKey.get(shooter.getUniqueId());
        if (key == null) return;
        BotRecord r = bots.get(key);
        if (r == null) return;
        event.setExperience(0);
        repairMendingGear(r);
    }

    /**
     * For each name in order, tries the static field first and then the legacy getByName lookup,
     * returning the first effect type found. For example, STRENGTH is tried before
     * INCREASE_DAMAGE.
     */
    private static PotionEffectType effectType(String... names) {
        for (String n : names) {
            try {
                Object obj = PotionEffectType.class.getField(n).get(null);
                if (obj instanceof PotionEffectType pet) return pet;
            } catch (Throwable ignored) {}
            try {
                Object obj = PotionEffectType.class.getMethod("getByName", String.class).invoke(null, n);
                if (obj instanceof PotionEffectType pet) return pet;
            } catch (Throwable ignored) {}
        }
        return null;
    }

    // Reads potion effects reflectively to work with both newer and legacy potion APIs
    private List<PotionEffect> readPotion(ItemStack item) {
        // Custom effects on the item take priority and are returned as they are. Only when there
        // are none is the base potion type read.
        List<PotionEffect> out = new ArrayList<>();
        try {
            ItemMeta meta = item.getItemMeta();
            if (meta == null) return out;
            try {
                Object custom = meta.getClass().getMethod("getCustomEffects").invoke(meta);
                if (custom instanceof List<?> list) {
                    for (Object o : list) if (o instanceof PotionEffect pe) out.add(pe);
                }
            } catch (Throwable ignored) {}
            if (!out.isEmpty()) return out;

            // Reads the base type from getBasePotionType, or else from the older
            // getBasePotionData, which also supplies the upgraded and extended flags. Newer base
            // type names carry STRONG or LONG, which set the same flags.
            String base = null;
            boolean strong = false, extended = false;
            try {
                Object bt = meta.getClass().getMethod("getBasePotionType").invoke(meta);
                if (bt != null) base = bt.toString();
            } catch (Throwable ignored) {}
            if (base == null) {
                try {
                    Object pd = meta.getClass().getMethod("getBasePotionData").invoke(meta);
                    if (pd != null) {
                        Object t = pd.getClass().getMethod("getType").invoke(pd);
                        base = t == null ? null : t.toString();
                        strong = Boolean.TRUE.equals(pd.getClass().getMethod("isUpgraded").invoke(pd));
                        extended = Boolean.TRUE.equals(pd.getClass().getMethod("isExtended").invoke(pd));
                    }
                } catch (Throwable ignored) {}
            }
            if (base == null) return out;
            String up = base.toUpperCase(Locale.ROOT);
            if (up.contains("STRONG")) strong = true;
            if (up.contains("LONG")) extended = true;

            // Maps the base name to one effect by substring. The base duration is 180 seconds, or
            // 45 for regeneration and 90 for slow falling. Healing and unmatched types return an
            // empty list.
            PotionEffectType type = null;
            int secs = 180;
            if (up.contains("STRENGTH")) type = effectType("STRENGTH", "INCREASE_DAMAGE");
            else if (up.contains("SWIFT") || up.contains("SPEED")) type = effectType("SPEED");
            else if (up.contains("REGEN")) { type = effectType("REGENERATION"); secs = 45; }
            else if (up.contains("FIRE_RESISTANCE")) type = effectType("FIRE_RESISTANCE");
            else if (up.contains("LEAPING")) type = effectType("JUMP_BOOST", "JUMP");
            else if (up.contains("INVISIBILITY")) type = effectType("INVISIBILITY");
            else if (up.contains("NIGHT_VISION")) type = effectType("NIGHT_VISION");
            else if (up.contains("SLOW_FALLING")) { type = effectType("SLOW_FALLING"); secs = 90; }
            else if (up.contains("WATER_BREATHING")) type = effectType("WATER_BREATHING");
            else if (up.contains("HEALING")) type = null;

            if (type == null) return out;
            // Extended lasts 8/3 as long and strong lasts half as long, with amplifier 1. For
            // example, LONG_STRENGTH gives 180 * 8 / 3 = 480 seconds (9600 ticks), and
            // STRONG_REGENERATION gives 22 seconds.
            int duration = extended ? secs * 8 / 3 : strong ? secs / 2 : secs;
            out.add(new PotionEffect(type, duration * 20, strong ? 1 : 0, false, true));
        } catch (Throwable ignored) {}
        return out;
    }

    /**
     * True when the base type name contains HEALING, which also covers the strong variant. Any
     * reflection failure gives false.
     */
    private boolean isHealingPotion(ItemStack item) {
        try {
            ItemMeta meta = item.getItemMeta();
            if (meta == null) return false;
            Object bt = null;
            try { bt = meta.getClass().getMethod("getBasePotionType").invoke(meta); } catch (Throwable ignored) {}
            if (bt == null) {
                Object pd = meta.getClass().getMethod("getBasePotionData").invoke(meta);
                if (pd != null) bt = pd.getClass().getMethod("getType").invoke(pd);
            }
            return bt != null && bt.toString().toUpperCase(Locale.ROOT).contains("HEALING");
        } catch (Throwable t) { return false; }
    }

    /**
     * Runs only when the bot has targets and a free hand. Within slots 6 to 44, the first splash
     * potion that qualifies is used. A healing potion qualifies only when the health fraction is
     * at or below potionHealthThreshold: for example, 12 of 40 is 0.3, which passes a threshold of
     * 0.35.
     */
    private void tickPotions(BotRecord r) {
        if (!plugin.usePotions || r.potionCooldown > 0 || !handFree(r)) return;
        if (r.maceState != 0 || r.targets.isEmpty()) return;
        double hpFrac = r.zombie.getHealth() / Math.max(getMaxHp(r), 1);
        int slot = -1;
        for (int i = 6; i < 45; i++) {
            ItemStack s = r.gui.getItem(i);
            if (s == null || s.getType() != Material.SPLASH_POTION) continue;
            if (isHealingPotion(s)) {
                if (hpFrac <= plugin.potionHealthThreshold) { slot = i; break; }
                continue;
            }
            List<PotionEffect> effs = readPotion(s);
            // A potion whose effects cannot be read is thrown anyway. Otherwise it is skipped if
            // the bot already has any one of its effects.
            if (effs.isEmpty()) { slot = i; break; }
            boolean already = false;
            for (PotionEffect e : effs) {
                try { if (r.zombie.hasPotionEffect(e.getType())) already = true; } catch (Throwable ignored) {}
            }
            if (!already) { slot = i; break; }
        }
        if (slot < 0) return;
        // The single item is cloned before consumeOne, because consuming the last item empties the
        // slot.
        ItemStack tossItem = r.gui.getItem(slot).clone();
        tossItem.setAmount(1);
        consumeOne(r, slot);
        showInMainHand(r, tossItem, 10);
        try { r.zombie.lookAt(r.zombie.getLocation().clone().add(0, -1, 0)); } catch (Throwable ignored) {}
        Location base = r.zombie.getLocation().clone().add(0, 1.4, 0);
        try {
            ThrownPotion pot = r.zombie.getWorld().spawn(base, ThrownPotion.class);
            pot.setItem(tossItem);
            pot.setShooter(r.zombie);
            pot.setVelocity(new org.bukkit.util.Vector((rng.nextDouble() - 0.5) * 0.05, -0.5,
                    (rng.nextDouble() - 0.5) * 0.05));
        } catch (Throwable t) {
            // If the thrown potion cannot be spawned, its effect goes straight onto the bot.
            applyPotion(r, tossItem);
        }
        r.potionCooldown = plugin.potionCooldownTicks;
    }

    /**
     * Cancels the splash of a bot's own potion, which stops it from affecting every entity nearby,
     * and applies it to that bot alone through applyPotion.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPotionSplash(PotionSplashEvent event) {
        ThrownPotion pot = event.getPotion();
        if (pot == null || !(pot.getShooter() instanceof Zombie shooter)) return;
        String key = entityToBotKey.get(shooter.getUniqueId());
        if (key == null) return;
        BotRecord r = bots.get(key);
        if (r == null) return;
        event.setCancelled(true);
        applyPotion(r, pot.getItem());
    }

    /**
     * Plays a break sound and heart particles, then adds the potion's timed effects. A healing
     * potion instead heals 4 health, or 8 when strong, capped at max health.
     */
    private void applyPotion(BotRecord r, ItemStack item) {
        Location loc = r.zombie.getLocation();
        playSoundSafe(r.zombie.getWorld(), loc, "ENTITY_SPLASH_POTION_BREAK", 1f, 1f);
        try { r.zombie.getWorld().spawnParticle(org.bukkit.Particle.HEART, loc.clone().add(0, 1, 0), 6, 0.4, 0.4, 0.4, 0); }
        catch (Throwable ignored) {}
        if (item == null) return;
        boolean ok = false;
        for (PotionEffect e : readPotion(item)) {
            try { r.zombie.addPotionEffect(e); ok = true; } catch (Throwable ignored) {}
        }
        // When a timed effect was added and the potion is not healing, the work is done.
        if (ok && !isHealingPotion(item)) return;
        if (isHealingPotion(item)) {
            boolean strong = false;
            // Strength comes from the new base type name containing STRONG, or from the legacy
            // isUpgraded flag.
            try {
                ItemMeta meta = item.getItemMeta();
                Object bt = null;
                try { bt = meta.getClass().getMethod("getBasePotionType").invoke(meta); } catch (Throwable ignored) {}
                if (bt == null) {
                    Object pd = meta.getClass().getMethod("getBasePotionData").invoke(meta);
                    if (pd != null) strong = Boolean.TRUE.equals(pd.getClass().getMethod("isUpgraded").invoke(pd));
                } else {
                    strong = bt.toString().toUpperCase(Locale.ROOT).contains("STRONG");
                }
            } catch (Throwable ignored) {}
            double heal = strong ? 8.0 : 4.0;
            r.zombie.setHealth(Math.min(r.zombie.getHealth() + heal, getMaxHp(r)));
            return;
        }
        for (PotionEffect e : readPotion(item)) {
            try { r.zombie.addPotionEffect(e); } catch (Throwable ignored) {}
        }
    }

    /**
     * Spawns exactly at the location; index 0 skips the spiral spread.
     */
    public String spawnBot(String name, Location location) { return spawnBot(name, location, 0); }

    /**
     * Returns null on success or an error message, and rejects names already used in any casing.
     */
    public String spawnBot(String name, Location location, int index) {
        String key = name.toLowerCase();
        if (bots.containsKey(key)) return "A bot named '" + name + "' already exists.";

        Location spawn = location.clone();
        if (index > 0) {
            // Spread additional bots around the spawn point on a golden-angle spiral
            int ring = (int) Math.ceil((Math.sqrt(index + 1) - 1.0) / 2.0);
            if (ring < 1) ring = 1;
            double angle = index * 2.399963;
            double dist = ring * 1.5;
            spawn.add(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
        }
        Zombie zombie = spawn.getWorld().spawn(spawn, Zombie.class);

        // The zombie is made persistent, exempt from despawning and sunlight burning, and silent.
        // Hurt and death sounds are played by the handlers below instead.
        zombie.setCustomName(ChatColor.WHITE + name);
        zombie.setCustomNameVisible(true);
        zombie.setBaby(false);
        zombie.setPersistent(true);
        zombie.setRemoveWhenFarAway(false);
        try { zombie.setShouldBurnInDay(false); } catch (Throwable ignored) {}
        zombie.setSilent(true);

        // Vanilla pickup is turned off. The upkeep task puts nearby items into the storage slots
        // instead.
        zombie.setCanPickupItems(false);

        // Each attribute is set only when it resolved. Health is set after raising max health to
        // 40, so it is not clamped to the zombie's default maximum.
        AttributeInstance maxHp = ATTR_MAX_HEALTH != null ? zombie.getAttribute(ATTR_MAX_HEALTH) : null;
        AttributeInstance speed = ATTR_SPEED != null ? zombie.getAttribute(ATTR_SPEED) : null;
        AttributeInstance dmg = ATTR_DAMAGE != null ? zombie.getAttribute(ATTR_DAMAGE) : null;
        if (maxHp != null) maxHp.setBaseValue(MAX_HEALTH);
        if (speed != null) speed.setBaseValue(plugin.moveSpeed);
        if (dmg != null) dmg.setBaseValue(plugin.attackDamage);
        zombie.setHealth(MAX_HEALTH);

        // AI stays off until setTarget, roamBot or startPatrol turns it on.
        zombie.setAI(false);
        zombie.setGravity(true);

        // Equipment starts empty, and every slot drops with certainty, so worn items always drop
        // on death. onDeath adds the parked and stored items.
        EntityEquipment eq = zombie.getEquipment();
        if (eq != null) {
            eq.clear();
            eq.setHelmetDropChance(1f);
            eq.setChestplateDropChance(1f);
            eq.setLeggingsDropChance(1f);
            eq.setBootsDropChance(1f);
            eq.setItemInMainHandDropChance(1f);
            eq.setItemInOffHandDropChance(1f);
        }

        // One inventory per bot with no holder, titled by name. renameBot replaces it, because the
        // title is fixed when the inventory is created.
        Inventory gui = Bukkit.createInventory(null, 45,
            ChatColor.WHITE + name + ChatColor.GRAY + " Equipment");

        BotRecord record = new BotRecord(name, zombie, gui);
        bots.put(key, record);
        entityToBotKey.put(zombie.getUniqueId(), key);

        // The disguise is applied straight away; the sync task updates it once invisibility
        // changes.
        applyDisguise(record, false);
        return null;
    }

    /**
     * Refreshes slots 0 to 5 from the worn equipment before opening, showing parked items in place
     * of temporary ones. nvl turns air into an empty slot. The open inventory is recorded by bot
     * key so that closing it writes the slots back.
     */
    private void openGui(Player player, BotRecord r) {
        EntityEquipment eq = r.zombie.getEquipment();
        if (eq != null) {
            r.gui.setItem(0, nvl(eq.getHelmet()));
            ItemStack chest = eq.getChestplate();
            if (r.maceSavedChest != null) chest = r.maceSavedChest;
            r.gui.setItem(1, nvl(chest));
            r.gui.setItem(2, nvl(eq.getLeggings()));
            r.gui.setItem(3, nvl(eq.getBoots()));
            r.gui.setItem(4, nvl(eq.getItemInOffHand()));

            ItemStack mhand = eq.getItemInMainHand();
            if (r.eating && r.savedMainHand != null) mhand = r.savedMainHand;
            else if (r.axeSwapTicks > 0 && r.savedWeapon != null) mhand = r.savedWeapon;
            else if (r.maceSavedHand != null) mhand = r.maceSavedHand;
            else if (r.handBusy && r.savedHandItem != null) mhand = r.savedHandItem;
            r.gui.setItem(5, nvl(mhand));
        }
        player.openInventory(r.gui);
        openGuis.put(player.getUniqueId(), r.name.toLowerCase());
    }

    /**
     * The reverse of openGui. Slots 0 to 5 go back onto the bot, except that during an active swap
     * the chest or main-hand edit goes into the parked field, so it is what gets restored when the
     * swap ends.
     */
    private void applyGui(BotRecord r) {
        EntityEquipment eq = r.zombie.getEquipment();
        if (eq == null) return;
        eq.setHelmet(nvl(r.gui.getItem(0)));
        ItemStack chest = nvl(r.gui.getItem(1));
        // A parked mace-move item is never set to null, because a non-null field is how maceStrike
        // and endMace detect the swap. Clearing the slot stores air instead.
        if (r.maceSavedChest != null) r.maceSavedChest = chest != null ? chest : new ItemStack(Material.AIR); else eq.setChestplate(chest);
        eq.setLeggings(nvl(r.gui.getItem(2)));
        eq.setBoots(nvl(r.gui.getItem(3)));
        eq.setItemInOffHand(nvl(r.gui.getItem(4)));
        ItemStack in = nvl(r.gui.getItem(5));
        if (r.eating) r.savedMainHand = in;
        else if (r.axeSwapTicks > 0) r.savedWeapon = in;
        else if (r.maceSavedHand != null) r.maceSavedHand = in != null ? in : new ItemStack(Material.AIR);
        else if (r.handBusy) r.savedHandItem = in;
        else eq.setItemInMainHand(in);
    }

    /**
     * Returns null on success or an error message. A dead or invalid bot is dropped from the
     * registry. Any previous fight task and patrol are stopped and the combat state is reset. The
     * pearl cooldown is raised to at least 100 ticks, so no pearl is thrown at the start of a
     * fight.
     */
    public String setTarget(String name, List<Player> targets) {
        BotRecord record = bots.get(name.toLowerCase());
        if (record == null) return "No bot named '" + name + "'.";
        if (!record.zombie.isValid() || record.zombie.isDead()) {
            cleanup(name.toLowerCase());
            return "Bot '" + name + "' is no longer alive.";
        }
        if (targets.isEmpty()) return "No valid targets.";

        cancelRetarget(record);
        stopPatrol(record.name);
        record.targets.clear();
        targets.forEach(p -> record.targets.add(p.getUniqueId()));
        record.currentTargetIndex = 0;
        record.healing = false;
        record.roaming = false;
        record.sprintCooldown = 40 + rng.nextInt(40);
        record.dodgeCooldown = 0;
        record.comboCount = 0;
        record.wtapCooldown = 0;
        record.wtapPhase = false;
        record.switchCooldown = 0;
        record.eatCooldown = 0;
        record.pearlCooldown = Math.max(record.pearlCooldown, 100);
        record.lastTargetLoc = null;
        record.zombie.setAI(true);
        record.zombie.setTarget(targets.get(0));
        // Runs after this bot's targets are stored, so its surround angle is counted together with
        // the other bots that share the first target.
        reassignSurroundAngles(targets.get(0));

        // The fight task, running every 20 ticks, works in order: validity, counters, off hand,
        // the healing branch, retreat triggers, the mace check, target choice, then movement
        // tricks. A return at any step skips everything after it for that run.
        record.retargetTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!record.zombie.isValid() || record.zombie.isDead()) {
                cancelRetarget(record);
                return;
            }
            double max = getMaxHp(record);
            // Counters here drop by RETARGET_TICKS because this task runs that often, unlike the
            // 10-tick upkeep task.
            record.sprintCooldown -= RETARGET_TICKS;
            record.wtapCooldown -= RETARGET_TICKS;
            record.switchCooldown -= RETARGET_TICKS;

            // Refills an empty off hand from storage on every run, preferring a totem.
            ensureOffhand(record);

            // While healing, tierTicks counts time spent in the current retreat in game ticks.
            if (record.healing) {
                record.tierTicks += RETARGET_TICKS;
                Player enemy = nearestTarget(record);
                double enemyDist = enemy != null
                        ? record.zombie.getLocation().distance(enemy.getLocation()) : 99;
                // Tier 5 flees at 0.45 speed from any enemy within 8 blocks, and otherwise eats
                // below 60% health. The bottles themselves come from the mending task. The retreat
                // ends once no gear needs repair or no XP bottle is left.
                if (record.retreatTier == 5) {
                    // Mending retreat: keep distance while repairing gear with XP bottles
                    if (enemy != null && enemyDist < 8.0) {
                        Location zl = record.zombie.getLocation(), pl = enemy.getLocation();
                        double dx = zl.getX() - pl.getX(), dz = zl.getZ() - pl.getZ();
                        double len = Math.max(Math.sqrt(dx * dx + dz * dz), 0.01);
                        try { record.zombie.lookAt(zl.clone().add(dx / len * 4, 0, dz / len * 4)); } catch (Throwable ignored) {}
                        record.zombie.setVelocity(new org.bukkit.util.Vector(dx / len * 0.45, 0.05, dz / len * 0.45));
                    } else if (record.zombie.getHealth() < max * 0.60 && !record.eating) {
                        startEating(record);
                    }
                    if (!needsMendingRepair(record) || !hasXp(record)) {
                        record.healing = false;
                        record.retreatTier = 0;
                        record.zombie.setAI(true);
                    }
                    return;
                }
                // Tier 3 spends its first 60 ticks, three runs, backing off at 0.35 while facing
                // the enemy, and webs the enemy's block if it comes within 3 blocks. After that it
                // falls through to the shared kiting and eating branches.
                if (record.retreatTier == 3 && record.tierTicks <= 60 && enemy != null) {
                    // Back off while facing the enemy, webbing it if it follows closely
                    try { record.zombie.lookAt(enemy); } catch (Throwable ignored) {}
                    Location zl = record.zombie.getLocation(), pl = enemy.getLocation();
                    double dx = zl.getX() - pl.getX(), dz = zl.getZ() - pl.getZ();
                    double len = Math.max(Math.sqrt(dx * dx + dz * dz), 0.01);
                    record.zombie.setVelocity(new org.bukkit.util.Vector(
                            dx / len * 0.35, 0.05, dz / len * 0.35));
                    if (plugin.useCobwebs && record.webCooldown <= 0
                            && enemyDist < 3.0 && slotStocked(record, plugin.webSlot, IS_WEB) && handFree(record)
                            && placeWebAt(pl.getBlock())) {
                        consumeOne(record, plugin.webSlot);
                        showInMainHand(record, new ItemStack(Material.COBWEB, 1), 8);
                        record.webCooldown = 20;
                    }
                } else if (enemy != null && enemyDist < 12.0 && !record.eating) {
                    // Run away before eating
                    Location zl = record.zombie.getLocation(), pl = enemy.getLocation();
                    // Kites at 0.42 while an enemy is within 12 blocks. The same push is applied
                    // again 10 ticks later, so it covers most of the 20-tick gap between runs,
                    // unless the bot has started eating or left the retreat.
                    double dx = zl.getX() - pl.getX(), dz = zl.getZ() - pl.getZ();
                    double len = Math.max(Math.sqrt(dx * dx + dz * dz), 0.01);
                    record.zombie.setTarget(null);
                    try { record.zombie.lookAt(zl.clone().add(dx / len * 4, 0, dz / len * 4)); } catch (Throwable ignored) {}

                    org.bukkit.util.Vector kite = new org.bukkit.util.Vector(dx / len * 0.42, 0.05, dz / len * 0.42);
                    record.zombie.setVelocity(kite);
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if (record.zombie.isValid() && record.healing && !record.eating)
                            record.zombie.setVelocity(kite);
                    }, 10L);
                } else {
                    // Far from enemies, the bot eats. If it cannot eat, for lack of food or a free
                    // hand, the retreat ends and AI resumes.
                    if (!record.eating && !startEating(record)) {
                        record.healing = false;
                        record.retreatTier = 0;
                        record.zombie.setAI(true);
                        return;
                    }
                    if (enemy != null && record.eating) {
                        // Drift away slowly while eating
                        Location zl = record.zombie.getLocation(), pl = enemy.getLocation();
                        double dx = zl.getX() - pl.getX(), dz = zl.getZ() - pl.getZ();
                        double len = Math.max(Math.sqrt(dx * dx + dz * dz), 0.01);
                        record.zombie.setVelocity(new org.bukkit.util.Vector(dx / len * 0.20, 0.05, dz / len * 0.20));
                    }
                }
                // Every tier except 5 ends only at full health, for example 40 of 40.
                if (record.zombie.getHealth() >= max) {
                    record.healing = false;
                    record.retreatTier = 0;
                    record.zombie.setAI(true);
                }
                return;
            }

            // Gear repair outranks every health tier.
            if (plugin.gearMending && needsMendingRepair(record) && hasXp(record)) {
                enterRetreat(record, 5);
                return;
            }
            double frac = record.zombie.getHealth() / Math.max(max, 1);
            // The health fraction is checked against the tiers from 4 down, and the first
            // threshold it is at or below wins. Tier 4 throws a pearl in a random horizontal
            // direction (1.3 horizontally, 0.45 up) and then retreats. Tiers 3 and 2 need food.
            // Tier 1 only eats in place, with an 80-tick gap between meals.
            if (frac <= plugin.tier4 && plugin.usePearls && record.pearlCooldown <= 0
                    && slotStocked(record, plugin.pearlSlot, IS_PEARL)) {
                double a = rng.nextDouble() * Math.PI * 2;
                try {
                    record.zombie.lookAt(record.zombie.getLocation().clone()
                            .add(Math.cos(a) * 8.0, 0, Math.sin(a) * 8.0));
                } catch (Throwable ignored) {}
                throwPearl(record, new org.bukkit.util.Vector(Math.cos(a) * 1.3, 0.45, Math.sin(a) * 1.3));
                enterRetreat(record, 4);
                return;
            }
            if (frac <= plugin.tier3 && hasFood(record)) {
                enterRetreat(record, 3);
                return;
            }
            if (frac <= plugin.tier2 && hasFood(record)) {
                enterRetreat(record, 2);
                return;
            }
            if (frac <= plugin.tier1 && !record.eating
                    && record.eatCooldown <= 0
                    && startEating(record)) {
                record.eatCooldown = 80;
            }

            // During a mace move the dive task controls the bot, so targeting and movement are
            // skipped.
            if (record.maceState != 0) return;

            Player target = null;
            // While switchCooldown runs, the bot stays on its current target index, moving on to
            // the next live target only if the current one is gone. When the cooldown ends, it
            // picks the nearest live target and holds it for 40 ticks (two runs).
            if (record.switchCooldown > 0) {
                for (int i = 0; i < record.targets.size(); i++) {
                    int idx = (record.currentTargetIndex + i) % record.targets.size();
                    Player p = Bukkit.getPlayer(record.targets.get(idx));
                    if (p != null && p.isOnline() && !p.isDead()) {
                        target = p;
                        record.currentTargetIndex = idx;
                        break;
                    }
                }
            } else {
                double best = Double.MAX_VALUE;
                for (UUID uuid : record.targets) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null && p.isOnline() && !p.isDead()) {
                        double d = record.zombie.getLocation().distanceSquared(p.getLocation());
                        if (d < best) { best = d; target = p; }
                    }
                }
                record.switchCooldown = 40;
            }
            if (target == null) { record.zombie.setTarget(null); return; }
            record.zombie.setTarget(target);
            // Brings the index in line with the chosen target, clamped to 0 if it cannot be found.
            record.currentTargetIndex = Math.max(record.targets.indexOf(target.getUniqueId()), 0);

            Location zl = record.zombie.getLocation();
            Location pl = target.getLocation();
            org.bukkit.util.Vector toTarget = pl.toVector().subtract(zl.toVector()).normalize();
            double dist = zl.distance(pl);
            // A bot standing exactly on its target has no direction; any one keeps the velocity finite.
            if (dist == 0) toTarget = new org.bukkit.util.Vector(1, 0, 0);

            // The shield is raised for a single run at most. A raised shield is lowered with a
            // cooldown of 40 to 79 ticks. Otherwise, with a shield that is not disabled or cooling
            // down, it rises with a 50% chance when the target is within 4.5 blocks.
            EntityEquipment eqb = record.zombie.getEquipment();
            ItemStack offHeld = eqb != null ? eqb.getItemInOffHand() : null;
            boolean hasShield = !record.eating
                    && offHeld != null && offHeld.getType() == Material.SHIELD;
            if (record.shieldRaised) {
                record.shieldRaised = false;
                setOffhandRaised(record, false);
                record.shieldCooldown = 40 + rng.nextInt(40);
            } else if (hasShield && record.shieldDisabled <= 0
                    && record.shieldCooldown <= 0 && dist < 4.5 && rng.nextDouble() < 0.5) {
                record.shieldRaised = true;
                setOffhandRaised(record, true);
            }

            // An eating bot within 6 blocks backs off at 0.25, keeping its vertical speed.
            if (record.eating && dist < 6.0) {
                org.bukkit.util.Vector away = toTarget.clone().multiply(-0.25);
                record.zombie.setVelocity(new org.bukkit.util.Vector(away.getX(),
                        record.zombie.getVelocity().getY(), away.getZ()));
            }

            // Target movement since the last tick, used to detect it running away
            org.bukkit.util.Vector vel = new org.bukkit.util.Vector(0, 0, 0);
            // The displacement covers one 20-tick run and is horizontal only. The target counts as
            // fleeing when it moved more than 2.5 blocks and away from the bot, since toTarget
            // points from bot to target. For example, 3 blocks straight away qualifies.
            if (record.lastTargetLoc != null && pl.getWorld() != null
                    && pl.getWorld().equals(record.lastTargetLoc.getWorld())) {
                vel = new org.bukkit.util.Vector(pl.getX() - record.lastTargetLoc.getX(), 0,
                        pl.getZ() - record.lastTargetLoc.getZ());
            }
            record.lastTargetLoc = pl.clone();
            double speed = Math.sqrt(vel.getX() * vel.getX() + vel.getZ() * vel.getZ());
            boolean fleeing = speed > 2.5
                    && (vel.getX() * toTarget.getX() + vel.getZ() * toTarget.getZ()) > 0;

            // Against a blocking target within 4 blocks, moves the axe from its slot into the hand
            // for 40 ticks, parking the current weapon. onBotHitPlayer ends the swap early once
            // the axe disables the shield.
            if (plugin.useAxeSwap && !record.eating && record.savedWeapon == null
                    && !record.handBusy && record.maceSavedHand == null
                    && dist < 4.0
                    && target.isBlocking() && slotStocked(record, plugin.axeSlot, IS_AXE)) {
                if (eqb != null) {
                    record.savedWeapon = cloneItem(eqb.getItemInMainHand());
                    eqb.setItemInMainHand(record.gui.getItem(plugin.axeSlot));
                    record.gui.setItem(plugin.axeSlot, null);
                    record.axeSwapTicks = 40;
                }
            }

            // Webs the block 2 blocks ahead of a fleeing target that is 3 to 9 blocks away, then
            // waits 40 ticks before the next web.
            if (plugin.useCobwebs && record.webCooldown <= 0 && fleeing && !record.eating
                    && dist > 3.0 && dist < 9.0 && slotStocked(record, plugin.webSlot, IS_WEB)) {
                double ux = vel.getX() / Math.max(speed, 0.01);
                double uz = vel.getZ() / Math.max(speed, 0.01);
                Location spot = pl.clone().add(ux * 2.0, 0, uz * 2.0);
                if (handFree(record) && placeWebAt(spot.getBlock())) {
                    consumeOne(record, plugin.webSlot);
                    showInMainHand(record, new ItemStack(Material.COBWEB, 1), 8);
                    try { record.zombie.lookAt(spot); } catch (Throwable ignored) {}
                    record.webCooldown = 40;
                }
            }

            // Pearls ahead of a fleeing target 10 to 24 blocks away. The landing offset along the
            // target's motion is speed * 0.5 - 1.5: for example, speed 5 lands 1 block ahead and
            // speed 2.6 lands 0.2 behind. Horizontal power is min(1.6, 0.35 + 0.055 per block) and
            // lift is 0.35 + 0.02 per block, so at 15 blocks that is 1.175 and 0.65.
            if (plugin.usePearls && record.pearlCooldown <= 0 && fleeing && !record.eating
                    && dist > 10.0 && dist < 24.0 && slotStocked(record, plugin.pearlSlot, IS_PEARL)) {
                double ux = vel.getX() / Math.max(speed, 0.01);
                double uz = vel.getZ() / Math.max(speed, 0.01);
                double land = speed * 0.5 - 1.5;
                Location spot = pl.clone().add(ux * land, 0, uz * land);
                try { record.zombie.lookAt(spot); } catch (Throwable ignored) {}
                org.bukkit.util.Vector launch = spot.toVector().subtract(zl.toVector());
                double hd = Math.max(Math.sqrt(launch.getX() * launch.getX()
                        + launch.getZ() * launch.getZ()), 0.01);
                double power = Math.min(1.6, 0.35 + hd * 0.055);
                throwPearl(record, new org.bukkit.util.Vector(launch.getX() / hd * power,
                        0.35 + hd * 0.02, launch.getZ() / hd * power));
            }

            // A mace move needs a mace and a wind charge, with the target 3 to 28 blocks away.
            // With a pearl stocked the bot uses the aerial pearl start, otherwise a wind jump. The
            // rest of the run is skipped either way.
            if (plugin.useMace && record.maceState == 0 && record.maceCooldown <= 0 && !record.eating
                    && record.axeSwapTicks <= 0 && !record.handBusy && dist > 3.0 && dist < 28.0
                    && slotStocked(record, plugin.maceSlot, IS_MACE)
                    && slotStocked(record, plugin.windSlot, IS_WIND)) {
                if (slotStocked(record, plugin.pearlSlot, IS_PEARL)) startMaceAerial(record);
                else startMaceWindJump(record, target);
                return;
            }

            // Probes 2 blocks ahead. It counts as a wall when that block is lava, water over air,
            // or has air below it at y below 1. A wall adds a perpendicular sidestep of 0.5 on top
            // of the current velocity.
            Location ahead = zl.clone().add(toTarget.getX() * 2.0, 0, toTarget.getZ() * 2.0);
            Block front = ahead.getBlock();
            Block front2 = ahead.clone().add(0, -1, 0).getBlock();
            boolean wall = false;
            if (front != null && front2 != null) {
                wall = front.getType() == Material.LAVA
                        || (front.getType() == Material.WATER && front2.getType() == Material.AIR)
                        || (front2.getType() == Material.AIR && ahead.getY() < 1);
            }

            // Open doors and gates in the way and close them again later
            Location doorNear = zl.clone().add(toTarget.getX(), 0, toTarget.getZ());
            // Checks the feet and head blocks one block ahead. Each one it opens is closed 60
            // ticks later, but only if it is still open then.
            for (int dy = 0; dy <= 1; dy++) {
                Block door = doorNear.clone().add(0, dy, 0).getBlock();
                if (door == null || !isOpenable(door.getType())) continue;
                org.bukkit.block.data.BlockData data = door.getBlockData();
                if (data instanceof org.bukkit.block.data.Openable op && !op.isOpen()) {
                    op.setOpen(true);
                    door.setBlockData(data);
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        org.bukkit.block.data.BlockData d2 = door.getBlockData();
                        if (d2 instanceof org.bukkit.block.data.Openable op2 && op2.isOpen()) {
                            op2.setOpen(false);
                            door.setBlockData(d2);
                        }
                    }, 60L);
                }
            }

            if (wall) {
                org.bukkit.util.Vector side = new org.bukkit.util.Vector(
                        -toTarget.getZ(), 0, toTarget.getX()).multiply(0.5);
                record.zombie.setVelocity(record.zombie.getVelocity().add(side));
            }

            // A two-run W-tap within 4 blocks. The first run backs off at 0.45 with a cooldown of
            // 5, which the next run's 20-tick decrement clears at once. The second run rushes in
            // at 0.75, then waits 20 to 39 ticks, which is one or two runs.
            if (record.wtapCooldown <= 0 && dist < 4.0) {
                if (!record.wtapPhase) {
                    org.bukkit.util.Vector push = toTarget.clone().multiply(-0.45);
                    record.zombie.setVelocity(new org.bukkit.util.Vector(push.getX(),
                            record.zombie.getVelocity().getY(), push.getZ()));
                    record.wtapPhase = true;
                    record.wtapCooldown = 5;
                } else {
                    org.bukkit.util.Vector rush = toTarget.clone().multiply(0.75);
                    record.zombie.setVelocity(new org.bukkit.util.Vector(rush.getX(),
                            record.zombie.getVelocity().getY(), rush.getZ()));
                    record.wtapPhase = false;
                    record.wtapCooldown = 20 + rng.nextInt(20);
                }
            }

            // Within 10 blocks, leaps at 0.7 with 0.1 lift, then waits 50 to 79 ticks (three or
            // four runs) and arms a combo of 1 or 2 extra hits.
            if (record.sprintCooldown <= 0 && dist < 10.0 && !record.shieldRaised && !record.eating) {
                org.bukkit.util.Vector leap = toTarget.clone().multiply(0.7);
                leap.setY(0.1);
                record.zombie.setVelocity(leap);
                record.sprintCooldown = 50 + rng.nextInt(30);
                record.comboCount = 1 + rng.nextInt(2);
            }

            // For a target falling within 8 blocks, steers at 0.4 toward where its current
            // horizontal velocity puts it 8 ticks later.
            if (target.getVelocity().getY() < -0.1 && dist < 8.0) {
                org.bukkit.util.Vector vel2 = target.getVelocity();
                Location predicted = pl.clone().add(vel2.getX() * 8, 0, vel2.getZ() * 8);
                org.bukkit.util.Vector chase = predicted.toVector().subtract(zl.toVector())
                        .normalize().multiply(0.4);
                record.zombie.setVelocity(new org.bukkit.util.Vector(chase.getX(),
                        record.zombie.getVelocity().getY(), chase.getZ()));
            }

            // Steer toward this bot's assigned spot on a circle around the target
            double a = Math.toRadians(record.surroundAngle);
            // The spot lies 2.5 blocks from the target at this bot's angle. For example, four bots
            // sharing a target get 0, 90, 180 and 270 degrees. The 0.12 nudge is added only while
            // the bot is more than 1 block from its spot.
            double sx = pl.getX() + 2.5 * Math.cos(a), sz = pl.getZ() + 2.5 * Math.sin(a);
            double sdx = sx - zl.getX(), sdz = sz - zl.getZ();
            double slen = Math.sqrt(sdx * sdx + sdz * sdz);
            if (slen > 1.0) {
                org.bukkit.util.Vector nudge = new org.bukkit.util.Vector(
                        sdx / slen * 0.12, 0, sdz / slen * 0.12);
                record.zombie.setVelocity(record.zombie.getVelocity().add(nudge));
            }

            // Each run within 3.5 blocks deals one extra hit of the current attack damage times
            // comboDamage, and uses up one combo hit. For example, 6 damage times 0.5 gives 3.
            // Moving out of range cancels the rest of the combo.
            if (record.comboCount > 0 && !record.shieldRaised && !record.eating) {
                if (dist <= 3.5) {
                    if (plugin.comboDamage > 0) {
                        AttributeInstance dmg = ATTR_DAMAGE != null
                            ? record.zombie.getAttribute(ATTR_DAMAGE) : null;
                        double base = dmg != null ? dmg.getValue() : plugin.attackDamage;
                        target.damage(base * plugin.comboDamage, record.zombie);
                    }
                    record.comboCount--;
                } else {
                    record.comboCount = 0;
                }
            }
        }, 0L, RETARGET_TICKS);
        return null;
    }

    /**
     * Skipped while totemDelay runs after a totem pop. Otherwise an empty off hand takes one
     * totem, or else one shield, from storage slots 14 to 44.
     */
    private void ensureOffhand(BotRecord r) {
        if (r.totemDelay > 0) return;
        EntityEquipment eq = r.zombie.getEquipment();
        if (eq == null) return;
        ItemStack off = eq.getItemInOffHand();
        if (off != null && off.getType() != Material.AIR) return;
        int slot = findInStorage(r, Material.TOTEM_OF_UNDYING);
        if (slot < 0) slot = findInStorage(r, Material.SHIELD);
        if (slot < 0) return;
        ItemStack item = r.gui.getItem(slot);
        ItemStack toEquip = item.clone();
        toEquip.setAmount(1);
        eq.setItemInOffHand(toEquip);
        if (item.getAmount() > 1) item.setAmount(item.getAmount() - 1);
        else r.gui.setItem(slot, null);
        r.zombie.getWorld().playSound(r.zombie.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.6f, 1f);
    }

    /**
     * Returns the first storage slot (14 to 44) holding exactly this material, or -1.
     */
    private int findInStorage(BotRecord r, Material mat) {
        for (int i = 14; i < 45; i++) {
            ItemStack s = r.gui.getItem(i);
            if (s != null && s.getType() == mat) return i;
        }
        return -1;
    }

    /**
     * Rebuilds the player disguise named after the bot, with name and watcher visibility following
     * the invisible flag. The six equipment slots are cloned before and written back afterwards,
     * so the bot's gear is the same after the rebuild as before.
     */
    private void applyDisguise(BotRecord r, boolean invisible) {
        EntityEquipment eq = r.zombie.getEquipment();
        ItemStack helm = null, chest = null, legg = null, boot = null, off = null, hand = null;
        if (eq != null) {
            helm = cloneItem(eq.getHelmet());
            chest = cloneItem(eq.getChestplate());
            legg = cloneItem(eq.getLeggings());
            boot = cloneItem(eq.getBoots());
            off = cloneItem(eq.getItemInOffHand());
            hand = cloneItem(eq.getItemInMainHand());
        }
        try {
            try { DisguiseAPI.undisguiseToAll(r.zombie); } catch (Throwable ignored) {}
            PlayerDisguise disguise = new PlayerDisguise(r.name);
            try { disguise.setNameVisible(!invisible); } catch (Throwable ignored) {}
            try { disguise.setDisplayedInTab(true); } catch (Throwable ignored) {}
            try { disguise.setReplaceSounds(true); } catch (Throwable ignored) {}
            try { disguise.getWatcher().setInvisible(invisible); } catch (Throwable ignored) {}
            DisguiseAPI.disguiseToAll(r.zombie, disguise);
        } catch (Throwable ignored) {}
        if (eq != null) {
            eq.setHelmet(helm);
            eq.setChestplate(chest);
            eq.setLeggings(legg);
            eq.setBoots(boot);
            eq.setItemInOffHand(off);
            eq.setItemInMainHand(hand);
        }
    }

    /**
     * Returns null when there is no disguise or its watcher is not a living one. Callers then skip
     * the pose change.
     */
    private me.libraryaddict.disguise.disguisetypes.watchers.LivingWatcher livingWatcher(BotRecord r) {
        try {
            me.libraryaddict.disguise.disguisetypes.Disguise d = DisguiseAPI.getDisguise(r.zombie);
            if (d == null) return null;
            if (d.getWatcher() instanceof me.libraryaddict.disguise.disguisetypes.watchers.LivingWatcher lw) return lw;
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Raising the off hand is how players see a shield block.
     */
    private void setOffhandRaised(BotRecord r, boolean raised) {
        me.libraryaddict.disguise.disguisetypes.watchers.LivingWatcher lw = livingWatcher(r);
        if (lw != null) {
            try { lw.setOffhandRaised(raised); } catch (Throwable ignored) {}
        }
    }

    /**
     * A raised main hand is the eating pose that startEating shows.
     */
    private void setMainHandRaised(BotRecord r, boolean raised) {
        me.libraryaddict.disguise.disguisetypes.watchers.LivingWatcher lw = livingWatcher(r);
        if (lw != null) {
            try { lw.setMainHandRaised(raised); } catch (Throwable ignored) {}
        }
    }

    /**
     * The designated-slot tests. The mace and wind charge are matched by material name rather than
     * by a Material constant, so neither constant is referenced here.
     */
    private static final Predicate<Material> IS_FOOD = FOODS::containsKey;
    private static final Predicate<Material> IS_AXE = m -> m != null && m.name().endsWith("_AXE");
    private static final Predicate<Material> IS_WEB = m -> m == Material.COBWEB;
    private static final Predicate<Material> IS_PEARL = m -> m == Material.ENDER_PEARL;
    private static final Predicate<Material> IS_BUCKET = m -> m == Material.WATER_BUCKET;
    private static final Predicate<Material> IS_MACE = m -> m != null && m.name().equals("MACE");
    private static final Predicate<Material> IS_WIND = m -> m != null && m.name().equals("WIND_CHARGE");
    private static final Predicate<Material> IS_ELYTRA = m -> m == Material.ELYTRA;

    /**
     * Indices outside 0 to 44 count as unstocked, so an out-of-range slot value turns that feature
     * off.
     */
    private boolean slotStocked(BotRecord r, int slot, Predicate<Material> test) {
        if (slot < 0 || slot > 44) return false;
        ItemStack s = r.gui.getItem(slot);
        return s != null && s.getType() != Material.AIR && test.test(s.getType());
    }

    /**
     * Fills an empty designated slot by moving the whole first matching stack out of storage (14
     * to 44). It never merges, and leaves an occupied slot untouched.
     */
    private void restockSlot(BotRecord r, int target, Predicate<Material> test) {
        if (target < 0 || target > 44) return;
        ItemStack cur = r.gui.getItem(target);
        if (cur != null && cur.getType() != Material.AIR) return;
        for (int i = 14; i < 45; i++) {
            ItemStack s = r.gui.getItem(i);
            if (s != null && s.getType() != Material.AIR && test.test(s.getType())) {
                r.gui.setItem(target, s);
                r.gui.setItem(i, null);
                return;
            }
        }
    }

    /**
     * Removes one item, clearing the slot when it was the last. Out-of-range slots and empty slots
     * are ignored.
     */
    private void consumeOne(BotRecord r, int slot) {
        if (slot < 0 || slot > 44) return;
        ItemStack s = r.gui.getItem(slot);
        if (s == null) return;
        if (s.getAmount() > 1) s.setAmount(s.getAmount() - 1);
        else r.gui.setItem(slot, null);
    }

    /**
     * Food counts whether it sits in the food slot or anywhere in storage, since startEating
     * restocks the food slot before eating.
     */
    private boolean hasFood(BotRecord r) {
        if (slotStocked(r, plugin.foodSlot, IS_FOOD)) return true;
        for (int i = 14; i < 45; i++) {
            ItemStack s = r.gui.getItem(i);
            if (s != null && FOODS.containsKey(s.getType())) return true;
        }
        return false;
    }

    /**
     * Ends any mace move first, so its parked chest and hand items are restored before the retreat
     * begins.
     */
    private void enterRetreat(BotRecord r, int tier) {
        endMace(r);
        r.healing = true;
        r.retreatTier = tier;
        r.tierTicks = 0;
        r.zombie.setTarget(null);
    }

    /**
     * Places a web only into air or cave air, and returns whether it did. Callers consume a web
     * only on success.
     */
    private boolean placeWebAt(Block b) {
        if (b == null) return false;
        Material m = b.getType();
        if (m != Material.AIR && m != Material.CAVE_AIR) return false;
        b.setType(Material.COBWEB);
        return true;
    }

    /**
     * Spawns the pearl at eye height. One pearl is consumed and a 200-tick cooldown starts even if
     * spawning fails.
     */
    private void throwPearl(BotRecord r, org.bukkit.util.Vector vel) {
        Location spawn = r.zombie.getLocation().clone().add(0, 1.5, 0);
        try {
            EnderPearl pearl = r.zombie.getWorld().spawn(spawn, EnderPearl.class);
            pearl.setShooter(r.zombie);
            pearl.setVelocity(vel);
            r.zombie.getWorld().playSound(spawn, Sound.ENTITY_ENDER_PEARL_THROW, 1f, 1f);
        } catch (Throwable ignored) {}
        consumeOne(r, plugin.pearlSlot);
        r.pearlCooldown = 200;
    }

    /**
     * Returns a no-op when no swap is active. Otherwise the held axe goes back to its slot if that
     * is empty, else into the first empty storage slot, else drops at the bot. The parked weapon
     * is then restored, and a null parked weapon leaves the hand empty.
     */
    private void endAxeSwap(BotRecord r) {
        if (r.savedWeapon == null && r.axeSwapTicks <= 0) return;
        EntityEquipment eq = r.zombie.getEquipment();
        if (eq != null) {
            ItemStack held = eq.getItemInMainHand();
            if (held != null && held.getType() != Material.AIR && IS_AXE.test(held.getType())) {
                if (plugin.axeSlot >= 0 && r.gui.getItem(plugin.axeSlot) == null) {
                    r.gui.setItem(plugin.axeSlot, held);
                } else {
                    boolean stored = false;
                    for (int i = 14; i < 45 && !stored; i++) {
                        if (r.gui.getItem(i) == null) { r.gui.setItem(i, held); stored = true; }
                    }
                    if (!stored) r.zombie.getWorld().dropItemNaturally(r.zombie.getLocation(), held);
                }
            }
            eq.setItemInMainHand(r.savedWeapon);
        }
        r.savedWeapon = null;
        r.axeSwapTicks = 0;
    }

    /**
     * Sound names resolved by reflection, including names that did not resolve and are cached as
     * null.
     */
    private final Map<String, Sound> soundCache = new HashMap<>();

    // Sounds are looked up by name so missing ones on older servers are skipped
    private void playSoundSafe(World world, Location loc, String name, float vol, float pitch) {
        try {
            Sound snd;
            // containsKey is needed because a cached null marks a missing sound. get alone could
            // not tell that apart from a name never looked up, and the failed reflection would
            // repeat every time.
            if (soundCache.containsKey(name)) {
                snd = soundCache.get(name);
            } else {
                Sound resolved = null;
                try { resolved = (Sound) Sound.class.getField(name).get(null); } catch (Throwable ignored) {}
                soundCache.put(name, resolved);
                snd = resolved;
            }
            if (snd != null && world != null) world.playSound(loc, snd, vol, pitch);
        } catch (Throwable ignored) {}
    }

    /**
     * Matches by lower-cased key text containing the given fragment, for example "wind_burst",
     * which avoids referencing enchantment constants.
     */
    private boolean hasEnchant(ItemStack s, String key) {
        try {
            Map<?, ?> enchants = s.getEnchantments();
            if (enchants == null) return false;
            for (Object o : enchants.keySet()) {
                if (o == null) continue;
                if (o.toString().toLowerCase().contains(key)) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Puts the item into the first empty storage slot, or drops it at the bot when storage is
     * full.
     */
    private void stashOrDrop(BotRecord r, ItemStack item) {
        for (int i = 14; i < 45; i++) {
            if (r.gui.getItem(i) == null) { r.gui.setItem(i, item); return; }
        }
        r.zombie.getWorld().dropItemNaturally(r.zombie.getLocation(), item);
    }

    /**
     * Starts the aerial mace attack: state 1 means rising. A pearl is thrown almost straight up at
     * 1.35. Eight ticks later a wind charge is used, and the bot is moved to the pearl's position
     * while the pearl is removed, so it does not land. The dive then begins, with an elytra if one
     * is stocked.
     */
    private void startMaceAerial(BotRecord r) {
        r.maceState = 1;
        r.windChain = 0;

        try { r.zombie.lookAt(r.zombie.getLocation().clone().add(0, 10, 0)); } catch (Throwable ignored) {}
        Location spawn = r.zombie.getLocation().clone().add(0, 1.5, 0);
        EnderPearl pearl = null;
        try {
            pearl = r.zombie.getWorld().spawn(spawn, EnderPearl.class);
            pearl.setShooter(r.zombie);
            pearl.setVelocity(new org.bukkit.util.Vector(
                    (rng.nextDouble() - 0.5) * 0.06, 1.35, (rng.nextDouble() - 0.5) * 0.06));
            r.zombie.getWorld().playSound(spawn, Sound.ENTITY_ENDER_PEARL_THROW, 1f, 1f);
        } catch (Throwable ignored) {}
        consumeOne(r, plugin.pearlSlot);

        final EnderPearl trackedPearl = pearl;
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Resets the state if the bot died while rising, so it is not stuck in a mace move.
            if (!r.zombie.isValid() || r.zombie.isDead()) { r.maceState = 0; return; }
            consumeOne(r, plugin.windSlot);

            Location landing = null;
            if (trackedPearl != null && trackedPearl.isValid()) {
                landing = trackedPearl.getLocation().clone();
                trackedPearl.remove();
            }
            playSoundSafe(r.zombie.getWorld(), r.zombie.getLocation(),
                    "ENTITY_WIND_CHARGE_WIND_BURST", 1f, 1f);

            if (landing != null) {
                // Lifts the landing spot by up to 3 blocks while the feet or head block is solid.
                // For example, a spot inside a block at y 80 with air at 81 and 82 moves to 81.
                for (int i = 0; i < 3; i++) {
                    Block sp = landing.getBlock();
                    Block head = landing.clone().add(0, 1, 0).getBlock();
                    boolean spSolid = sp != null && isSolid(sp.getType());
                    boolean headSolid = head != null && isSolid(head.getType());
                    if (!spSolid && !headSolid) break;
                    landing.add(0, 1, 0);
                }
                r.zombie.teleport(landing);
            }
            // The height the dive starts from. maceStrike measures fall damage from here.
            r.maceStartY = r.zombie.getLocation().getY();
            beginMaceDive(r, slotStocked(r, plugin.elytraSlot, IS_ELYTRA));
        }, 8L);
    }

    /**
     * The fallback when no pearl is stocked: one wind charge launches the bot at 1.15 upward and
     * 0.4 toward the target, and the dive starts 8 ticks later without an elytra.
     */
    private void startMaceWindJump(BotRecord r, Player target) {
        r.maceState = 1;
        r.windChain = 0;
        consumeOne(r, plugin.windSlot);
        try { r.zombie.lookAt(r.zombie.getLocation().clone().add(0, 10, 0)); } catch (Throwable ignored) {}
        playSoundSafe(r.zombie.getWorld(), r.zombie.getLocation(),
                "ENTITY_WIND_CHARGE_WIND_BURST", 1f, 1.2f);
        Location tl = target.getLocation(), zl = r.zombie.getLocation();
        double dx = tl.getX() - zl.getX(), dz = tl.getZ() - zl.getZ();
        double len = Math.max(Math.sqrt(dx * dx + dz * dz), 0.01);
        r.zombie.setVelocity(new org.bukkit.util.Vector(dx / len * 0.4, 1.15, dz / len * 0.4));
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!r.zombie.isValid() || r.zombie.isDead()) { r.maceState = 0; return; }
            r.maceStartY = r.zombie.getLocation().getY();
            beginMaceDive(r, false);
        }, 8L);
    }

    /**
     * State 2 is the dive. With an elytra, the current chestplate is parked and the elytra is
     * worn. The dive task runs every 2 ticks, ticks counts game ticks, and the move ends after 140
     * ticks, on death, or when no target is left.
     */
    private void beginMaceDive(BotRecord r, boolean elytraDive) {
        r.maceState = 2;
        r.maceGlide = elytraDive;
        if (elytraDive) {
            EntityEquipment eq = r.zombie.getEquipment();
            if (eq != null) {
                r.maceSavedChest = cloneItem(eq.getChestplate());
                // An empty chest is parked as air, so the elytra is still taken off after the dive.
                if (r.maceSavedChest == null) r.maceSavedChest = new ItemStack(Material.AIR);
                eq.setChestplate(r.gui.getItem(plugin.elytraSlot));
                r.gui.setItem(plugin.elytraSlot, null);
            }
        }
        // Cancels any earlier dive task, so a single task controls the bot.
        if (r.maceTask != null) r.maceTask.cancel();
        final int[] ticks = {0};
        final int[] nextStrike = {0};
        r.maceTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            ticks[0] += 2;
            if (!r.zombie.isValid() || r.zombie.isDead()
                    || r.maceState != 2 || ticks[0] > 140) {
                endMace(r);
                return;
            }
            Player target = nearestTarget(r);
            if (target == null || target.isDead()) { endMace(r); return; }
            Location zl = r.zombie.getLocation(), pl = target.getLocation();
            try { r.zombie.lookAt(target); } catch (Throwable ignored) {}

            if (r.maceGlide) {
                // Gliding heads for a point 0.6 above the target at 0.85 horizontally. Vertical
                // speed is clamped between -0.6 and 0.05, so the glide never climbs noticeably.
                org.bukkit.util.Vector toward = pl.clone().add(0, 0.6, 0).toVector()
                        .subtract(zl.toVector()).normalize();
                double y = Math.max(-0.6, Math.min(toward.getY() * 0.9, 0.05));
                r.zombie.setVelocity(new org.bukkit.util.Vector(
                        toward.getX() * 0.85, y, toward.getZ() * 0.85));
            } else {
                // Without elytra, only steer horizontally while falling
                double hdx = pl.getX() - zl.getX(), hdz = pl.getZ() - zl.getZ();
                double hlen = Math.max(Math.sqrt(hdx * hdx + hdz * hdz), 0.01);
                org.bukkit.util.Vector v = r.zombie.getVelocity();
                r.zombie.setVelocity(new org.bukkit.util.Vector(
                        v.getX() + hdx / hlen * 0.06, v.getY(), v.getZ() + hdz / hlen * 0.06));
            }
            // Strikes within 3.4 blocks while no more than 0.5 below the target. After a chained
            // strike, the next one waits 12 ticks.
            if (ticks[0] >= nextStrike[0] && zl.distance(pl) < 3.4 && zl.getY() > pl.getY() - 0.5
                    && maceStrike(r, target)) {
                nextStrike[0] = ticks[0] + 12;
            }
        }, 2L, 2L);
    }

    /**
     * Swaps the elytra back to the parked chestplate, parks the hand and equips the mace, then
     * hits. Damage is maceBaseDamage plus the fall drop times maceFallMult, capped at
     * maceMaxDamage. For example, base 6 with multiplier 2 and a 10-block drop gives 26 before the
     * cap. The target is knocked up to 0.55.
     */
    private boolean maceStrike(BotRecord r, Player target) {
        EntityEquipment eq = r.zombie.getEquipment();
        if (eq == null) { endMace(r); return false; }

        if (r.maceSavedChest != null) {
            ItemStack worn = eq.getChestplate();
            if (worn != null && worn.getType() == Material.ELYTRA) {
                if (r.gui.getItem(plugin.elytraSlot) == null) r.gui.setItem(plugin.elytraSlot, worn);
                else stashOrDrop(r, worn);
            }
            eq.setChestplate(r.maceSavedChest);
            r.maceSavedChest = null;
        }

        if (r.maceSavedHand == null && !r.handBusy && !r.eating && r.savedWeapon == null) {
            ItemStack mace = r.gui.getItem(plugin.maceSlot);
            if (mace != null) {
                r.maceSavedHand = cloneItem(eq.getItemInMainHand());
                // An empty hand is parked as air, so endMace still sees the swap and returns the mace.
                if (r.maceSavedHand == null) r.maceSavedHand = new ItemStack(Material.AIR);
                eq.setItemInMainHand(mace);
                r.gui.setItem(plugin.maceSlot, null);
            }
        }

        double drop = Math.max(0, r.maceStartY - target.getLocation().getY());
        double dmg = plugin.maceBaseDamage + drop * plugin.maceFallMult;
        target.damage(Math.min(dmg, plugin.maceMaxDamage), r.zombie);
        org.bukkit.util.Vector vel = target.getVelocity();
        target.setVelocity(new org.bukkit.util.Vector(vel.getX(), 0.55, vel.getZ()));
        playSoundSafe(target.getWorld(), target.getLocation(), "ITEM_MACE_SMASH_GROUND", 1f, 1f);
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 0.8f);
        target.getWorld().spawnParticle(org.bukkit.Particle.CRIT, target.getLocation().add(0, 1, 0),
                14, 0.4, 0.4, 0.4, 0.15);
        ItemStack held = eq.getItemInMainHand();
        // A held mace with wind burst relaunches the bot at 1.25 upward, at most windChainMax
        // times. The start height is reset 8 ticks later, so the next strike's fall damage is
        // measured from the new peak. Returns true to keep the dive going.
        if (held != null && hasEnchant(held, "wind_burst") && r.windChain < plugin.windChainMax) {
            // Wind burst launches the bot back up for another strike
            r.windChain++;
            r.maceGlide = false;
            playSoundSafe(r.zombie.getWorld(), r.zombie.getLocation(),
                    "ENTITY_WIND_CHARGE_WIND_BURST", 1f, 1f);
            r.zombie.setVelocity(new org.bukkit.util.Vector(0, 1.25, 0));
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (r.zombie.isValid() && r.maceState == 2) r.maceStartY = r.zombie.getLocation().getY();
            }, 8L);
            return true;
        }
        endMace(r);
        return false;
    }

    /**
     * Cancels the dive task, then returns early if nothing is active or parked, so repeated calls
     * are harmless and do not restart the cooldown. Otherwise it starts the mace cooldown, stores
     * a worn elytra and a held mace back in their slots or storage, and restores the parked items.
     * A parked air item leaves the slot empty.
     */
    private void endMace(BotRecord r) {
        if (r.maceTask != null) { r.maceTask.cancel(); r.maceTask = null; }
        if (r.maceState == 0 && r.maceSavedChest == null && r.maceSavedHand == null) return;
        r.maceState = 0;
        r.windChain = 0;
        r.maceCooldown = plugin.maceCooldownTicks;
        if (!r.zombie.isValid()) return;
        EntityEquipment eq = r.zombie.getEquipment();
        if (eq == null) return;
        if (r.maceSavedChest != null) {
            ItemStack worn = eq.getChestplate();
            if (worn != null && worn.getType() == Material.ELYTRA) {
                if (r.gui.getItem(plugin.elytraSlot) == null) r.gui.setItem(plugin.elytraSlot, worn);
                else stashOrDrop(r, worn);
            }
            eq.setChestplate(r.maceSavedChest);
            r.maceSavedChest = null;
        }
        if (r.maceSavedHand != null) {
            ItemStack held = eq.getItemInMainHand();
            if (held != null && held.getType() != Material.AIR && IS_MACE.test(held.getType())) {
                if (r.gui.getItem(plugin.maceSlot) == null) r.gui.setItem(plugin.maceSlot, held);
                else stashOrDrop(r, held);
            }
            eq.setItemInMainHand(r.maceSavedHand);
            r.maceSavedHand = null;
        }
    }

    /**
     * Works in two modes. While busy, it waits to collect the placed water: waterResolving stops
     * re-entry, and the attempt ends if the water is gone, when the bot is within waterPickupRange
     * with a free hand, or once waterTimeoutTicks pass, which also removes the water. When not
     * busy, it needs a filled bucket in its slot and a free hand.
     */
    private void tickWaterBucket(BotRecord r) {
        if (!plugin.useWaterBucket) return;
        if (r.bucketBusy) {
            if (r.waterResolving) return;
            if (r.waterBlock == null) { r.waterResolving = true; finishWater(r, false); return; }
            r.waterTicks += 10;
            Block water = r.waterBlock.getBlock();
            boolean waterGone = water == null || water.getType() != Material.WATER;
            double d = r.zombie.getLocation().distance(r.waterBlock);
            if (waterGone) {
                r.waterResolving = true;
                finishWater(r, false);
                return;
            }
            if (d <= plugin.waterPickupRange && handFree(r)) {
                r.waterResolving = true;
                try { r.zombie.lookAt(r.waterBlock); } catch (Throwable ignored) {}
                showInMainHand(r, new ItemStack(Material.BUCKET, 1), 10);
                water.setType(Material.AIR);
                playSoundSafe(r.zombie.getWorld(), r.waterBlock, "ITEM_BUCKET_FILL", 0.8f, 1f);
                finishWater(r, true);
                return;
            }
            if (r.waterTicks > plugin.waterTimeoutTicks) {
                r.waterResolving = true;
                if (water != null && water.getType() == Material.WATER) water.setType(Material.AIR);
                finishWater(r, false);
            }
            return;
        }
        if (!slotStocked(r, plugin.bucketSlot, IS_BUCKET) || !handFree(r)) return;

        // Escape cobwebs with water
        Block feet = r.zombie.getLocation().getBlock();
        if (feet != null && feet.getType() == Material.COBWEB) {
            // The bot waits webReactionTicks in steps of 10 while stuck in a web, then pours water
            // into the web block.
            if (r.webStuckTicks < plugin.webReactionTicks) { r.webStuckTicks += 10; return; }
            r.webStuckTicks = 0;
            useBucketAt(r, feet);
            return;
        }
        r.webStuckTicks = 0;

        // Water clutch: place water on the ground below when falling fast
        if (r.zombie.getFallDistance() > 3.5f && r.zombie.getVelocity().getY() < -0.4) {
            Location zl = r.zombie.getLocation();
            for (int i = 1; i <= 12; i++) {
                Block b = zl.clone().add(0, -i, 0).getBlock();
                if (b == null) return;
                Material m = b.getType();
                if (m == Material.AIR || m == Material.CAVE_AIR || m == Material.COBWEB) continue;
                if (m == Material.WATER || m == Material.LAVA) return;

                Block placeSpot = zl.clone().add(0, -i + 1, 0).getBlock();
                if (placeSpot == null || (placeSpot.getType() != Material.AIR
                        && placeSpot.getType() != Material.CAVE_AIR)) return;
                useBucketAt(r, placeSpot);
                return;
            }
        }
    }

    /**
     * Marks the bucket as busy and records where the water went, pours it, and leaves an empty
     * bucket in the bucket slot for tickWaterBucket to refill on pickup.
     */
    private void useBucketAt(BotRecord r, Block spot) {
        r.bucketBusy = true;
        r.waterBlock = spot.getLocation().clone();
        r.waterTicks = 0;
        showInMainHand(r, new ItemStack(Material.WATER_BUCKET, 1), 10);
        try { r.zombie.lookAt(spot.getLocation()); } catch (Throwable ignored) {}
        spot.setType(Material.WATER);
        playSoundSafe(r.zombie.getWorld(), spot.getLocation(), "ITEM_BUCKET_EMPTY", 0.9f, 1f);
        r.gui.setItem(plugin.bucketSlot, new ItemStack(Material.BUCKET, 1));
    }

    /**
     * Clears the pending-water state. The bucket is refilled only when the water was collected and
     * the slot still holds an empty bucket.
     */
    private void finishWater(BotRecord r, boolean collected) {
        r.bucketBusy = false;
        r.waterBlock = null;
        r.waterTicks = 0;
        if (collected) {
            ItemStack bucket = r.gui.getItem(plugin.bucketSlot);
            if (bucket != null && bucket.getType() == Material.BUCKET) {
                r.gui.setItem(plugin.bucketSlot, new ItemStack(Material.WATER_BUCKET, 1));
            }
        }
        r.waterResolving = false;
    }

    /**
     * Returns true when already eating. Otherwise it ends any axe swap, refuses when another swap
     * holds the hand, and restocks the food slot from storage. One food item is held with the hand
     * raised, the real item is parked, and 32 ticks later the hand is restored and the bot heals
     * by that food's value, capped at max health.
     */
    private boolean startEating(BotRecord r) {
        if (r.eating) return true;
        endAxeSwap(r);
        if (r.handBusy || r.maceSavedHand != null || r.savedWeapon != null) return false;
        restockSlot(r, plugin.foodSlot, IS_FOOD);
        int slot = plugin.foodSlot;
        if (!slotStocked(r, slot, IS_FOOD)) return false;
        EntityEquipment eq = r.zombie.getEquipment();
        if (eq == null) return false;
        ItemStack food = r.gui.getItem(slot);
        Material foodType = food.getType();
        double heal = FOODS.getOrDefault(foodType, 4.0);
        if (food.getAmount() > 1) food.setAmount(food.getAmount() - 1);
        else r.gui.setItem(slot, null);
        r.eating = true;
        r.shieldRaised = false;
        r.savedMainHand = cloneItem(eq.getItemInMainHand());
        eq.setItemInMainHand(new ItemStack(foodType, 1));
        setMainHandRaised(r, true);
        r.zombie.getWorld().playSound(r.zombie.getLocation(), Sound.ENTITY_GENERIC_EAT, 0.8f, 1f);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // eating is cleared before the validity check, so a bot that died mid-meal never stays
            // flagged as eating.
            r.eating = false;
            if (!r.zombie.isValid() || r.zombie.isDead()) return;
            setMainHandRaised(r, false);
            EntityEquipment e = r.zombie.getEquipment();
            if (e != null) e.setItemInMainHand(r.savedMainHand);
            r.savedMainHand = null;
            r.zombie.setHealth(Math.min(r.zombie.getHealth() + heal, getMaxHp(r)));
            r.zombie.getWorld().playSound(r.zombie.getLocation(), Sound.ENTITY_PLAYER_BURP, 0.7f, 1f);
            // Golden apples also give 2400 ticks of absorption and 100 ticks of regeneration, at
            // amplifier 1 for the enchanted kind.
            if (foodType == Material.GOLDEN_APPLE || foodType == Material.ENCHANTED_GOLDEN_APPLE) {
                try {
                    r.zombie.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 2400, 0, false, true));
                    r.zombie.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100,
                        foodType == Material.ENCHANTED_GOLDEN_APPLE ? 1 : 0, false, true));
                } catch (Throwable ignored) {}
            }
        }, 32L);
        return true;
    }

    /**
     * Returns the online target closest by squared distance, or null when none is online.
     */
    private Player nearestTarget(BotRecord r) {
        Player best = null;
        double bestDist = Double.MAX_VALUE;
        for (UUID uuid : r.targets) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || !p.isOnline()) continue;
            double d = r.zombie.getLocation().distanceSquared(p.getLocation());
            if (d < bestDist) { bestDist = d; best = p; }
        }
        return best;
    }

    /**
     * Spreads the bots sharing a target evenly by name order, using integer division. For example,
     * seven bots get steps of 51 degrees, from 0 to 306.
     */
    private void reassignSurroundAngles(Player target) {
        List<BotRecord> sharing = bots.values().stream()
            .filter(b -> b.targets.contains(target.getUniqueId()))
            .sorted(Comparator.comparing(b -> b.name)).toList();
        int n = Math.max(sharing.size(), 1);
        for (int i = 0; i < sharing.size(); i++)
            sharing.get(i).surroundAngle = (360 / n) * i;
    }

    private boolean isOpenable(Material m) {
        if (m == null) return false;
        String s = m.name();
        return s.endsWith("_DOOR") || s.endsWith("_FENCE_GATE") || s.endsWith("_TRAPDOOR");
    }

    /**
     * Copies the keys first, because setTarget can remove a dead bot from the map while it is
     * iterated. Returns how many bots accepted the targets.
     */
    public int setTargetAll(List<Player> targets) {
        int n = 0;
        for (String key : new ArrayList<>(bots.keySet()))
            if (setTarget(bots.get(key).name, targets) == null) n++;
        return n;
    }

    public int setTargetGroups(List<String> groupNames, List<Player> targets) {
        int n = 0;
        for (String gName : groupNames) {
            List<String> keys = groups.get(gName.toLowerCase());
            if (keys == null) continue;
            for (String key : new ArrayList<>(keys)) {
                BotRecord r = bots.get(key);
                if (r != null && setTarget(r.name, targets) == null) n++;
            }
        }
        return n;
    }

    /**
     * Sets each bot of each group fighting the other group, and returns the number of fight tasks
     * started. Unknown groups give 0.
     */
    public int setGroupVsGroup(String group1, String group2) {
        List<String> k1 = groups.get(group1.toLowerCase());
        List<String> k2 = groups.get(group2.toLowerCase());
        if (k1 == null || k2 == null) return 0;
        int n = 0;
        for (String key : new ArrayList<>(k1)) {
            BotRecord r = bots.get(key);
            if (r != null) n += startBotVsBotFight(r, new ArrayList<>(k2));
        }
        for (String key : new ArrayList<>(k2)) {
            BotRecord r = bots.get(key);
            if (r != null) n += startBotVsBotFight(r, new ArrayList<>(k1));
        }
        return n;
    }

    /**
     * The bot-versus-bot task. The bot heals by eating at or below retreatHealth, which is
     * absolute health rather than a fraction. It attacks the first living enemy in key order. Once
     * no enemy remains, its AI turns off and the task cancels itself.
     */
    private int startBotVsBotFight(BotRecord record, List<String> enemyKeys) {
        if (!record.zombie.isValid() || record.zombie.isDead()) return 0;
        cancelRetarget(record);
        stopPatrol(record.name);
        record.targets.clear();
        record.healing = false;
        record.roaming = false;
        record.zombie.setAI(true);
        record.retargetTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!record.zombie.isValid() || record.zombie.isDead()) { cancelRetarget(record); return; }
            double max = getMaxHp(record);
            ensureOffhand(record);
            if (!record.healing && record.zombie.getHealth() <= plugin.retreatHealth && hasFood(record)) {
                record.healing = true; record.zombie.setTarget(null);
            }
            if (record.healing) {
                // Healing continues while a meal is under way or can start. Without food, healing
                // ends on the same run.
                if (record.eating || startEating(record)) {
                    if (record.zombie.getHealth() >= max) record.healing = false;
                    return;
                }
                record.healing = false;
            }
            Zombie enemy = null;
            for (String key : enemyKeys) {
                BotRecord e = bots.get(key);
                if (e != null && e.zombie.isValid() && !e.zombie.isDead()) { enemy = e.zombie; break; }
            }
            if (enemy != null) record.zombie.setTarget(enemy);
            else { record.zombie.setTarget(null); record.zombie.setAI(false); cancelRetarget(record); }
        }, 0L, RETARGET_TICKS);
        return 1;
    }

    /**
     * Stops fighting, patrol and any mace move, and leaves the bot idle with AI off. Returns false
     * for an unknown name.
     */
    public boolean stopFighting(String name) {
        BotRecord record = bots.get(name.toLowerCase());
        if (record == null) return false;
        cancelRetarget(record); stopPatrol(name); endMace(record); record.targets.clear();
        record.healing = false; record.roaming = false;
        if (record.zombie.isValid()) { record.zombie.setTarget(null); record.zombie.setAI(false); }
        return true;
    }

    /**
     * Tears down everything the bot owns: tasks, the mace move, its chunk ticket, the map entries,
     * team entries and disguise. Only one open-inventory entry pointing at the bot is removed.
     */
    public boolean removeBot(String name) {
        BotRecord record = bots.remove(name.toLowerCase());
        if (record == null) return false;
        cancelRetarget(record); if (record.patrolTask != null) record.patrolTask.cancel();
        endMace(record); releaseChunkTicket(record);
        drownedBots.remove(record.zombie.getUniqueId());
        entityToBotKey.remove(record.zombie.getUniqueId());
        openGuis.values().remove(name.toLowerCase());
        try {
            Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("fightbot_invis");
            if (team != null) { team.removeEntry(record.zombie.getUniqueId().toString());
                team.removeEntry(record.name); }
        } catch (Throwable ignored) {}
        try { DisguiseAPI.undisguiseToAll(record.zombie); } catch (Throwable ignored) {}
        if (record.zombie.isValid()) record.zombie.remove();
        return true;
    }

    public void reloadPluginConfig() { plugin.loadConfig(); }

    /**
     * Iterates a copy, since removeBot modifies the map.
     */
    public void removeAll() { new ArrayList<>(bots.keySet()).forEach(this::removeBot); }

    public List<String> getBotNames() {
        return bots.values().stream().map(r -> r.name).sorted().toList();
    }

    public boolean botExists(String name) { return bots.containsKey(name.toLowerCase()); }

    /**
     * Prefers a shuffled unused configured or default name, then Bot2 through Bot9998. Only after
     * those does it use a random four-character suffix.
     */
    public String randomName() {
        List<String> source = plugin.botNames != null && !plugin.botNames.isEmpty()
                ? plugin.botNames : DEFAULT_NAMES;
        List<String> candidates = new ArrayList<>(source);
        Collections.shuffle(candidates);
        for (String n : candidates) if (!bots.containsKey(n.toLowerCase())) return n;
        for (int i = 2; i < 9999; i++) {
            String n = "Bot" + i;
            if (!bots.containsKey(n.toLowerCase())) return n;
        }
        return "Bot" + UUID.randomUUID().toString().substring(0, 4);
    }

    /**
     * Spawns the copy 1.5 blocks along x, then copies slots 6 to 44 and the worn equipment as
     * clones. Slots 0 to 5 only mirror equipment, so they are not copied. The copy takes on the
     * original's online targets.
     */
    public String cloneBot(String sourceName, String newName) {
        BotRecord original = bots.get(sourceName.toLowerCase());
        if (original == null) return "No bot named '" + sourceName + "'.";
        if (bots.containsKey(newName.toLowerCase())) return "A bot named '" + newName + "' already exists.";
        String err = spawnBot(newName, original.zombie.getLocation().clone().add(1.5, 0, 0));
        if (err != null) return err;
        BotRecord copy = bots.get(newName.toLowerCase());
        if (copy == null) return "Failed to create cloned bot.";
        for (int i = 6; i < 45; i++) {
            ItemStack src = original.gui.getItem(i);
            copy.gui.setItem(i, src != null ? src.clone() : null);
        }
        EntityEquipment oldEq = original.zombie.getEquipment(), newEq = copy.zombie.getEquipment();
        if (oldEq != null && newEq != null) {
            newEq.setHelmet(cloneItem(oldEq.getHelmet()));
            newEq.setChestplate(cloneItem(oldEq.getChestplate()));
            newEq.setLeggings(cloneItem(oldEq.getLeggings()));
            newEq.setBoots(cloneItem(oldEq.getBoots()));
            newEq.setItemInOffHand(cloneItem(oldEq.getItemInOffHand()));
            newEq.setItemInMainHand(cloneItem(oldEq.getItemInMainHand()));
        }
        if (!original.targets.isEmpty()) {
            List<Player> targets = new ArrayList<>();
            for (UUID uuid : original.targets) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null && p.isOnline()) targets.add(p);
            }
            if (!targets.isEmpty()) setTarget(newName, targets);
        }
        return null;
    }

    /**
     * The map entry, team entry, custom name and inventory move to the new name, and group
     * memberships move to the end of each list. The same item stacks carry over, because the
     * inventory title cannot change. A null lastInvis makes the sync task rebuild the team entry
     * for the new name.
     */
    public String renameBot(String oldName, String newName) {
        String oldKey = oldName.toLowerCase();
        BotRecord record = bots.get(oldKey);
        if (record == null) return "No bot named '" + oldName + "'.";
        if (bots.containsKey(newName.toLowerCase())) return "A bot named '" + newName + "' already exists.";
        bots.remove(oldKey);

        try {
            Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("fightbot_invis");
            if (team != null) team.removeEntry(record.name);
        } catch (Throwable ignored) {}
        record.name = newName; bots.put(newName.toLowerCase(), record);
        entityToBotKey.put(record.zombie.getUniqueId(), newName.toLowerCase());
        if (record.zombie.isValid()) record.zombie.setCustomName(ChatColor.WHITE + newName);
        record.lastInvis = null;
        Inventory newGui = Bukkit.createInventory(null, 45,
            ChatColor.WHITE + newName + ChatColor.GRAY + " Equipment");
        for (int i = 0; i < 45; i++) newGui.setItem(i, record.gui.getItem(i));
        record.gui = newGui; openGuis.values().remove(oldKey);
        for (List<String> members : groups.values())
            if (members.remove(oldKey)) members.add(newName.toLowerCase());

        boolean invis = false;
        try { invis = record.zombie.hasPotionEffect(PotionEffectType.INVISIBILITY); } catch (Throwable ignored) {}
        applyDisguise(record, invis);
        return null;
    }

    /**
     * Group names are case-insensitive, and each new group starts empty.
     */
    public String createGroup(String name) {
        String key = name.toLowerCase();
        if (groups.containsKey(key)) return "Group '" + name + "' already exists.";
        groups.put(key, new ArrayList<>()); return null;
    }

    public String addToGroup(String botName, String groupName) {
        if (!bots.containsKey(botName.toLowerCase())) return "No bot '" + botName + "'.";
        String key = groupName.toLowerCase();
        if (!groups.containsKey(key)) return "No group '" + groupName + "'.";
        // Duplicates are skipped, so each bot appears at most once in a group.
        if (!groups.get(key).contains(botName.toLowerCase())) groups.get(key).add(botName.toLowerCase());
        return null;
    }

    public String removeFromGroup(String botName, String groupName) {
        String key = groupName.toLowerCase();
        if (!groups.containsKey(key)) return "No group '" + groupName + "'.";
        groups.get(key).remove(botName.toLowerCase()); return null;
    }

    public String renameGroup(String oldName, String newName) {
        String oldKey = oldName.toLowerCase();
        if (!groups.containsKey(oldKey)) return "No group '" + oldName + "'.";
        if (groups.containsKey(newName.toLowerCase())) return "Group '" + newName + "' already exists.";
        // The member list object is moved under the new key unchanged.
        groups.put(newName.toLowerCase(), groups.remove(oldKey)); return null;
    }

    public boolean deleteGroup(String name) { return groups.remove(name.toLowerCase()) != null; }
    /**
     * Returns the live map, so callers can change groups directly.
     */
    public Map<String, List<String>> getGroups() { return groups; }
    public boolean groupExists(String name) { return groups.containsKey(name.toLowerCase()); }

    /**
     * Returns display names only for members that still exist, skipping keys whose bots are gone.
     */
    public List<String> getGroupMembers(String groupName) {
        List<String> keys = groups.get(groupName.toLowerCase());
        if (keys == null) return List.of();
        List<String> display = new ArrayList<>();
        for (String key : keys) {
            BotRecord record = bots.get(key);
            if (record != null) display.add(record.name);
        }
        return display;
    }

    /**
     * Returns the earliest-created group containing the key, or null.
     */
    private String findBotGroup(String keyName) {
        for (Map.Entry<String, List<String>> entry : groups.entrySet())
            if (entry.getValue().contains(keyName)) return entry.getKey();
        return null;
    }

    /**
     * Roaming means AI on with no target, leaving movement to the zombie's own AI until
     * onBotDamaged sees a player hit it.
     */
    public String roamBot(String name) {
        BotRecord record = bots.get(name.toLowerCase());
        if (record == null) return "No bot named '" + name + "'.";
        if (!record.zombie.isValid() || record.zombie.isDead()) {
            cleanup(name.toLowerCase()); return "Bot '" + name + "' is gone.";
        }
        cancelRetarget(record); stopPatrol(name); record.targets.clear();
        record.healing = false; record.roaming = true;
        record.zombie.setAI(true); record.zombie.setTarget(null); return null;
    }

    public int roamAll() {
        int n = 0;
        for (String key : new ArrayList<>(bots.keySet()))
            if (roamBot(bots.get(key).name) == null) n++;
        return n;
    }

    public int roamGroup(String groupName) {
        List<String> keys = groups.get(groupName.toLowerCase());
        if (keys == null) return -1;
        int n = 0;
        for (String key : new ArrayList<>(keys)) {
            BotRecord record = bots.get(key);
            if (record != null && roamBot(record.name) == null) n++;
        }
        return n;
    }

    /**
     * The hit bot targets its attacker, and so does every roaming ally in its first group. Allies
     * already fighting keep their targets.
     */
    public void onRoamingBotHit(BotRecord record, Player attacker) {
        record.roaming = false;
        setTarget(record.name, List.of(attacker));
        String groupKey = findBotGroup(record.name.toLowerCase());
        if (groupKey != null) {
            List<String> keys = groups.get(groupKey);
            if (keys != null) {
                for (String key : new ArrayList<>(keys)) {
                    if (key.equals(record.name.toLowerCase())) continue;
                    BotRecord ally = bots.get(key);
                    if (ally != null && ally.roaming) {
                        ally.roaming = false;
                        setTarget(ally.name, List.of(attacker));
                    }
                }
            }
        }
    }

    public String addPatrolPoint(String name, Location loc) {
        BotRecord record = bots.get(name.toLowerCase());
        if (record == null) return "No bot named '" + name + "'.";
        record.patrolPoints.add(loc.clone()); return null;
    }

    public String clearPatrolPoints(String name) {
        BotRecord record = bots.get(name.toLowerCase());
        if (record == null) return "No bot named '" + name + "'.";
        stopPatrol(name); record.patrolPoints.clear(); return null;
    }

    /**
     * Every 10 ticks, steers at 0.3 toward the current point. Within 1.5 blocks it advances to the
     * next point, wrapping back to the first. A point in another world is not approached.
     */
    public String startPatrol(String name) {
        BotRecord record = bots.get(name.toLowerCase());
        if (record == null) return "No bot named '" + name + "'.";
        if (record.patrolPoints.isEmpty()) return "No patrol points set for '" + name + "'. Use /fightbot patrol add <bot> first.";
        if (record.patrolling) stopPatrol(name);
        record.patrolling = true; record.patrolIndex = 0; cancelRetarget(record);
        record.targets.clear(); record.roaming = false;
        record.zombie.setAI(true); record.zombie.setTarget(null);
        record.patrolTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!record.zombie.isValid() || record.zombie.isDead() || !record.patrolling) { stopPatrol(name); return; }
            if (record.patrolPoints.isEmpty()) return;
            Location target = record.patrolPoints.get(record.patrolIndex);
            Location current = record.zombie.getLocation();
            if (current.getWorld() == null || !current.getWorld().equals(target.getWorld())) return;
            if (current.distance(target) <= 1.5) record.patrolIndex = (record.patrolIndex + 1) % record.patrolPoints.size();
            else {
                org.bukkit.util.Vector dir = target.toVector().subtract(current.toVector()).normalize().multiply(0.3);
                record.zombie.setVelocity(new org.bukkit.util.Vector(dir.getX(),
                        record.zombie.getVelocity().getY(), dir.getZ()));
                try { record.zombie.lookAt(target); } catch (Throwable ignored) {}
            }
        }, 0L, 10L);
        return null;
    }

    /**
     * Returns whether a patrol was running or a patrol task existed.
     */
    public boolean stopPatrol(String name) {
        BotRecord record = bots.get(name.toLowerCase());
        if (record == null) return false;
        boolean was = record.patrolling || record.patrolTask != null;
        record.patrolling = false;
        if (record.patrolTask != null) { record.patrolTask.cancel(); record.patrolTask = null; }
        return was;
    }

    /**
     * Returns the live list, so edits change the patrol.
     */
    public List<Location> getPatrolPoints(String name) {
        BotRecord record = bots.get(name.toLowerCase());
        return record != null ? record.patrolPoints : List.of();
    }

    /**
     * Returns null on success or an error message for an unknown or dead bot.
     */
    public String teleportBot(String name, Location location) {
        BotRecord record = bots.get(name.toLowerCase());
        if (record == null) return "No bot named '" + name + "'.";
        if (!record.zombie.isValid() || record.zombie.isDead()) return "Bot '" + name + "' is gone.";
        record.zombie.teleport(location); return null;
    }

    /**
     * Returns the number of living bots teleported.
     */
    public int teleportAllBots(Location location) {
        int n = 0;
        for (BotRecord record : bots.values())
            if (record.zombie.isValid() && !record.zombie.isDead()) { record.zombie.teleport(location); n++; }
        return n;
    }

    /**
     * Returns -1 for an unknown group, otherwise the number of living members teleported.
     */
    public int teleportGroupBots(String groupName, Location location) {
        List<String> keys = groups.get(groupName.toLowerCase());
        if (keys == null) return -1;
        int n = 0;
        for (String key : new ArrayList<>(keys)) {
            BotRecord record = bots.get(key);
            if (record != null && record.zombie.isValid() && !record.zombie.isDead())
            { record.zombie.teleport(location); n++; }
        }
        return n;
    }

    /**
     * Bots never convert. A drowning conversion kills the bot instead and is flagged, so the death
     * message says it drowned.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onTransform(EntityTransformEvent event) {
        if (!(event.getEntity() instanceof Zombie zombie)) return;
        if (!entityToBotKey.containsKey(zombie.getUniqueId())) return;
        event.setCancelled(true);
        if (event.getTransformReason() == EntityTransformEvent.TransformReason.DROWNED) {
            drownedBots.add(zombie.getUniqueId());
            zombie.setHealth(0.0);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCombust(EntityCombustEvent event) {
        if (!entityToBotKey.containsKey(event.getEntity().getUniqueId())) return;
        // Only burning caused by entities or blocks is allowed
        if (event instanceof EntityCombustByEntityEvent
                || event instanceof EntityCombustByBlockEvent) return;
        // Other combustion, such as from sunlight, is cancelled for bots.
        event.setCancelled(true);
    }

    /**
     * A bot zombie is silent, so environmental damage gets a player hurt sound here. Entity damage
     * gets its sound in onBotDamaged.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBotEnvDamage(EntityDamageEvent event) {
        if (event instanceof EntityDamageByEntityEvent) return;
        if (!(event.getEntity() instanceof Zombie zombie)) return;
        if (!entityToBotKey.containsKey(zombie.getUniqueId())) return;
        if (event.isCancelled() || event.getDamage() <= 0) return;
        zombie.getWorld().playSound(zombie.getLocation(), Sound.ENTITY_PLAYER_HURT, 1f, 1f);
    }

    /**
     * Right-clicking a bot is always cancelled, and only a creative-mode player gets its equipment
     * inventory.
     */
    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        String key = entityToBotKey.get(event.getRightClicked().getUniqueId());
        if (key == null) return;
        event.setCancelled(true);
        if (event.getPlayer().getGameMode() != GameMode.CREATIVE) return;
        BotRecord record = bots.get(key);
        if (record != null) openGui(event.getPlayer(), record);
    }

    /**
     * Writes the inventory back only when this player opened a bot inventory and the bot still
     * exists.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        String key = openGuis.remove(player.getUniqueId());
        if (key == null) return;
        BotRecord record = bots.get(key);
        if (record != null && record.zombie.isValid()) {
            applyGui(record);
            player.sendMessage(PREFIX + ChatColor.GREEN + record.name + "'s equipment saved!");
        }
    }

    /**
     * Cancels an added or changed effect that would replace a stronger existing one of the same
     * type with a weaker amplifier.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBotPotionEffect(EntityPotionEffectEvent event) {
        if (!(event.getEntity() instanceof Zombie zombie)) return;
        if (!entityToBotKey.containsKey(zombie.getUniqueId())) return;
        EntityPotionEffectEvent.Action act = event.getAction();
        if (act != EntityPotionEffectEvent.Action.ADDED
                && act != EntityPotionEffectEvent.Action.CHANGED) return;
        PotionEffect incoming = event.getNewEffect();
        PotionEffect existing = event.getOldEffect();
        if (incoming == null || existing == null) return;
        if (existing.getAmplifier() > incoming.getAmplifier()) event.setCancelled(true);
    }

    /**
     * At monitor priority, after a totem has actually saved the bot, off-hand refilling is held
     * back for autoTotemDelay ticks (at least 1). After that a fresh totem or shield is equipped.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onResurrect(org.bukkit.event.entity.EntityResurrectEvent event) {
        if (event.isCancelled()) return;
        if (!(event.getEntity() instanceof Zombie zombie)) return;
        String key = entityToBotKey.get(zombie.getUniqueId());
        if (key == null) return;
        BotRecord r = bots.get(key);
        if (r == null) return;
        zombie.getWorld().playSound(zombie.getLocation(), Sound.ITEM_TOTEM_USE, 1f, 1f);
        int hold = Math.max(1, plugin.autoTotemDelay);
        r.totemDelay = hold;
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            r.totemDelay = 0;
            if (!r.zombie.isValid()) return;
            ensureOffhand(r);
        }, hold);
    }

    /**
     * Teleports the bot to where its pearl landed on the next tick, lifting the spot by up to 3
     * blocks out of solid blocks. With pearlSelfDamage set, it costs 5 health but never drops
     * below 1.
     */
    @EventHandler
    public void onPearlLand(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof EnderPearl pearl)) return;
        if (!(pearl.getShooter() instanceof Zombie zombie)) return;
        String key = entityToBotKey.get(zombie.getUniqueId());
        if (key == null) return;
        BotRecord r = bots.get(key);
        if (r == null) return;
        Location hit = pearl.getLocation().clone();
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!r.zombie.isValid() || r.zombie.isDead()) return;
            Location spot = hit.clone();
            for (int i = 0; i < 3; i++) {
                Block feet = spot.getBlock(), head = spot.clone().add(0, 1, 0).getBlock();
                boolean feetOk = feet == null || !isSolid(feet.getType());
                boolean headOk = head == null || !isSolid(head.getType());
                if (feetOk && headOk) break;
                spot.add(0, 1, 0);
            }
            r.zombie.teleport(spot);
            r.zombie.getWorld().playSound(spot, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
            if (plugin.pearlSelfDamage) {
                r.zombie.setHealth(Math.max(1.0, r.zombie.getHealth() - 5.0));
                r.zombie.getWorld().playSound(hit, Sound.ENTITY_PLAYER_HURT, 1f, 1f);
            }
        });
    }

    /**
     * When the bot hits a player who is blocking, an axe puts the shield on a 100-tick cooldown
     * and ends any axe swap. Weapon wear is skipped while a temporary item is held. Hits crit for
     * 1.5 times damage with probability critChance.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBotHitPlayer(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Zombie zombie)) return;
        String key = entityToBotKey.get(zombie.getUniqueId());
        if (key == null) return;
        if (event.getEntity() instanceof Player player) {
            EntityEquipment eq = zombie.getEquipment();
            ItemStack weapon = eq != null ? eq.getItemInMainHand() : null;
            BotRecord r = bots.get(key);
            boolean swapped = r != null && r.axeSwapTicks > 0;

            if (weapon != null && weapon.getType() != null
                    && weapon.getType().name().endsWith("_AXE")
                    && player.isBlocking()) {
                try { player.setCooldown(Material.SHIELD, 100); } catch (Throwable ignored) {}
                player.getWorld().playSound(player.getLocation(),
                    Sound.ITEM_SHIELD_BREAK, 1f, 1f);
                if (r != null) endAxeSwap(r);
            }

            if (r != null && plugin.gearDurability && eq != null
                    && !r.eating && !swapped && !r.handBusy) {
                eq.setItemInMainHand(wearDown(r, eq.getItemInMainHand(), 1, "weapon"));
            }
            if (rng.nextDouble() < plugin.critChance) {
                event.setDamage(event.getDamage() * 1.5);
                player.getWorld().spawnParticle(org.bukkit.Particle.CRIT,
                    player.getLocation().add(0, 1, 0), 8, 0.3, 0.3, 0.3, 0.1);
                player.getWorld().playSound(player.getLocation(),
                    Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 1f);
            }
        }
    }

    /**
     * Decides whether a hit on a bot is blocked, dodged or taken. A roaming bot first fights back.
     * A shield blocks with a 35% chance, or 70% against a mace user falling more than 1 block, and
     * always when already raised.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBotDamaged(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Zombie zombie)) return;
        String key = entityToBotKey.get(zombie.getUniqueId());
        if (key == null) return;
        BotRecord r = bots.get(key);
        if (r == null) return;

        Player attacker = null;
        if (event.getDamager() instanceof Player p) attacker = p;
        else if (event.getDamager() instanceof Projectile proj
                && proj.getShooter() instanceof Player p) attacker = p;

        if (r.roaming && attacker != null) onRoamingBotHit(r, attacker);

        EntityEquipment beq = zombie.getEquipment();
        ItemStack offHand = beq != null ? beq.getItemInOffHand() : null;
        boolean hasShield = !r.eating
                && offHand != null && offHand.getType() == Material.SHIELD;
        if (hasShield && r.shieldDisabled <= 0) {
            boolean isMace = false, isAxe = false;
            if (attacker != null && attacker.getEquipment() != null) {
                ItemStack held = attacker.getEquipment().getItemInMainHand();
                if (held != null && held.getType() != null) {
                    Material mace = Material.getMaterial("MACE");
                    isMace = mace != null && held.getType() == mace && attacker.getFallDistance() > 1f;
                    isAxe = held.getType().name().endsWith("_AXE");
                }
            }
            boolean block = r.shieldRaised || rng.nextDouble() < (isMace ? 0.70 : 0.35);
            if (block) {
                if (!r.shieldRaised) {
                    r.shieldRaised = true;
                    setOffhandRaised(r, true);

                    // A block from a lowered shield lowers it again 15 ticks later, with at least
                    // a 30-tick cooldown.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if (r.shieldRaised) {
                            r.shieldRaised = false;
                            setOffhandRaised(r, false);
                            r.shieldCooldown = Math.max(r.shieldCooldown, 30);
                        }
                    }, 15L);
                }
                event.setCancelled(true);
                zombie.getWorld().playSound(zombie.getLocation(),
                        Sound.ITEM_SHIELD_BLOCK, 1f, 1f);
                // A blocked hit pushes the bot 0.15 away from the attacker, keeping its vertical
                // speed. An axe hit also disables the shield for 100 ticks.
                org.bukkit.util.Vector kb = zombie.getVelocity();
                if (attacker != null) {
                    Location al = attacker.getLocation(), bl = zombie.getLocation();
                    double dx = bl.getX() - al.getX(), dz = bl.getZ() - al.getZ();
                    double len = Math.max(Math.sqrt(dx * dx + dz * dz), 0.01);
                    zombie.setVelocity(new org.bukkit.util.Vector(
                            dx / len * 0.15, kb.getY(), dz / len * 0.15));
                }
                if (isAxe) {
                    r.shieldDisabled = 100;
                    r.shieldRaised = false;
                    setOffhandRaised(r, false);
                    zombie.getWorld().playSound(zombie.getLocation(),
                            Sound.ITEM_SHIELD_BREAK, 0.8f, 1f);
                }
                return;
            }
        }

        // A projectile hit triggers a sidestep perpendicular to the projectile, in a random
        // direction, then a 40-tick cooldown. For example, velocity (1, 0, 0) gives (0, 0.2, 1),
        // normalized and scaled to 0.6: about (0, 0.118, 0.588).
        if (event.getDamager() instanceof Projectile && r.dodgeCooldown <= 0) {
            org.bukkit.util.Vector vel = event.getDamager().getVelocity();
            org.bukkit.util.Vector dodge = new org.bukkit.util.Vector(
                -vel.getZ(), 0.2, vel.getX()).normalize().multiply(0.6);
            if (rng.nextBoolean()) dodge = dodge.multiply(-1);
            zombie.setVelocity(dodge);
            r.dodgeCooldown = 40;
        }

        // An unblocked hit wears armor and plays the hurt sound.
        damageGear(r, event.getDamage());
        zombie.getWorld().playSound(zombie.getLocation(), Sound.ENTITY_PLAYER_HURT, 1f, 1f);
    }

    // Builds a vanilla-style death message for the bot
    private String deathMessage(BotRecord r, Zombie zombie) {
        String name = r.name;

        // A drowning flag outranks every other cause, and reading it clears it.
        if (drownedBots.remove(zombie.getUniqueId())) return name + " drowned";

        EntityDamageEvent last = null;
        try { last = zombie.getLastDamageCause(); } catch (Throwable ignored) {}

        // The killer name comes from the credited player, else from the direct damager, a
        // projectile's shooter, or another bot's name.
        Player directKiller = zombie.getKiller();
        String killerName = directKiller != null ? directKiller.getName() : null;
        if (killerName == null
                && last instanceof EntityDamageByEntityEvent byEntity) {
            if (byEntity.getDamager() instanceof Player p) killerName = p.getName();
            else if (byEntity.getDamager() instanceof Projectile proj
                    && proj.getShooter() instanceof Player sp) killerName = sp.getName();
            else if (byEntity.getDamager() instanceof Zombie killerZombie) {
                // Killed by another bot
                String botKey = entityToBotKey.get(killerZombie.getUniqueId());
                BotRecord killerBot = botKey != null ? bots.get(botKey) : null;
                if (killerBot != null) killerName = killerBot.name;
            }
        }

        EntityDamageEvent.DamageCause cause =
                last != null ? last.getCause() : null;
        if (cause == null) {
            return killerName != null ? name + " was slain by " + killerName : name + " died";
        }
        // Maps the last damage cause to its phrase. Unlisted causes fall back to being slain by
        // the killer, or to plain died.
        return switch (cause) {
            case ENTITY_ATTACK, ENTITY_SWEEP_ATTACK ->
                killerName != null ? name + " was slain by " + killerName : name + " died";
            case PROJECTILE ->
                killerName != null ? name + " was shot by " + killerName : name + " was shot";
            case FALL -> name + " fell from a high place";
            case LAVA -> name + " tried to swim in lava";
            case FIRE -> name + " went up in flames";
            case FIRE_TICK -> killerName != null
                ? name + " was burned to a crisp while fighting " + killerName
                : name + " burned to death";
            case HOT_FLOOR -> name + " discovered the floor was lava";
            case DROWNING -> name + " drowned";
            case ENTITY_EXPLOSION, BLOCK_EXPLOSION -> killerName != null
                ? name + " was blown up by " + killerName : name + " blew up";
            case VOID -> name + " fell out of the world";
            case MAGIC -> name + " was killed by magic";
            case WITHER -> name + " withered away";
            case FREEZE -> name + " froze to death";
            case SUFFOCATION -> name + " suffocated in a wall";
            case CONTACT -> name + " was pricked to death";
            case THORNS -> killerName != null
                ? name + " was killed while trying to hurt " + killerName
                : name + " was killed by magic";
            case FALLING_BLOCK -> name + " was squashed by a falling block";
            case LIGHTNING -> name + " was struck by lightning";
            case SONIC_BOOM -> name + " was obliterated by a sonically-charged shriek";
            case DRAGON_BREATH -> name + " was roasted in dragon's breath";
            default -> killerName != null ? name + " was slain by " + killerName : name + " died";
        };
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof Zombie zombie)) return;
        String key = entityToBotKey.get(zombie.getUniqueId());
        if (key == null) return;
        // The record is removed before teardown, so no task keeps working on it.
        BotRecord record = bots.remove(key);
        entityToBotKey.remove(zombie.getUniqueId());
        if (record == null) return;
        cancelRetarget(record); if (record.patrolTask != null) record.patrolTask.cancel();
        releaseChunkTicket(record);
        try {
            Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("fightbot_invis");
            if (team != null) { team.removeEntry(zombie.getUniqueId().toString());
                team.removeEntry(record.name); }
        } catch (Throwable ignored) {}
        // Zombie loot and experience are removed, so the bot drops only gear.
        event.getDrops().removeIf(stack -> stack.getType() == Material.ROTTEN_FLESH
            || stack.getType() == Material.ZOMBIE_HEAD);
        event.setDroppedExp(0);
        // Items parked by eating, axe, display and mace swaps are dropped too, because only what
        // is worn drops on its own.
        if (record.savedMainHand != null && record.savedMainHand.getType() != Material.AIR)
            zombie.getLocation().getWorld().dropItemNaturally(zombie.getLocation(), record.savedMainHand);
        if (record.savedWeapon != null && record.savedWeapon.getType() != Material.AIR)
            zombie.getLocation().getWorld().dropItemNaturally(zombie.getLocation(), record.savedWeapon);
        if (record.savedHandItem != null && record.savedHandItem.getType() != Material.AIR)
            zombie.getLocation().getWorld().dropItemNaturally(zombie.getLocation(), record.savedHandItem);
        if (record.maceSavedChest != null && record.maceSavedChest.getType() != Material.AIR)
            zombie.getLocation().getWorld().dropItemNaturally(zombie.getLocation(), record.maceSavedChest);
        if (record.maceSavedHand != null && record.maceSavedHand.getType() != Material.AIR)
            zombie.getLocation().getWorld().dropItemNaturally(zombie.getLocation(), record.maceSavedHand);
        // Drops designated and storage slots 6 to 44. Slots 0 to 5 only mirror equipment, which
        // already drops.
        for (int i = 6; i < 45; i++) {
            ItemStack s = record.gui.getItem(i);
            if (s != null && s.getType() != Material.AIR)
                zombie.getLocation().getWorld().dropItemNaturally(zombie.getLocation(), s);
        }

        zombie.getWorld().playSound(zombie.getLocation(), Sound.ENTITY_PLAYER_DEATH, 1f, 1f);
        String msg = deathMessage(record, zombie);
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage(ChatColor.WHITE + msg);

            Bukkit.getScheduler().runTaskLater(plugin, () ->
                p.sendMessage(ChatColor.YELLOW + record.name + " left the game"), 10L);
        }

        Bukkit.getScheduler().runTaskLater(plugin, () ->
                Bukkit.getOnlinePlayers().forEach(p -> p.getWorld().playSound(
                    p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1f, 1f)),
                12L);
    }

    /**
     * Cancels zombie-specific drops from bots.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrop(EntityDropItemEvent event) {
        if (!(event.getEntity() instanceof Zombie zombie)) return;
        if (!entityToBotKey.containsKey(zombie.getUniqueId())) return;
        Material m = event.getItemDrop().getItemStack().getType();
        if (m == Material.ROTTEN_FLESH || m == Material.ZOMBIE_HEAD) event.setCancelled(true);
    }

    /**
     * A bot whose last target quits, and that is neither roaming nor patrolling, goes idle.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Removes the quitting player from every bot's targets.
        UUID uuid = event.getPlayer().getUniqueId();
        bots.values().forEach(record -> {
            if (record.targets.remove(uuid) && record.targets.isEmpty() && !record.roaming
                    && !record.patrolling && record.zombie.isValid()) {
                cancelRetarget(record); record.zombie.setTarget(null);
                record.zombie.setAI(false); record.healing = false;
            }
        });
    }

    /**
     * Reads the live max health attribute, falling back to 40 when it is unavailable.
     */
    private double getMaxHp(BotRecord record) {
        AttributeInstance attr = ATTR_MAX_HEALTH != null ? record.zombie.getAttribute(ATTR_MAX_HEALTH) : null;
        return attr != null ? attr.getValue() : MAX_HEALTH;
    }

    /**
     * Cancels the fight task and ends any mace move, because a dive without its fight task would
     * still leave items parked.
     */
    private void cancelRetarget(BotRecord record) {
        if (record.retargetTask != null) { record.retargetTask.cancel(); record.retargetTask = null; }
        if (record.maceState != 0) endMace(record);
    }

    /**
     * Drops a bot from both maps without removing its entity or disguise.
     */
    private void cleanup(String key) {
        BotRecord record = bots.remove(key);
        if (record != null) { cancelRetarget(record); entityToBotKey.remove(record.zombie.getUniqueId()); }
    }

    /**
     * Treats air as empty, so inventory slots and comparisons see null.
     */
    private ItemStack nvl(ItemStack item) { return item == null || item.getType() == Material.AIR ? null : item; }
    /**
     * Returns an independent copy, or null for air. Parked items are stored this way, so they are
     * separate from the equipped stack.
     */
    private ItemStack cloneItem(ItemStack item) { return item == null || item.getType() == Material.AIR ? null : item.clone(); }
}
