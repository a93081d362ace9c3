/*
 * Handles the /fightbot command and its tab completion by turning each sub-command's arguments
 * into calls on the shared FightBotManager and reporting the outcome in coloured chat. onCommand
 * lowercases the first argument and passes it to run, which either handles it inline or hands it
 * to spawn, target, patrol or group. Any of these that returns false makes onCommand print the
 * whole usage list. Manager calls that can fail return an error string, or null on success, which
 * report turns into a red or green line. Sub-commands that use a location need a player sender,
 * which here checks.
 */
package com.example.fightbot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Holds no state besides the manager reference, and implements both the executor and the tab
 * completer of the command.
 */
public class FightBotCommand implements CommandExecutor, TabCompleter {

    /**
     * First-argument completions, offered in this order; each entry has a matching case in run.
     */
    private static final List<String> SUBS = List.of("spawn", "list", "remove", "target", "fight", "stop",
        "roam", "tp", "patrol", "clone", "rename", "group", "reload");
    /**
     * Second-argument completions for patrol; each entry is a case in the patrol switch.
     */
    private static final List<String> PATROL_ACTIONS = List.of("add", "clear", "start", "stop", "list");
    /**
     * Completions for group; list is handled before the switch in group and the rest inside it.
     */
    private static final List<String> GROUP_ACTIONS = List.of("create", "delete", "add", "remove", "rename", "list");
    /**
     * Printed one per line after "/fightbot " whenever dispatch returns false; the error-path test
     * expects the last entry to be the final line sent.
     */
    private static final String[] USAGE = {
        "spawn [name|count]", "list", "remove <bot|all>",
        "target <bot> <player...>", "target all <player...>", "target group <group[,group...]> <player...>",
        "fight <group1> <group2>", "stop <bot>", "roam <bot|all>", "roam group <group>",
        "tp <bot|all>", "tp group <group>", "patrol <add|clear|start|stop|list> <bot>",
        "clone <bot> [newName]", "rename <bot> <newName>",
        "group <create|delete> <group>", "group <add|remove> <group> <bot>",
        "group rename <group> <newName>", "group list", "reload"
    };

    private final FightBotManager manager;

    public FightBotCommand(FightBotManager manager) { this.manager = manager; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // An empty argument array shows usage without dispatching, so args[0] is never read when
        // absent. Only the sub-command name is lowercased here; later keywords such as "all" and
        // "group" are matched with equalsIgnoreCase where they are used.
        if (args.length == 0 || !run(sender, args[0].toLowerCase(), args)) {
            sender.sendMessage(FightBotManager.PREFIX + ChatColor.YELLOW + "Usage:");
            for (String line : USAGE) sender.sendMessage(ChatColor.GOLD + "/fightbot " + line);
        }
        // Always true, so Bukkit never adds its own usage text; usage is printed above instead.
        return true;
    }

    /**
     * Returns false when the usage should be shown instead: an unknown sub-command or too few
     * arguments.
     */
    private boolean run(CommandSender s, String sub, String[] a) {
        // Every case that does not return explicitly reaches the final return true, so false is
        // only returned on purpose, for missing arguments or an unknown word.
        switch (sub) {
            case "spawn" -> spawn(s, a);
            case "list" -> {
                List<String> names = manager.getBotNames();
                if (names.isEmpty()) info(s, "There are no bots.");
                else ok(s, "Bots (" + names.size() + "): " + ChatColor.WHITE + String.join(", ", names));
            }
            case "remove" -> {
                if (a.length < 2) return false;
                // "all" is tested before any bot name, so a bot named all, in any case, cannot be
                // removed on its own by this sub-command.
                if (a[1].equalsIgnoreCase("all")) {
                    // The count is read before removeAll so the message reports how many bots
                    // existed, e.g. "Removed 2 bots.".
                    int n = manager.getBotNames().size();
                    manager.removeAll();
                    ok(s, "Removed " + bots(n) + ".");
                } else if (manager.removeBot(a[1])) ok(s, "Removed " + a[1] + ".");
                else err(s, "No bot named '" + a[1] + "'.");
            }
            case "target" -> { return target(s, a); }
            case "fight" -> {
                if (a.length < 3) return false;
                // A result of zero covers both an unknown group and groups with no bots, so the
                // error names both possibilities.
                int n = manager.setGroupVsGroup(a[1], a[2]);
                if (n == 0) err(s, "No fight started: unknown group or no bots in '" + a[1] + "' / '" + a[2] + "'.");
                else ok(s, "Group " + a[1] + " vs group " + a[2] + ": " + bots(n) + " fighting.");
            }
            case "stop" -> {
                if (a.length < 2) return false;
                if (manager.stopFighting(a[1])) ok(s, a[1] + " stopped fighting.");
                else err(s, "No bot named '" + a[1] + "'.");
            }
            case "roam" -> {
                if (a.length < 2) return false;
                // "group" and "all" are tested before bot names, so bots with those names cannot
                // be addressed singly by roam.
                if (a[1].equalsIgnoreCase("group")) {
                    if (a.length < 3) return false;
                    int n = manager.roamGroup(a[2]);
                    // A negative count means the group does not exist; zero means it exists but is
                    // empty, and that is reported as "0 bots" success.
                    if (n < 0) err(s, "No group '" + a[2] + "'.");
                    else ok(s, bots(n) + " of group " + a[2] + " set to roam.");
                } else if (a[1].equalsIgnoreCase("all")) ok(s, bots(manager.roamAll()) + " set to roam.");
                else report(s, manager.roamBot(a[1]), a[1] + " is now roaming.");
            }
            case "tp" -> {
                // Since && binds tighter than ||, this rejects fewer than two arguments, or
                // "group" without a group name. The check comes before here, so a console sender
                // with too few arguments gets usage rather than the player-only error.
                if (a.length < 2 || a[1].equalsIgnoreCase("group") && a.length < 3) return false;
                Location loc = here(s);
                // here has already sent the error, so returning true keeps the usage list from
                // following it.
                if (loc == null) return true;
                if (a[1].equalsIgnoreCase("group")) {
                    int n = manager.teleportGroupBots(a[2], loc);
                    if (n < 0) err(s, "No group '" + a[2] + "'.");
                    else ok(s, "Teleported " + bots(n) + " of group " + a[2] + ".");
                } else if (a[1].equalsIgnoreCase("all")) ok(s, "Teleported " + bots(manager.teleportAllBots(loc)) + ".");
                else report(s, manager.teleportBot(a[1], loc), "Teleported " + a[1] + ".");
            }
            case "patrol" -> { return patrol(s, a); }
            case "clone" -> {
                if (a.length < 2) return false;
                // With no new name given, the random name is chosen here so the success message
                // can show it.
                String name = a.length > 2 ? a[2] : manager.randomName();
                report(s, manager.cloneBot(a[1], name), "Cloned " + a[1] + " as " + name + ".");
            }
            case "rename" -> {
                if (a.length < 3) return false;
                report(s, manager.renameBot(a[1], a[2]), "Renamed " + a[1] + " to " + a[2] + ".");
            }
            case "group" -> { return group(s, a); }
            // Any extra arguments after reload are ignored, as they are for list.
            case "reload" -> {
                manager.reloadPluginConfig();
                ok(s, "Configuration reloaded.");
            }
            default -> { return false; }
        }
        return true;
    }

    /**
     * Three forms: no argument spawns one randomly named bot, a non-integer argument is used as
     * the name, and an integer spawns that many randomly named bots.
     */
    private void spawn(CommandSender s, String[] a) {
        // The location is checked first, so a console sender gets the player-only error for every
        // form.
        Location loc = here(s);
        if (loc == null) return;
        if (a.length < 2) {
            String name = manager.randomName();
            report(s, manager.spawnBot(name, loc), "Spawned " + name + ".");
            return;
        }
        int count;
        // Only text that parses as an int is a count, so "42" can never become a bot name here;
        // text too large for an int, such as "99999999999", fails to parse and is taken as a name.
        try { count = Integer.parseInt(a[1]); }
        catch (NumberFormatException e) {
            report(s, manager.spawnBot(a[1], loc), "Spawned " + a[1] + ".");
            return;
        }
        // Zero and negative counts are rejected, not treated as names.
        if (count < 1) { err(s, "The count must be at least 1."); return; }
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            // The loop index is passed to the three-argument spawnBot. Failures are reported one
            // by one and the loop goes on, so with a count of 3 and one failure the sender sees
            // one red line and then "Spawned 2 bots.".
            String error = manager.spawnBot(manager.randomName(), loc, i);
            if (error != null) err(s, error); else spawned++;
        }
        ok(s, "Spawned " + bots(spawned) + ".");
    }

    /**
     * Handles target <bot> <players...>, target all <players...> and target group <g1,g2>
     * <players...>; the group form needs one more argument because its group list comes before the
     * players.
     */
    private boolean target(CommandSender s, String[] a) {
        boolean group = a.length > 1 && a[1].equalsIgnoreCase("group");
        if (a.length < (group ? 4 : 3)) return false;
        // Player names start after the bot or "all" word, or after the group list for the group
        // form.
        List<Player> players = players(s, a, group ? 3 : 2);
        List<String> names = players.stream().map(Player::getName).toList();
        String who = String.join(", ", names);
        // The bulk forms refuse an empty player list here; the single-bot form passes the list,
        // possibly empty, to setTarget and reports whatever it returns.
        if (group || a[1].equalsIgnoreCase("all")) {
            if (players.isEmpty()) { err(s, "No valid targets."); return true; }
            // Several groups go in one argument separated by commas, e.g. "red,blue" gives [red,
            // blue]; no spaces are expected because arguments are already split on spaces.
            int n = group ? manager.setTargetGroups(Arrays.asList(a[2].split(",")), players)
                          : manager.setTargetAll(players);
            // n == 1 picks the singular verb, e.g. "1 bot now targets Alex." against "3 bots now
            // target Steve.".
            ok(s, bots(n) + (n == 1 ? " now targets " : " now target ") + who + ".");
        } else report(s, manager.setTarget(a[1], players), a[1] + " now targets " + who + ".");
        return true;
    }

    /**
     * Names that are not online are reported; the rest are returned, possibly none.
     */
    private List<Player> players(CommandSender s, String[] a, int from) {
        // A player is kept only if getPlayerExact finds the exact name and the player is also in
        // the online collection. A name given twice adds that player twice, because found is not
        // deduplicated.
        Collection<? extends Player> online = Bukkit.getOnlinePlayers();
        List<Player> found = new ArrayList<>();
        List<String> unknown = new ArrayList<>();
        for (int i = from; i < a.length; i++) {
            Player p = Bukkit.getPlayerExact(a[i]);
            if (p != null && online.contains(p)) found.add(p); else unknown.add(a[i]);
        }
        // All unknown names go into one red line, sent before the caller's own message.
        if (!unknown.isEmpty()) err(s, "Unknown or offline player(s): " + String.join(", ", unknown));
        return found;
    }

    private boolean patrol(CommandSender s, String[] a) {
        // a[2] is the bot for every action, so even list needs a bot name.
        if (a.length < 3) return false;
        String bot = a[2];
        switch (a[1].toLowerCase()) {
            case "add" -> {
                Location loc = here(s);
                if (loc == null) return true;
                // Java evaluates arguments left to right, so addPatrolPoint runs before
                // getPatrolPoints is read and the number shown is the new point's 1-based
                // position. If adding fails, the string is still built but only the error is
                // shown.
                report(s, manager.addPatrolPoint(bot, loc),
                    "Added patrol point #" + manager.getPatrolPoints(bot).size() + " for " + bot + ".");
            }
            case "clear" -> report(s, manager.clearPatrolPoints(bot), "Cleared the patrol points of " + bot + ".");
            case "start" -> report(s, manager.startPatrol(bot), bot + " is now patrolling.");
            case "stop" -> {
                // stopPatrol returns false both for a missing bot and for one that is not
                // patrolling; botExists tells the two apart.
                if (manager.stopPatrol(bot)) ok(s, bot + " stopped patrolling.");
                else err(s, manager.botExists(bot) ? bot + " is not patrolling." : "No bot named '" + bot + "'.");
            }
            case "list" -> {
                if (!manager.botExists(bot)) { err(s, "No bot named '" + bot + "'."); return true; }
                List<Location> points = manager.getPatrolPoints(bot);
                if (points.isEmpty()) { info(s, bot + " has no patrol points."); return true; }
                ok(s, "Patrol points of " + bot + " (" + points.size() + "):");
                for (int i = 0; i < points.size(); i++) {
                    Location p = points.get(i);
                    // Points are numbered from 1 and rounded to whole blocks with Math.round, e.g.
                    // x 6.5 shows as 7.
                    s.sendMessage(ChatColor.GRAY + " " + (i + 1) + ". " + ChatColor.WHITE + Math.round(p.getX())
                        + " " + Math.round(p.getY()) + " " + Math.round(p.getZ()));
                }
            }
            default -> { return false; }
        }
        return true;
    }

    private boolean group(CommandSender s, String[] a) {
        if (a.length < 2) return false;
        String action = a[1].toLowerCase();
        // list is handled before the length check so that "group list" needs no group name.
        if (action.equals("list")) {
            Map<String, List<String>> groups = manager.getGroups();
            if (groups.isEmpty()) { info(s, "There are no groups."); return true; }
            ok(s, "Groups (" + groups.size() + "):");
            for (String g : groups.keySet()) {
                List<String> members = manager.getGroupMembers(g);
                s.sendMessage(ChatColor.GOLD + " " + g + ChatColor.GRAY + " (" + members.size() + "): "
                    + ChatColor.WHITE + String.join(", ", members));
            }
            return true;
        }
        // Every other action needs a group name in a[2].
        if (a.length < 3) return false;
        String g = a[2];
        switch (action) {
            case "create" -> report(s, manager.createGroup(g), "Created group " + g + ".");
            case "delete" -> {
                if (manager.deleteGroup(g)) ok(s, "Deleted group " + g + ".");
                else err(s, "No group '" + g + "'.");
            }
            // For add and remove a[3] is a bot, while for rename it is the new group name.
            case "add", "remove", "rename" -> {
                if (a.length < 4) return false;
                // addToGroup and removeFromGroup take the bot first and the group second, which is
                // the reverse of the argument order typed.
                if (action.equals("add")) report(s, manager.addToGroup(a[3], g), "Added " + a[3] + " to group " + g + ".");
                else if (action.equals("remove")) report(s, manager.removeFromGroup(a[3], g), "Removed " + a[3] + " from group " + g + ".");
                else report(s, manager.renameGroup(g, a[3]), "Renamed group " + g + " to " + a[3] + ".");
            }
            default -> { return false; }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        int n = args.length;
        // n counts the partly typed last argument, e.g. "remove " arrives as ["remove", ""], so n
        // is 2 and bot names are offered.
        String first = args[0].toLowerCase(), second = n > 1 ? args[1].toLowerCase() : "";
        if (n == 1) options.addAll(SUBS);
        else switch (first) {
            case "remove" -> { if (n == 2) { options.addAll(manager.getBotNames()); options.add("all"); } }
            case "stop", "clone", "rename" -> { if (n == 2) options.addAll(manager.getBotNames()); }
            // Group names are offered for both group positions, including the group already typed
            // first.
            case "fight" -> { if (n <= 3) options.addAll(manager.getGroups().keySet()); }
            // At the second position bots, "all" and "group" are offered. After "group" the next
            // position gets group names; for target every later position gets online player names,
            // while roam and tp get nothing more.
            case "roam", "tp", "target" -> {
                if (n == 2) { options.addAll(manager.getBotNames()); options.add("all"); options.add("group"); }
                else if (second.equals("group") && n == 3) options.addAll(manager.getGroups().keySet());
                else if (first.equals("target")) Bukkit.getOnlinePlayers().forEach(p -> options.add(p.getName()));
            }
            case "patrol" -> {
                if (n == 2) options.addAll(PATROL_ACTIONS);
                else if (n == 3) options.addAll(manager.getBotNames());
            }
            case "group" -> {
                if (n == 2) options.addAll(GROUP_ACTIONS);
                else if (n == 3 && !second.equals("list")) options.addAll(manager.getGroups().keySet());
                else if (n == 4 && (second.equals("add") || second.equals("remove"))) options.addAll(manager.getBotNames());
            }
            default -> {}
        }
        // Only the last argument filters, case-insensitively; options keep their own case and
        // insertion order, e.g. "t" gives target then tp in SUBS order.
        String prefix = args[n - 1].toLowerCase();
        return options.stream().filter(o -> o.toLowerCase().startsWith(prefix)).toList();
    }

    /**
     * The sender's location, or null after telling a non-player sender it cannot use this.
     */
    private Location here(CommandSender s) {
        // Uses an instanceof pattern, so p is the sender already cast to Player.
        if (s instanceof Player p) return p.getLocation();
        err(s, "Only a player can use this sub-command.");
        return null;
    }

    /**
     * Follows the manager's convention that a null string means success.
     */
    private void report(CommandSender s, String error, String success) {
        if (error != null) err(s, error); else ok(s, success);
    }

    /**
     * Pluralises the count, e.g. 1 gives "1 bot" and 0 gives "0 bots".
     */
    private static String bots(int n) { return n + (n == 1 ? " bot" : " bots"); }
    /**
     * ok, err and info differ only in colour: green, red and yellow after the shared prefix.
     */
    private void ok(CommandSender s, String msg) { s.sendMessage(FightBotManager.PREFIX + ChatColor.GREEN + msg); }
    private void err(CommandSender s, String msg) { s.sendMessage(FightBotManager.PREFIX + ChatColor.RED + msg); }
    private void info(CommandSender s, String msg) { s.sendMessage(FightBotManager.PREFIX + ChatColor.YELLOW + msg); }
}
