/*
 * Holds the mutable state of one bot: its zombie entity, GUI inventory and target list, plus many
 * public flags, counters, saved items and task handles grouped by combat feature. It has no
 * behaviour beyond the constructor. Every field is public and read and written directly by other
 * code, so any rule linking one field to another is kept by that code, not here.
 */
package com.example.fightbot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class BotRecord {
    public String name;
    /**
     * The entity and the target list are final references, so a record stays bound to one zombie
     * for its whole life while the list's contents can still change.
     */
    public final Zombie zombie;
    public Inventory gui;
    public final List<UUID> targets = new ArrayList<>();
    /**
     * Index into targets; nothing here keeps it within the list's bounds, so readers must check it
     * against targets.size(), which may be zero.
     */
    public int currentTargetIndex = 0;
    public BukkitTask retargetTask;

    public boolean healing = false;
    public boolean roaming = false;

    // core combat
    public int sprintCooldown = 0;
    public int dodgeCooldown = 0;
    public int surroundAngle = 0;
    public int comboCount = 0;
    public int wtapCooldown = 0;
    public boolean wtapPhase = false;
    public int switchCooldown = 0;
    public int strafeDir = 1;
    public int shieldCooldown = 0;
    public int shieldDisabled = 0;
    public int eatCooldown = 0;
    public boolean eating = false;
    public ItemStack savedMainHand = null;
    public int totemDelay = 0;
    public boolean shieldRaised = false;
    /**
     * Boxed Boolean so it can start as null, a third state distinct from true and false.
     */
    public Boolean lastInvis = null;
    public int retreatTier = 0;
    public int tierTicks = 0;

    // counters / water
    public int webCooldown = 0;
    public int pearlCooldown = 0;
    public int axeSwapTicks = 0;
    public ItemStack savedWeapon = null;

    // water bucket
    public boolean bucketBusy = false;
    public Location lastTargetLoc = null;

    // mace smash
    public int maceState = 0;
    public int maceCooldown = 0;
    public int windChain = 0;
    public double maceStartY = 0;
    public BukkitTask maceTask = null;
    public ItemStack maceSavedChest = null;
    public ItemStack maceSavedHand = null;
    public boolean maceGlide = false;

    // ---- Hand item holding ----
    public ItemStack savedHandItem = null;
    public boolean handBusy = false;

    // ---- Mending ----
    public int mendCooldown = 0;
    public boolean mending = false;
    public int mendBurst = 0;

    // ---- Replace-broken-gear ----
    public boolean replacing = false;

    // ---- Instant potion use ----
    public int potionCooldown = 0;

    // ---- Water pickup after placing ----
    public Location waterBlock = null;     // where the bot placed water
    public int waterTicks = 0;
    public int webStuckTicks = 0;           // ticks stuck in cobwebs
    public boolean waterResolving = false;
    public int buildPhase = 0;

    // ---- Bridging ----
    public boolean bridging = false;
    public String chunkKey = null;

    // ---- Roam/patrol ----
    public final List<Location> patrolPoints = new ArrayList<>();
    public int patrolIndex = 0;
    public boolean patrolling = false;
    public BukkitTask patrolTask = null;

    /**
     * Only name, zombie and gui are set here; every other field starts at its declared default.
     */
    public BotRecord(String name, Zombie zombie, Inventory gui) {
        this.name = name; this.zombie = zombie; this.gui = gui;
    }
}
