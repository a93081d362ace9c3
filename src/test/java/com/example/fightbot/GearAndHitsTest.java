/*
 * Tests bot gear and combat through the bot's 45-slot equipment GUI: slots 0 to 3 are armour, 4
 * the off hand, 5 the main hand, and later slots hotbar and storage. Each test fills the GUI as a
 * creative player, then hits the bot or lets it fight, and checks equipment, item wear, health,
 * disguise state and which GUI slots are filled. The random rolls for shield blocks are fixed
 * through the harness's rolls.
 */
package com.example.fightbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.PlayerDisguise;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class GearAndHitsTest extends ServerTest {

    /**
     * Reads an item's used durability from its Damageable meta.
     */
    static int wear(ItemStack s) { return ((Damageable) s.getItemMeta()).getDamage(); }

    PlayerDisguise disguise(Zombie bot) { return (PlayerDisguise) DisguiseAPI.getDisguise(bot); }

    /**
     * Lists the occupied GUI slots from from up to, but not including, to.
     */
    List<Integer> filled(int from, int to) {
        return IntStream.range(from, to).filter(i -> gui().getItem(i) != null).boxed().toList();
    }

    @Test
    void creativePlayerEquipsBotThroughItsGuiAndHotbarRestocksFromStorage() {
        run("join Steve", "/fightbot spawn Bob", "use Bob");
        // A player who is not in creative cannot open the GUI.
        assertNull(player("Steve").getOpenInventory());

        run("gamemode creative", "use Bob");
        assertEquals(45, gui().getSize());
        run("put 0 IRON_HELMET", "put 1 IRON_CHESTPLATE", "put 2 IRON_LEGGINGS", "put 3 IRON_BOOTS",
            "put 4 SHIELD", "put 5 DIAMOND_SWORD", "put 20 IRON_AXE", "close");
        // Closing the GUI saves the gear onto the bot.
        assertEquals("[FightBot] Bob's equipment saved!", last("Steve"));
        EntityEquipment eq = bot("Bob").getEquipment();
        assertEquals(List.of(Material.IRON_HELMET, Material.IRON_CHESTPLATE, Material.IRON_LEGGINGS,
                Material.IRON_BOOTS, Material.SHIELD, Material.DIAMOND_SWORD),
            List.of(eq.getHelmet().getType(), eq.getChestplate().getType(), eq.getLeggings().getType(),
                eq.getBoots().getType(), eq.getItemInOffHand().getType(), eq.getItemInMainHand().getType()));

        run("tick 40", "use Bob");
        // The axe is moved, not copied: slot 20 is empty afterwards, so only slots 0 to 6 are
        // filled.
        assertEquals(Material.IRON_AXE, gui().getItem(6).getType());
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6), filled(0, 45));
    }

    @Test
    void botIsDisguisedAsItsNamesakeInvisibilityHidesTheNameAndALostDisguiseReturns() {
        run("join Steve", "/fightbot spawn Bob");
        Zombie bob = bot("Bob");
        assertEquals("Bob", disguise(bob).getName());
        assertTrue(disguise(bob).isNameVisible());

        bob.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 100, 0, false, true));
        run("tick 40");
        Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("fightbot_invis");
        // Both the bot's name and its UUID string must be on the team.
        assertTrue(team.hasEntry("Bob") && team.hasEntry(bob.getUniqueId().toString()));
        assertFalse(disguise(bob).isNameVisible());
        assertTrue(disguise(bob).getWatcher().isInvisible());

        DisguiseAPI.undisguiseToAll(bob);
        run("tick 40");
        // A disguise removed from outside comes back within 40 ticks, still invisible.
        assertTrue(disguise(bob).getWatcher().isInvisible());

        run("tick 30");
        // The 100-tick effect has run out after 110 ticks, so the name leaves the team and shows
        // again.
        assertFalse(team.hasEntry("Bob"));
        assertTrue(disguise(bob).isNameVisible());
    }

    @Test
    void hitsWearAndReplaceArmourAndDodgeProjectilesWhileBotHitsCritDisableShieldsWearWeaponAndCombo()
            throws Exception {
        // A crit chance of 1.0 makes every bot hit a crit, and the 5-tick delay sets when broken
        // armour is replaced.
        config("crit-chance: 1.0", "combo-damage: 4.0", "gear:", "  replace-delay-ticks: 5");
        run("join Steve", "/fightbot spawn Bob", "gamemode creative", "use Bob",
            "put 0 IRON_HELMET 1 damage=161", "put 5 IRON_AXE", "put 20 DIAMOND_HELMET", "close", "hit Bob 9");
        Zombie bob = bot("Bob");
        EntityEquipment eq = bob.getEquipment();
        // The 9-damage hit took 2 durability from the helmet, 161 to 163.
        assertEquals(163, wear(eq.getHelmet()));
        run("hit Bob 8", "tick 4");
        // The next hit breaks the helmet, and the slot stays empty for 4 ticks.
        assertNull(eq.getHelmet());
        run("tick 1");
        // At the fifth tick, matching replace-delay-ticks, the diamond helmet from storage fills
        // the slot.
        assertEquals(Material.DIAMOND_HELMET, eq.getHelmet().getType());

        run("join Alex 1.5 64 0", "block on", "as Steve", "/fightbot target Bob Alex", "tick 1");
        // Alex, blocking, takes 1.5 damage, the axe disables the shield for 100 ticks, and the axe
        // loses 1 durability.
        assertEquals(18.5, player("Alex").getHealth());
        assertEquals(100, player("Alex").getCooldown(Material.SHIELD));
        assertEquals(1, wear(eq.getItemInMainHand()));
        run("tick 80");
        assertTrue(player("Alex").getHealth() < 12, "a combo hit landed");

        EnderPearl pearl = bob.getWorld().spawn(bob.getLocation(), EnderPearl.class);
        pearl.setShooter(player("Steve"));
        pearl.setVelocity(new Vector(1, 0, 0));
        bob.damage(2, pearl);
        // A projectile hit makes the bot move sideways, across the pearl's x direction of flight.
        assertEquals(0.588, Math.abs(bob.getVelocity().getZ()), 0.01);
    }

    @Test
    void restockFillsOnlyEmptyHotbarSlotsWithTheWholeFirstMatchingStorageStack() {
        run("join Steve", "gamemode creative", "/fightbot spawn Bob", "use Bob", "put 6 STONE_AXE",
            "put 13 COOKIE", "put 20 IRON_AXE", "put 21 BREAD 3", "put 22 COOKED_BEEF 5", "tick 40");
        // Empty hotbar slot 7 gets the whole bread stack of 3 from slot 21; the filled slot 6
        // keeps its stone axe, so the iron axe stays in storage.
        assertEquals(Material.BREAD, gui().getItem(7).getType());
        assertEquals(3, gui().getItem(7).getAmount());
        // Slot 21 is emptied by the move, while the cookie and the beef stay where they were.
        assertEquals(List.of(6, 7, 13, 20, 22), filled(6, 45));
    }

    @Test
    void shieldBlocksOnItsRollOrWhenRaisedAndAnAxeDisablesItFor100Ticks() throws Exception {
        run("join Steve 2 64 0", "/fightbot spawn Bob", "gamemode creative", "use Bob", "put 4 SHIELD", "close",
            "tick 40");
        Zombie bob = bot("Bob");
        rolls(0.5);
        run("hit Bob 5");
        // With a roll of 0.5 the shield does not block, and 5 damage lands.
        assertEquals(35, bob.getHealth());

        rolls(0.3);
        run("hit Bob 5");
        assertEquals(35, bob.getHealth());
        // A roll of 0.3 blocks and leaves the shield raised.
        assertTrue(disguise(bob).getWatcher().isOffhandRaised());

        rolls(0.5);
        run("hold IRON_AXE", "hit Bob 5");
        // The raised shield blocks even on a 0.5 roll, but the axe lowers it.
        assertEquals(35, bob.getHealth());
        assertFalse(disguise(bob).getWatcher().isOffhandRaised());
        rolls(0.3);
        run("tick 99", "hit Bob 5");
        // At 99 ticks the shield is still disabled, so a 0.3 roll does not save the bot.
        assertEquals(30, bob.getHealth());
        run("tick 1", "hit Bob 5");
        // At 100 ticks the shield works again and blocks.
        assertEquals(30, bob.getHealth());
    }

    @Test
    void aSwappedInAxeDisablesAShieldWithoutWearingTheBotsOwnWeapon() {
        run("join Steve", "/fightbot spawn Bob", "gamemode creative", "use Bob", "put 5 DIAMOND_SWORD",
            "put 6 DIAMOND_AXE", "close", "join Alex 3 64 0", "block on", "as Steve", "/fightbot target Bob Alex",
            "tick 10");
        // The bot uses its hotbar axe against the blocking player without wearing the sword in its
        // main hand.
        assertTrue(player("Alex").getCooldown(Material.SHIELD) > 0, "the axe hit disabled the shield");
        ItemStack sword = bot("Bob").getEquipment().getItemInMainHand();
        assertEquals(Material.DIAMOND_SWORD, sword.getType());
        assertEquals(0, wear(sword));
        run("as Alex", "block off", "tick 20");
        // Once Alex stops blocking, the bot hits with the sword, which takes 1 durability.
        assertEquals(1, wear(bot("Bob").getEquipment().getItemInMainHand()));
    }

    @Test
    void brokenArmourIsReplacedByTheBestScoringStoragePieceTiesKeepingTheEarlierSlot() {
        run("join Steve", "gamemode creative", "/fightbot spawn Bob", "use Bob",
            "put 14 GOLDEN_HELMET 1 protection mending", "put 15 IRON_HELMET 1 damage=150",
            "put 16 IRON_CHESTPLATE", "put 17 IRON_CHESTPLATE 1 damage=200 protection",
            "put 18 IRON_LEGGINGS 1 damage=100", "put 19 IRON_LEGGINGS",
            "put 20 IRON_BOOTS 1 damage=10", "put 21 IRON_BOOTS 1 damage=5", "close", "hit Bob", "tick 30");
        EntityEquipment eq = bot("Bob").getEquipment();
        // The damaged iron helmet is picked over the enchanted golden one.
        assertEquals(Material.IRON_HELMET, eq.getHelmet().getType());
        // The boots with damage 10, in the earlier slot 20, are picked over those with damage 5 in
        // slot 21.
        assertEquals(10, wear(eq.getBoots()));
        run("use Bob");
        // Left in storage are the golden helmet, the plain chestplate, the damaged leggings and
        // the boots with damage 5.
        assertEquals(List.of(14, 16, 18, 21), filled(6, 45));

        run("put 1 AIR", "close", "hit Bob", "tick 30", "use Bob");
        // With the chestplate slot cleared, the next hit brings in the plain chestplate from slot
        // 16.
        assertEquals(List.of(0, 1, 2, 3, 14, 18, 21), filled(0, 45));
    }
}
