// Stand-in for the Paper API's org.bukkit.enchantments.Enchantment.
package org.bukkit.enchantments;

public abstract class Enchantment {
    /**
     * Paper reads these from its registry instead.
     */
    public static final Enchantment MENDING = new standin.Ench("mending");
    public static final Enchantment PROTECTION = new standin.Ench("protection");
    public static final Enchantment SHARPNESS = new standin.Ench("sharpness");
    public static final Enchantment WIND_BURST = new standin.Ench("wind_burst");
}
