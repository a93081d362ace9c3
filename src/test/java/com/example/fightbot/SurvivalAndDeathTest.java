/*
 * Plays out how fight bots survive and die, driven by console lines on the test host: eating and
 * retreating by health tier, pearling away, totems, splash potions, XP mending, drowning, death
 * messages and drops. Each test fills a bot's GUI slots with equip, applies damage with hit and
 * advances time with tick. It then reads the bot's hand, target, health, effects or slot counts.
 * Bots start at 40 health, as one test reads after spawning, so "hit X n" leaves 40 - n.
 */
package com.example.fightbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityCombustByEntityEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class SurvivalAndDeathTest extends ServerTest {

    /**
     * An empty main hand gives null, so tests can assert that a bot holds nothing.
     */
    Material hand(String bot) {
        ItemStack s = bot(bot).getEquipment().getItemInMainHand();
        return s == null ? null : s.getType();
    }

    /**
     * Opens the bot's GUI for the current player and leaves it open, so later lines run with it
     * open. An empty slot reads 0, so a used-up stack counts as 0.
     */
    int amount(String bot, int slot) {
        run("use " + bot);
        ItemStack s = gui().getItem(slot);
        return s == null ? 0 : s.getAmount();
    }

    /**
     * Needs a chestplate whose meta is Damageable; the value read is its wear, which mending
     * lowers.
     */
    int wear(String bot) {
        return ((Damageable) bot(bot).getEquipment().getChestplate().getItemMeta()).getDamage();
    }

    /**
     * Each put begins with the GUI slot that amount later reads. Spawning, filling and closing run
     * in this order, so the bot holds its items before the test drives it.
     */
    void equip(String bot, String... puts) {
        run("/fightbot spawn " + bot, "use " + bot);
        for (String p : puts) run("put " + p);
        run("close");
    }

    @Test
    void botsEatInPlaceAtTier1AndRetreatToEatAtTier2() {
        run("join Steve", "gamemode creative");
        equip("One", "7 COOKED_BEEF 4");
        equip("Two", "7 COOKED_BEEF 4");
        // One is left at 20 health and Two at 14. After one tick One holds beef yet keeps Alex as
        // its target, while Two has dropped its target and holds nothing.
        run("join Alex 6 64 0", "as Steve", "/fightbot target all Alex", "hit One 20", "hit Two 26", "tick 1");
        assertEquals(Material.COOKED_BEEF, hand("One"));
        assertEquals(player("Alex"), bot("One").getTarget());
        assertNull(bot("Two").getTarget());
        assertNull(hand("Two"));
        // One's beef takes effect on the 33rd tick after it was taken in hand: health is 20 after
        // 32 ticks and 26 after 33, a 6-point heal.
        run("tick 31");
        assertEquals(20, bot("One").getHealth());
        run("tick 1");
        assertEquals(26, bot("One").getHealth());
        assertNull(hand("One"));
        // After 61 ticks Two holds beef and stands at least 12 blocks from Alex. Thirty-two ticks
        // later it has gone from 14 to 20.
        run("tick 28");
        assertEquals(Material.COOKED_BEEF, hand("Two"));
        assertTrue(bot("Two").getLocation().distance(player("Alex").getLocation()) >= 12);
        run("tick 32");
        assertEquals(20, bot("Two").getHealth());
    }

    @Test
    void aBotAtTier4PearlsAwayOnceThePearlCooldownIsOver() throws Exception {
        rolls(0.5);
        run("join Steve", "gamemode creative");
        equip("Bob", "9 ENDER_PEARL 2");
        // At 4 health Bob keeps fighting through tick 140 and drops its target on tick 141, once
        // the pearl cooldown is over, spending one of its two pearls.
        run("join Alex 30 64 0", "as Steve", "/fightbot target Bob Alex", "hit Bob 36", "tick 140");
        assertEquals(player("Alex"), bot("Bob").getTarget());
        run("tick 1");
        assertNull(bot("Bob").getTarget());
        assertEquals(1, amount("Bob", 9));
        // Forty ticks later it has landed at negative x, away from Alex at x 30, with 1 health
        // left.
        run("tick 40");
        assertTrue(bot("Bob").getLocation().getX() < 0);
        assertEquals(1, bot("Bob").getHealth());
    }

    @Test
    void aPoppedTotemIsReplacedFromStorageAfterTheDelay() {
        run("join Steve", "gamemode creative");
        equip("Bob", "4 TOTEM_OF_UNDYING", "20 TOTEM_OF_UNDYING");
        // The totem in slot 4 absorbs the 100 damage and leaves 1 health.
        run("hit Bob 100");
        Zombie bob = bot("Bob");
        assertEquals(1, bob.getHealth());
        // The offhand is still empty 14 ticks later. On tick 15 slot 20's totem is in place and
        // saves Bob again; with both totems spent, the third hit kills it.
        run("tick 14");
        assertNull(bob.getEquipment().getItemInOffHand());
        run("tick 1", "hit Bob 100");
        assertEquals(1, bob.getHealth());
        run("tick 15", "hit Bob 100");
        assertFalse(bob.isValid());
    }

    @Test
    void aFightingBotThrowsASplashPotionOnItself() {
        run("join Steve", "gamemode creative");
        equip("Bob", "20 SPLASH_POTION strength");
        // Nothing is thrown in the first 59 ticks of the fight. Within the next 10 ticks Bob
        // throws the strength potion from slot 20 at itself, which empties the slot.
        run("join Alex 40 64 0", "as Steve", "/fightbot target Bob Alex", "tick 59");
        assertFalse(bot("Bob").hasPotionEffect(PotionEffectType.STRENGTH));
        run("tick 10");
        assertTrue(bot("Bob").hasPotionEffect(PotionEffectType.STRENGTH));
        assertEquals(0, amount("Bob", 20));
    }

    @Test
    void xpBottlesMendDamagedMendingGear() {
        run("join Steve", "gamemode creative");
        equip("Bob", "1 DIAMOND_CHESTPLATE 1 damage=100 mending", "20 EXPERIENCE_BOTTLE 3");
        // Wear stays at 100 through tick 79. By tick 129 the three bottles in slot 20 are gone and
        // wear is 55, so 45 points were mended.
        run("tick 79");
        assertEquals(100, wear("Bob"));
        run("tick 50");
        assertEquals(55, wear("Bob"));
        assertEquals(0, amount("Bob", 20));
    }

    @Test
    void aKilledBotIsAnnouncedDropsParkedItemsAndLeaves() {
        run("join Steve", "gamemode creative");
        equip("Bob", "5 DIAMOND_SWORD", "7 COOKED_BEEF");
        // At 20 health Bob is eating, so the beef is in its hand when the killing hit lands.
        run("join Alex 30 64 0", "as Steve", "/fightbot target Bob Alex", "hit Bob 20", "tick 1");
        assertEquals(Material.COOKED_BEEF, hand("Bob"));
        // Alex gets the death line at once. The sword from slot 5 drops near Steve, and no rotten
        // flesh drops.
        run("hit Bob 100");
        assertEquals("Bob was slain by Steve", last("Alex"));
        List<Material> drops = player("Steve").getNearbyEntities(9, 9, 9).stream()
            .filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack().getType()).toList();
        assertTrue(drops.contains(Material.DIAMOND_SWORD), drops.toString());
        assertFalse(drops.contains(Material.ROTTEN_FLESH), drops.toString());
        // Steve's latest message is still the death line after 9 ticks; on the 10th tick Bob
        // leaves the game.
        run("tick 9");
        assertEquals("Bob was slain by Steve", last("Steve"));
        run("tick 1");
        assertEquals("Bob left the game", last("Steve"));
    }

    @Test
    void aBotWithWaterAtItsHeadDrowns() {
        // The water block sits at the bot's head. Bob survives 599 ticks and dies on tick 600 with
        // the drowned message.
        run("join Steve", "/fightbot spawn Bob", "setblock 0 65 0 WATER", "tick 599");
        Zombie bob = bot("Bob");
        run("tick 1");
        assertFalse(bob.isValid());
        assertEquals("Bob drowned", last("Steve"));
    }

    @Test
    void botsDoNotBurnInSunlightDropRottenFleshOrTakeWeakerEffects() {
        run("join Steve", "/fightbot spawn Bob", "tick 100");
        Zombie bob = bot("Bob");
        assertEquals(40, bob.getHealth());
        // The sun is a plain combust event and the fire a combust-by-entity event, both lasting 8.
        // Only the plain one is cancelled, and the flesh drop is cancelled too.
        EntityCombustEvent sun = new EntityCombustEvent(bob, 8);
        EntityCombustEvent fire = new EntityCombustByEntityEvent(bob, 8);
        Item flesh = bob.getWorld().dropItemNaturally(bob.getLocation(), new ItemStack(Material.ROTTEN_FLESH));
        EntityDropItemEvent drop = new EntityDropItemEvent(bob, flesh);
        List.<org.bukkit.event.Event>of(sun, fire, drop).forEach(Bukkit.getPluginManager()::callEvent);
        assertTrue(sun.isCancelled());
        assertFalse(fire.isCancelled());
        assertTrue(drop.isCancelled());
        // Speed 1 for 200 ticks is accepted. Speed 0 for 400 ticks is refused even though it lasts
        // longer, and speed 2 for 100 ticks is accepted even though it is shorter.
        assertTrue(bob.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 200, 1, false, true)));
        assertFalse(bob.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 400, 0, false, true)));
        assertTrue(bob.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 2, false, true)));
    }

    @Test
    void deathMessageFollowsTheDrownedMarkThenCauseAndKiller() {
        // Dan is spawned while Steve stands at y 120, and it falls after Steve hits it; its
        // message names only the fall, not Steve.
        run("join Steve", "/fightbot spawn Amy", "/fightbot spawn Bob", "/fightbot spawn Cal", "/fightbot spawn Eve",
            "move 0 120 0", "/fightbot spawn Dan", "move 0 64 0", "hit Dan", "tick 100");
        // Amy was hit by Steve, yet after the drowned transform event its message is just "Amy
        // drowned".
        run("hit Amy");
        Bukkit.getPluginManager().callEvent(
            new EntityTransformEvent(bot("Amy"), EntityTransformEvent.TransformReason.DROWNED));
        // Bob is killed by another bot, Cal. Cal, hit by Steve, then dies of fire with no damager
        // and is named as fighting Steve. Eve is set straight to 0 health and gets the plain line.
        bot("Bob").damage(100, bot("Cal"));
        run("hit Cal");
        console.bot("Cal").hurt(100, null, DamageCause.FIRE_TICK);
        bot("Eve").setHealth(0);
        // The filter drops lines that begin with "[" and the join and leave lines that end with
        // "the game".
        assertEquals(List.of("Dan fell from a high place", "Amy drowned", "Bob was slain by Cal",
                "Cal was burned to a crisp while fighting Steve", "Eve died"),
            player("Steve").messages.stream().filter(m -> !m.startsWith("[") && !m.endsWith("the game")).toList());
    }

    @Test
    void retreatChecksRunMendingThenPearlThenTier3Tier2AndTier1() {
        run("join Steve", "gamemode creative");
        List<String> names = List.of("Mend", "Pearl", "Three", "Two", "One");
        // Every bot gets beef, two pearls and a mending chestplate; only Mend's chestplate starts
        // damaged, at 480.
        for (String b : names)
            equip(b, "7 COOKED_BEEF 4", "9 ENDER_PEARL 2",
                "1 DIAMOND_CHESTPLATE 1 mending damage=" + (b.equals("Mend") ? 480 : 0));
        // The 140 ticks wait out the pearl cooldown, and then Mend gets three XP bottles. The hits
        // leave Mend and Pearl at 4 health, Three at 8, Two at 14 and One at 20.
        run("join Alex 100 64 0", "as Steve", "/fightbot target all Alex", "tick 140",
            "use Mend", "put 20 EXPERIENCE_BOTTLE 3", "close",
            "hit Mend 36", "hit Pearl 36", "hit Three 32", "hit Two 26", "hit One 20", "tick 1");
        for (String b : names.subList(0, 4)) assertNull(bot(b).getTarget(), b);
        assertEquals(player("Alex"), bot("One").getTarget());
        assertEquals(Material.COOKED_BEEF, hand("One"));
        // Mend still has both pearls, so mending was chosen before pearling, while Pearl has
        // thrown one.
        assertEquals(2, amount("Mend", 9));
        assertEquals(1, amount("Pearl", 9));
        run("tick 20");
        assertNull(hand("Three"));
        assertEquals(Material.COOKED_BEEF, hand("Two"));
    }

    @Test
    void splashPotionsAreReadForStrengthLengthHealingAndThrownWhenUnreadable() throws Exception {
        // A cooldown of 0 lets Bob throw one potion right after another.
        config("potions:", "  cooldown-seconds: 0");
        run("join Steve", "gamemode creative");
        equip("Bob", "20 SPLASH_POTION strong_swiftness", "21 SPLASH_POTION strong_swiftness",
            "22 SPLASH_POTION long_regeneration", "23 SPLASH_POTION healing", "24 SPLASH_POTION strong_healing",
            "25 SPLASH_POTION");
        run("join Alex 80 64 0", "as Steve", "/fightbot target Bob Alex", "hit Bob 10", "tick 150");
        var effects = console.bot("Bob").effects;
        PotionEffect speed = effects.get(PotionEffectType.SPEED), regen = effects.get(PotionEffectType.REGENERATION);
        // Only two effects remain: speed at amplifier 1 for 1800 ticks and regeneration at 0 for
        // 2400 ticks. Health has gone from 30 to 34.
        assertEquals(List.of(2, 1, 1800, 0, 2400), List.of(effects.size(), speed.getAmplifier(), speed.getDuration(),
            regen.getAmplifier(), regen.getDuration()));
        assertEquals(34, bot("Bob").getHealth());
        // Slot 21's second strong swiftness and slot 24's strong healing are kept. Every other
        // potion is thrown, including the unreadable one in slot 25.
        for (int slot = 20; slot < 26; slot++)
            assertEquals(slot == 21 || slot == 24 ? 1 : 0, amount("Bob", slot), "slot " + slot);
        // The hit of 24 brings Bob down to 10; with strong healing the only potion left, it is
        // back at 18 within 20 ticks.
        run("close", "hit Bob 24", "tick 20");
        assertEquals(18, bot("Bob").getHealth());
    }
}
