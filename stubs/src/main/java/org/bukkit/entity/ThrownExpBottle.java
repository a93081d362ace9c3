// Stand-in for the Paper API's org.bukkit.entity.ThrownExpBottle.
package org.bukkit.entity;

public interface ThrownExpBottle extends Projectile {}
