/*
 * Drives the /fightbot command end to end through the ServerTest harness, feeding scripted steps
 * and /fightbot lines to run and checking the replies and the resulting bot state. Replies are
 * compared as plain text with the "[FightBot] " prefix. Helpers here write the bot-name list, read
 * a bot's internal record through reflection, and measure horizontal distance. The tests cover
 * each sub-command's success path, then the error and usage paths, and tab completion.
 */
package com.example.fightbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.PlayerDisguise;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Zombie;
import org.junit.jupiter.api.Test;

import standin.Inv;

class FightBotCommandTest extends ServerTest {

    /**
     * Writes the name file as a YAML flow list, e.g. names("Zed") writes "names: [Zed]".
     */
    void names(String... names) throws Exception {
        Files.writeString(dir.resolve("plugins/FightBot/botnames.yml"), "names: [" + String.join(", ", names) + "]");
    }

    @SuppressWarnings("unchecked")
    BotRecord rec(String name) throws Exception {
        // Reads the private manager field of the plugin and then that manager's bots map; renaming
        // either field makes getDeclaredField throw here.
        Field m = FightBotPlugin.class.getDeclaredField("manager"), b = FightBotManager.class.getDeclaredField("bots");
        m.setAccessible(true);
        b.setAccessible(true);
        // The map is keyed by lowercased bot name, so the lookup lowercases too.
        return ((Map<String, BotRecord>) b.get(m.get(plugin))).get(name.toLowerCase());
    }

    /**
     * Compares the player's whole last message, prefix included.
     */
    void ok(String player, String msg) { assertEquals("[FightBot] " + msg, last(player)); }

    /**
     * Distance in the x-z plane only, so height differences between bot and point are ignored.
     */
    double dist(Zombie z, double x, double zz) { return Math.hypot(z.getLocation().getX() - x, z.getLocation().getZ() - zz); }

    @Test
    void spawnNamedRandomAndSpreadRefusesTakenNameAndLists() throws Exception {
        names("Zed");
        config();
        run("join Steve 5 64 5", "/fightbot spawn Bob");
        ok("Steve", "Spawned Bob.");
        // A named spawn lands exactly on the sender's x and z, here 5 and 5.
        assertEquals(0, dist(bot("Bob"), 5, 5), 1e-9);
        run("/fightbot spawn");
        ok("Steve", "Spawned Zed.");
        // Zed is now taken, so the three bots are named Bot2, Bot3 and Bot4.
        run("/fightbot spawn 3");
        ok("Steve", "Spawned 3 bots.");
        // With a count, the first bot lands on the sender and the others 1.5 blocks away and more
        // than a block apart from each other.
        assertEquals(0, dist(bot("Bot2"), 5, 5), 1e-9);
        assertEquals(1.5, dist(bot("Bot3"), 5, 5), 1e-9);
        assertEquals(1.5, dist(bot("Bot4"), 5, 5), 1e-9);
        assertTrue(bot("Bot3").getLocation().distance(bot("Bot4").getLocation()) > 1);
        // Names clash regardless of case, so bob is refused because Bob exists.
        run("/fightbot spawn bob");
        ok("Steve", "A bot named 'bob' already exists.");
        run("/fightbot list");
        // Names come back sorted alphabetically, not in spawn order.
        ok("Steve", "Bots (5): Bob, Bot2, Bot3, Bot4, Zed");
    }

    @Test
    void removeOneThenAll() {
        run("join Steve", "/fightbot spawn A", "/fightbot spawn B", "/fightbot spawn C");
        Zombie a = bot("A"), b = bot("B");
        // The lowercase "a" removes bot A, and the reply repeats the name as typed.
        run("/fightbot remove a");
        ok("Steve", "Removed a.");
        assertFalse(a.isValid());
        assertTrue(b.isValid());
        run("/fightbot remove all");
        // Only B and C were left, so the count is 2.
        ok("Steve", "Removed 2 bots.");
        assertFalse(b.isValid());
        run("/fightbot list");
        ok("Steve", "There are no bots.");
    }

    @Test
    void targetBotAllAndGroupsRetargetsSurroundsAndIdlesWhenTargetQuits() throws Exception {
        run("join Alex 3 64 0", "join Steve", "/fightbot spawn A", "/fightbot spawn B", "/fightbot spawn C",
            "/fightbot target A Alex Steve");
        ok("Steve", "A now targets Alex, Steve.");
        assertTrue(bot("A").hasAI());
        assertEquals(player("Alex"), bot("A").getTarget());
        // Once Alex is 200 blocks away, A switches to Steve, the other listed player, within 80
        // ticks.
        run("as Alex", "move 200 64 0", "as Steve", "tick 80");
        assertEquals(player("Steve"), bot("A").getTarget());

        run("/fightbot target all Steve");
        ok("Steve", "3 bots now target Steve.");
        // Bots that share a target are spread evenly around it: three bots give 360/3 steps, i.e.
        // 0, 120 and 240 degrees.
        assertEquals(List.of(0, 120, 240), List.of(rec("A").surroundAngle, rec("B").surroundAngle, rec("C").surroundAngle));
        assertTrue(bot("C").hasAI());

        run("/fightbot group create g", "/fightbot group add g B", "/fightbot group add g C",
            "/fightbot target group g,nope Alex");
        ok("Steve", "2 bots now target Alex.");
        assertEquals(player("Alex"), bot("C").getTarget());
        // Two bots on Alex give 360/2 steps, i.e. 0 and 180 degrees.
        assertEquals(List.of(0, 180), List.of(rec("B").surroundAngle, rec("C").surroundAngle));
        // With Alex gone, B and C have no target left and turn idle, with AI off; A keeps Steve.
        run("as Alex", "quit", "tick 20");
        for (String n : List.of("B", "C")) {
            assertFalse(bot(n).hasAI());
            assertNull(bot(n).getTarget());
        }
        assertEquals(player("Steve"), bot("A").getTarget());
        run("/fightbot spawn D", "/fightbot target D Steve", "tick 40");
        assertTrue(dist(bot("D"), 0, 0) > 0.1, "a bot spawned on its target moves off it");
    }

    @Test
    void fightGroupVsGroup() {
        // Dave joins and later quits to show that a player leaving does not disturb a fight
        // between bot groups.
        run("join Dave 20 64 0", "join Steve", "/fightbot spawn A", "/fightbot spawn B", "/fightbot spawn C",
            "/fightbot group create red", "/fightbot group create blue", "/fightbot group add red A",
            "/fightbot group add blue B", "/fightbot group add blue C", "/fightbot fight red blue");
        ok("Steve", "Group red vs group blue: 3 bots fighting.");
        run("tick");
        // A, alone in red, targets B; both blue bots target A, their only enemy.
        assertEquals(bot("B"), bot("A").getTarget());
        assertEquals(bot("A"), bot("B").getTarget());
        assertEquals(bot("A"), bot("C").getTarget());
        assertTrue(bot("C").hasAI());
        run("as Dave", "quit", "tick 20");
        assertEquals(bot("B"), bot("A").getTarget());
        assertTrue(bot("A").hasAI());
    }

    @Test
    void stopLeavesBotIdle() {
        run("join Steve", "/fightbot spawn A", "/fightbot target A Steve", "tick 20", "/fightbot stop A");
        ok("Steve", "A stopped fighting.");
        run("tick 40");
        // After stop the bot is idle: AI off and no target, even 40 ticks later.
        assertFalse(bot("A").hasAI());
        assertNull(bot("A").getTarget());
    }

    @Test
    void roamBotAllGroupAndHitRoamerTurnsWithItsGroup() {
        run("join Steve 5 64 0", "/fightbot spawn A", "/fightbot spawn B", "/fightbot spawn C",
            "/fightbot group create g", "/fightbot group add g A", "/fightbot group add g B", "/fightbot roam A");
        ok("Steve", "A is now roaming.");
        assertTrue(bot("A").hasAI());
        run("/fightbot roam group g");
        ok("Steve", "2 bots of group g set to roam.");
        run("/fightbot roam all");
        ok("Steve", "3 bots set to roam.");
        assertTrue(bot("C").hasAI());
        assertNull(bot("C").getTarget());
        // Hitting A makes A and its group mate B target Steve; C, in no group, stays without a
        // target.
        run("hit A");
        assertEquals(player("Steve"), bot("A").getTarget());
        assertEquals(player("Steve"), bot("B").getTarget());
        assertNull(bot("C").getTarget());
    }

    @Test
    void patrolAddListStartWalksLoopStopClear() {
        run("join Steve", "/fightbot spawn A", "move 6 64 0", "/fightbot patrol add A");
        ok("Steve", "Added patrol point #1 for A.");
        run("move 6 64 6", "/fightbot patrol add A", "/fightbot patrol list A");
        // Indexes 3 to 5 hold the list header and the two points, after the spawn and the two add
        // replies.
        assertEquals(List.of("[FightBot] Patrol points of A (2):", " 1. 6 64 0", " 2. 6 64 6"),
            player("Steve").messages.subList(3, 6));
        run("move 0 70 0", "/fightbot patrol start A");
        ok("Steve", "A is now patrolling.");
        assertTrue(bot("A").hasAI());
        Zombie a = bot("A");
        // The bot must reach each point in turn, 1, 2, 1, 2, showing that it loops back to the
        // first point; each must be reached within 1.5 blocks.
        for (double[] p : new double[][] {{6, 0}, {6, 6}, {6, 0}, {6, 6}}) {
            int t = 0;
            while (dist(a, p[0], p[1]) > 1.5 && t++ < 300) run("tick");
            assertTrue(t < 300, "reaches " + p[0] + " " + p[1]);
        }
        run("/fightbot patrol stop A");
        ok("Steve", "A stopped patrolling.");
        Location at = a.getLocation();
        run("tick 40");
        // After patrol stop the bot stays within a block of where it was for 40 ticks.
        assertTrue(at.distance(a.getLocation()) < 1);
        run("/fightbot patrol stop A");
        ok("Steve", "A is not patrolling.");
        run("/fightbot patrol clear A", "/fightbot patrol list A");
        ok("Steve", "A has no patrol points.");
        run("/fightbot patrol start A");
        ok("Steve", "No patrol points set for 'A'. Use /fightbot patrol add <bot> first.");
    }

    @Test
    void tpBotGroupAllToSender() {
        run("join Steve", "/fightbot spawn A", "/fightbot spawn B", "/fightbot spawn C",
            "/fightbot group create g", "/fightbot group add g B", "move 10 64 0", "/fightbot tp A");
        ok("Steve", "Teleported A.");
        run("move 20 64 0", "/fightbot tp group g");
        ok("Steve", "Teleported 1 bot of group g.");
        // tp group moves only B, the group's one member, so C stays at x 0.
        assertEquals(List.of(10.0, 20.0, 0.0), List.of(bot("A").getLocation().getX(),
            bot("B").getLocation().getX(), bot("C").getLocation().getX()));
        run("move 30 64 0", "/fightbot tp all");
        ok("Steve", "Teleported 3 bots.");
        for (String n : List.of("A", "B", "C")) assertEquals(30, bot(n).getLocation().getX());
    }

    @Test
    void cloneCopiesGearAndTargetsRenameMovesGuiAndGroups() {
        // GUI slot 0 holds the helmet, slot 5 the main hand, and slot 20 is a storage slot, as
        // GearAndHitsTest also shows.
        run("join Alex 8 64 0", "join Steve", "gamemode creative", "/fightbot spawn A", "use A",
            "put 0 DIAMOND_HELMET", "put 5 DIAMOND_SWORD", "put 20 GOLDEN_APPLE 3", "close",
            "/fightbot target A Alex", "/fightbot clone A A2");
        ok("Steve", "Cloned A as A2.");
        Zombie c = bot("A2");
        assertEquals(Material.DIAMOND_HELMET, c.getEquipment().getHelmet().getType());
        assertEquals(Material.DIAMOND_SWORD, c.getEquipment().getItemInMainHand().getType());
        assertEquals(player("Alex"), c.getTarget());
        assertTrue(c.hasAI());
        // The rename must keep the same entity and carry over the disguise name, GUI title, stored
        // items and group membership.
        run("/fightbot group create g", "/fightbot group add g A2", "/fightbot rename A2 Cy");
        ok("Steve", "Renamed A2 to Cy.");
        assertEquals(c, bot("Cy"));
        assertEquals("Cy", ((PlayerDisguise) DisguiseAPI.getDisguise(c)).getName());
        run("use Cy");
        assertEquals("Cy Equipment", ChatColor.stripColor(((Inv) gui()).title));
        assertEquals(3, gui().getItem(20).getAmount());
        run("close", "/fightbot group list");
        assertEquals(" g (1): Cy", last("Steve"));
        // Renaming onto a taken name is refused.
        run("/fightbot rename A Cy");
        ok("Steve", "A bot named 'Cy' already exists.");
    }

    @Test
    void groupsCreateAddListRemoveRenameDelete() {
        run("join Steve", "/fightbot spawn A", "/fightbot spawn B", "/fightbot group list");
        ok("Steve", "There are no groups.");
        run("/fightbot group create red");
        ok("Steve", "Created group red.");
        // Group names clash regardless of case.
        run("/fightbot group create Red");
        ok("Steve", "Group 'Red' already exists.");
        run("/fightbot group add red A");
        ok("Steve", "Added A to group red.");
        // Adding B a second time does not create a second entry, so red still lists two members.
        run("/fightbot group add red B", "/fightbot group add red B", "/fightbot group list");
        assertEquals(List.of("[FightBot] Groups (1):", " red (2): A, B"), player("Steve").messages.subList(8, 10));
        run("/fightbot group remove red A");
        ok("Steve", "Removed A from group red.");
        run("/fightbot group rename red blue");
        ok("Steve", "Renamed group red to blue.");
        run("/fightbot group list");
        assertEquals(" blue (1): B", last("Steve"));
        run("/fightbot group delete blue");
        ok("Steve", "Deleted group blue.");
        run("/fightbot group list");
        ok("Steve", "There are no groups.");
    }

    @Test
    void reloadRereadsConfigAndNames() throws Exception {
        names("Zed");
        // The reload must reread both the config file and the name file written just before it.
        Files.writeString(dir.resolve("plugins/FightBot/config.yml"), "move-speed: 0.5");
        run("join Steve", "/fightbot reload");
        ok("Steve", "Configuration reloaded.");
        assertEquals(0.5, plugin.moveSpeed);
        run("/fightbot spawn");
        ok("Steve", "Spawned Zed.");
    }

    @Test
    void tabCompletesSubCommandsBotsGroupsAndPlayers() {
        run("join Alex", "join Steve", "/fightbot spawn Bob", "/fightbot spawn Al", "/fightbot group create red");
        var tc = plugin.getCommand("fightbot").getTabCompleter();
        var cmd = plugin.getCommand("fightbot");
        // Keys are typed lines, split with limit -1 so a trailing space leaves an empty last
        // argument, e.g. "remove " gives ["remove", ""].
        Map<String, List<String>> want = Map.of(
            "t", List.of("target", "tp"),
            "remove ", List.of("Al", "Bob", "all"),
            "target a", List.of("Al", "all"),
            "target group ", List.of("red"),
            "target Bob ", List.of("Alex", "Steve"),
            "fight red ", List.of("red"),
            "patrol s", List.of("start", "stop"),
            "patrol add b", List.of("Bob"),
            "group add red ", List.of("Al", "Bob"),
            "group r", List.of("remove", "rename"));
        // Map.of has no fixed order, but each line is checked on its own, with the line itself as
        // the failure message.
        want.forEach((line, opts) -> assertEquals(opts,
            tc.onTabComplete(player("Steve"), cmd, "fightbot", line.split(" ", -1)), line));
    }

    @Test
    void errorPaths() {
        // No player has joined yet, so the player-only error is looked for on captured standard
        // output; the finally restores System.out even if run throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try { run("/fightbot spawn Bob"); } finally { System.setOut(out); }
        assertTrue(buf.toString().contains("[FightBot] Only a player can use this sub-command."));
        // The console spawn was refused, so no bot named Bob exists to look up.
        assertThrows(IllegalArgumentException.class, () -> bot("Bob"));

        run("join Steve", "/fightbot spawn 0");
        ok("Steve", "The count must be at least 1.");
        run("/fightbot spawn A");
        // Each command names the missing bot X and must end with the same error line.
        for (String c : List.of("remove X", "stop X", "roam X", "tp X", "target X Steve", "clone X",
                "rename X Y", "patrol add X", "patrol list X"))
            assertEquals("[FightBot] No bot named 'X'.", last(run1(c)), c);
        // group add G A fails on the group even though bot A exists.
        for (String c : List.of("roam group G", "tp group G", "group delete G", "group add G A"))
            assertEquals("[FightBot] No group 'G'.", last(run1(c)), c);
        run("/fightbot fight G H");
        ok("Steve", "No fight started: unknown group or no bots in 'G' / 'H'.");
        // Two lines result: the unknown-player report from players, then the manager's "No valid
        // targets.", and the bot stays idle.
        run("/fightbot target A Nobody");
        assertTrue(player("Steve").messages.contains("[FightBot] Unknown or offline player(s): Nobody"));
        ok("Steve", "No valid targets.");
        assertFalse(bot("A").hasAI());
        run("/fightbot target all Nobody");
        ok("Steve", "No valid targets.");
        run("/fightbot bogus");
        assertTrue(player("Steve").messages.contains("[FightBot] Usage:"));
        // An unknown sub-command prints usage, whose last line is the last USAGE entry.
        assertEquals("/fightbot reload", last("Steve"));
    }

    /**
     * Returns Steve so the result can be passed straight to last.
     */
    String run1(String c) { run("/fightbot " + c); return "Steve"; }
}
