// Stand-in for the Paper API's org.bukkit.entity.Player.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
    boolean isOnline();
}
