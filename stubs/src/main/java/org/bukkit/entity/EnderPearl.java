// Stand-in for the Paper API's org.bukkit.entity.EnderPearl.
package org.bukkit.entity;

public interface EnderPearl extends Projectile {}
