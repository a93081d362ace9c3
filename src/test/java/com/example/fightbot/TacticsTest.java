/*
 * Plays out how fight bots move and use items, driven by console lines on the test host: doors,
 * cobwebs, ender pearls, water buckets, mace dives with elytra and wind charges, bridging,
 * pillaring and the mace and water config values. Tests rewrite config.yml through config and give
 * Bob items with put lines. They then move players and advance ticks. Finally they check blocks
 * with at, Bob's GUI with slot or kind, and health and positions.
 */
package com.example.fightbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.libraryaddict.disguise.DisguiseAPI;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class TacticsTest extends ServerTest {

    /**
     * Reads the block type straight from the test host's world.
     */
    Material at(int x, int y, int z) { return host.world.typeAt(x, y, z); }

    /** Bob's GUI slot, as Steve sees it after right-clicking Bob. */
    ItemStack slot(int i) {
        // Makes Steve the current player and leaves Bob's GUI open, so the lines that follow run
        // as Steve.
        run("as Steve", "use Bob");
        return gui().getItem(i);
    }

    /**
     * An empty slot gives null.
     */
    Material kind(int i) { ItemStack s = slot(i); return s == null ? null : s.getType(); }

    /**
     * Unlike the equip of the survival tests, this one does not spawn a bot. It puts the current
     * player in creative mode, runs the given lines unchanged inside the bot's GUI and then closes
     * it.
     */
    void equip(String bot, String... puts) {
        run("gamemode creative", "use " + bot);
        run(puts);
        run("close");
    }

    @Test
    void websAndPearlsCatchAFleeingTargetAndDoorsOpenOnTheWay() {
        run("join Steve", "/fightbot spawn Bob");
        equip("Bob", "put 8 COBWEB 4", "put 9 ENDER_PEARL 2");
        run("setblock 1 64 0 OAK_DOOR", "join Alex 4 64 0", "as Steve", "/fightbot target Bob Alex", "tick");
        assertFalse(host.world.solid(1, 64, 0)); // the door in the way opens, and shuts 60 ticks later
        // Alex moves to x 9 at tick 20. By tick 40 one of Bob's four webs lies at x 11, two blocks
        // past Alex, leaving three.
        run("tick 19", "as Alex", "move 9 64 0", "tick 20");
        assertEquals(Material.COBWEB, at(11, 64, 0));
        assertEquals(3, slot(8).getAmount());
        run("tick 21");
        assertTrue(host.world.solid(1, 64, 0));

        // Alex jumps to x 24 at tick 140. Within 100 ticks Bob spends one pearl, drops from 40 to
        // 35 health and lands past Alex.
        run("tick 79", "as Alex", "move 24 64 0", "tick 100");
        assertEquals(1, slot(9).getAmount());
        assertEquals(35, bot("Bob").getHealth());
        assertTrue(bot("Bob").getLocation().getX() > 24);
    }

    @Test
    void waterBucketEscapesAWebBreaksAFallAndIsPickedUpAgain() {
        run("join Steve", "/fightbot spawn Bob");
        equip("Bob", "put 10 WATER_BUCKET");
        // A web holds Bob, so after 70 ticks the bucket from slot 10 has been poured there and the
        // slot holds an empty bucket; 20 ticks later the water is scooped back.
        run("setblock 0 64 0 COBWEB", "tick 70");
        assertEquals(Material.WATER, at(0, 64, 0));
        assertEquals(Material.BUCKET, kind(10));
        run("tick 20");
        assertEquals(Material.AIR, at(0, 64, 0));
        assertEquals(Material.WATER_BUCKET, kind(10));

        // After /fightbot tp with Steve at y 80, Bob falls to y 64. Water poured where it lands
        // breaks the fall, keeping all 40 health, and is picked up within 10 more ticks.
        run("move 0 80 0", "/fightbot tp Bob", "move 5 64 0", "tick 30");
        assertEquals(Material.WATER, at(0, 64, 0));
        assertEquals(Material.BUCKET, kind(10));
        assertEquals(40, bot("Bob").getHealth());
        run("tick 10");
        assertEquals(Material.AIR, at(0, 64, 0));
        assertEquals(Material.WATER_BUCKET, kind(10));
        assertEquals(64, bot("Bob").getLocation().getY());
    }

    @Test
    void maceSmashFromAPearlWithElytraDiveAndWindBurstRelaunches() throws Exception {
        // With crit chance, attack damage and fall multiplier all at 0, each smash deals only the
        // base damage of 2.
        config("crit-chance: 0", "attack-damage: 0", "mace:", "  base-damage: 2", "  fall-multiplier: 0");
        run("join Steve", "/fightbot spawn Bob");
        equip("Bob", "put 1 IRON_CHESTPLATE", "put 9 ENDER_PEARL", "put 11 MACE 1 wind_burst",
            "put 12 WIND_CHARGE 2", "put 13 ELYTRA");
        // Within 9 ticks Bob has pearled up, swapped its iron chestplate for the elytra and used
        // one wind charge, and it is above y 70.
        run("move 0 64 -5", "join Alex 6 64 0", "as Steve", "/fightbot target Bob Alex", "tick 9");
        assertEquals(Material.ELYTRA, bot("Bob").getEquipment().getChestplate().getType());
        assertTrue(bot("Bob").getLocation().getY() > 70);
        assertNull(slot(9));
        assertEquals(1, slot(12).getAmount());

        run("close", "tick 30", "use Bob", "close", "tick 120"); // a GUI closed mid-chain keeps the parked empty hand
        // Once the chain ends, the iron chestplate is back on and the elytra and mace are back in
        // their slots.
        assertEquals(12, player("Alex").getHealth());
        assertEquals(Material.IRON_CHESTPLATE, bot("Bob").getEquipment().getChestplate().getType());
        assertEquals(Material.ELYTRA, kind(13));
        assertEquals(Material.MACE, kind(11));
        assertNull(bot("Bob").getEquipment().getItemInMainHand());
    }

    @Test
    void anElytraDiveFromAnEmptyChestTakesTheElytraOffAgain() throws Exception {
        config("crit-chance: 0", "attack-damage: 0", "mace:", "  base-damage: 2", "  fall-multiplier: 0");
        run("join Steve", "/fightbot spawn Bob");
        // The iron chestplate waits in storage slot 20, so Bob's chest is empty when the dive puts
        // on the elytra, and it is left empty after the dive.
        equip("Bob", "put 9 ENDER_PEARL", "put 11 MACE", "put 12 WIND_CHARGE", "put 13 ELYTRA", "put 20 IRON_CHESTPLATE");
        run("move 0 64 -5", "join Alex 6 64 0", "as Steve", "/fightbot target Bob Alex", "tick 9");
        assertEquals(Material.ELYTRA, bot("Bob").getEquipment().getChestplate().getType());
        run("use Bob", "close", "tick 150"); // a GUI closed mid-dive keeps the parked empty chest
        assertNull(bot("Bob").getEquipment().getChestplate());
        assertEquals(Material.ELYTRA, kind(13));
        // Taking a hit of 2 makes Bob wear the stored iron chestplate within 40 ticks.
        run("hit Bob 2", "tick 40");
        assertEquals(Material.IRON_CHESTPLATE, bot("Bob").getEquipment().getChestplate().getType());
    }

    @Test
    void bridgesAndPillarsTowardAHigherTargetAndPicksUpItems() throws Exception {
        config("move-speed: 0");
        run("join Steve", "/fightbot spawn Bob", "/fightbot spawn Ann");
        equip("Ann", "put 20 COBBLESTONE 5");
        // Ann dies holding five cobblestone, and after 40 ticks Bob's slot 14 holds all five.
        run("hit Ann 100", "tick 40");
        assertEquals(5, slot(14).getAmount());

        // The block at 1 63 0 is removed and Alex stands higher, on stone at y 67. Within 15 ticks
        // Bob has filled the gap with cobblestone, and its disguise shows it sneaking.
        run("setblock 1 63 0 AIR", "setblock 12 66 0 STONE", "join Alex 12 67 0", "as Steve",
            "/fightbot target Bob Alex", "tick 15");
        assertEquals(Material.COBBLESTONE, at(1, 63, 0));
        assertTrue(DisguiseAPI.getDisguise(bot("Bob")).getWatcher().isSneaking());

        // With Alex on top of a stone column at x 1, Bob pillars: cobblestone at 0 64 0 raises it
        // to y 65.
        run("setblock 1 64 0 STONE", "setblock 1 65 0 STONE", "setblock 1 66 0 STONE", "as Alex", "move 1 67 0",
            "tick 100");
        assertEquals(Material.COBBLESTONE, at(0, 64, 0));
        assertEquals(65, bot("Bob").getLocation().getY());
    }

    @Test
    void maceDamageIsBasePlusDropTimesMultiplierCappedAtMax() throws Exception {
        String[] cfg = {"crit-chance: 0", "attack-damage: 0", "mace:", "  base-damage: 1", "  fall-multiplier: 2",
            "  cooldown-seconds: 1", "  max-damage: 3"};
        config(cfg);
        run("join Steve", "/fightbot spawn Bob");
        equip("Bob", "put 5 IRON_SWORD", "put 11 MACE", "put 12 WIND_CHARGE");
        // The first smash is capped at max-damage 3, taking Alex from 20 to 17.
        run("join Alex 5 64 0", "as Steve", "/fightbot target Bob Alex", "tick 100");
        assertEquals(17, player("Alex").getHealth());

        // cfg[6] is the max-damage line, so raising it to 100 lifts the cap for the second smash.
        cfg[6] = "  max-damage: 100";
        config(cfg);
        equip("Bob", "put 12 WIND_CHARGE");
        run("as Alex", "move 10 64 0", "as Steve", "/fightbot target Bob Alex", "tick 8");
        double drop = bot("Bob").getLocation().getY() - 64; // the dive starts 8 ticks after the jump
        run("tick 60");
        // Uncapped damage is base plus multiplier times drop. A drop of 4 blocks, for example,
        // takes Alex from 17 to 17 - 1 - 8 = 8.
        assertEquals(17 - 1 - 2 * drop, player("Alex").getHealth(), 1e-9);
    }

    @Test
    void theNextMaceAttackWaitsTheConfiguredCooldown() throws Exception {
        config("crit-chance: 0", "move-speed: 0", "mace:", "  base-damage: 1", "  fall-multiplier: 0",
            "  cooldown-seconds: 12");
        run("join Steve", "/fightbot spawn Bob");
        equip("Bob", "put 11 MACE", "put 12 WIND_CHARGE 2");
        run("join Alex 10 64 0", "as Steve", "/fightbot target Bob Alex", "tick 40");
        assertEquals(1, slot(12).getAmount()); // the first attack ended at tick 29
        // Twelve seconds is 240 ticks from the first attack's end at tick 29, so the next attack
        // cannot start before tick 269. One charge is left at tick 260, and both are gone by tick
        // 340.
        run("as Alex", "move 30 64 0", "tick 220");
        assertEquals(1, slot(12).getAmount());
        run("tick 80");
        assertNull(slot(12));
    }

    @Test
    void placedWaterIsPickedUpInRangeElseGivenUpAfterTheTimeout() throws Exception {
        config("water:", "  pickup-range: 1.0", "  pickup-timeout-seconds: 1");
        run("join Steve 2.5 64 2.5", "/fightbot spawn Bob");
        equip("Bob", "put 10 WATER_BUCKET");
        run("setblock 2 64 2 COBWEB", "tick 70");
        assertEquals(Material.WATER, at(2, 64, 2));
        run("tick 20");
        assertEquals(Material.AIR, at(2, 64, 2));
        assertEquals(Material.WATER_BUCKET, kind(10));

        // With a range of 0.5 the water is gone once the 1-second timeout passes, but slot 10
        // keeps the empty bucket.
        config("water:", "  pickup-range: 0.5", "  pickup-timeout-seconds: 1");
        run("setblock 2 64 2 COBWEB", "tick 70");
        assertEquals(Material.WATER, at(2, 64, 2));
        run("tick 10");
        assertEquals(Material.AIR, at(2, 64, 2));
        assertEquals(Material.BUCKET, kind(10));
    }
}
