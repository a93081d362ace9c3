// Stand-in for the Paper API's org.bukkit.attribute.Attribute (1.21 names).
package org.bukkit.attribute;

public enum Attribute { GENERIC_MAX_HEALTH, GENERIC_MOVEMENT_SPEED, GENERIC_ATTACK_DAMAGE }
