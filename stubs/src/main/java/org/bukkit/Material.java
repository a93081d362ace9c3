// Stand-in for the Paper API's org.bukkit.Material: the items and blocks FightBot and its users handle.
package org.bukkit;

/**
 * Only these constants exist here, far fewer than in the real enum, so getMaterial gives null for
 * any other name the real enum would resolve.
 */
public enum Material {
    AIR, CAVE_AIR, STONE, COBBLESTONE, OAK_PLANKS, WATER, LAVA, COBWEB, OAK_DOOR, OAK_FENCE_GATE,
    LEATHER_HELMET(1, 55), LEATHER_CHESTPLATE(1, 80), LEATHER_LEGGINGS(1, 75), LEATHER_BOOTS(1, 65),
    CHAINMAIL_HELMET(1, 165), CHAINMAIL_CHESTPLATE(1, 240), CHAINMAIL_LEGGINGS(1, 225), CHAINMAIL_BOOTS(1, 195),
    IRON_HELMET(1, 165), IRON_CHESTPLATE(1, 240), IRON_LEGGINGS(1, 225), IRON_BOOTS(1, 195),
    GOLDEN_HELMET(1, 77), GOLDEN_CHESTPLATE(1, 112), GOLDEN_LEGGINGS(1, 105), GOLDEN_BOOTS(1, 91),
    DIAMOND_HELMET(1, 363), DIAMOND_CHESTPLATE(1, 528), DIAMOND_LEGGINGS(1, 495), DIAMOND_BOOTS(1, 429),
    NETHERITE_HELMET(1, 407), NETHERITE_CHESTPLATE(1, 592), NETHERITE_LEGGINGS(1, 555), NETHERITE_BOOTS(1, 481),
    WOODEN_SWORD(1, 59), STONE_SWORD(1, 131), IRON_SWORD(1, 250), GOLDEN_SWORD(1, 32), DIAMOND_SWORD(1, 1561), NETHERITE_SWORD(1, 2031),
    WOODEN_AXE(1, 59), STONE_AXE(1, 131), IRON_AXE(1, 250), GOLDEN_AXE(1, 32), DIAMOND_AXE(1, 1561), NETHERITE_AXE(1, 2031),
    SHIELD(1, 336), ELYTRA(1, 432), MACE(1, 500), WIND_CHARGE, TOTEM_OF_UNDYING(1, 0),
    ENDER_PEARL(16, 0), BUCKET(16, 0), WATER_BUCKET(1, 0), EXPERIENCE_BOTTLE, POTION(1, 0), SPLASH_POTION(1, 0),
    COOKED_BEEF, COOKED_CHICKEN, COOKED_PORKCHOP, COOKED_MUTTON, COOKED_RABBIT, COOKED_COD, COOKED_SALMON,
    GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, BREAD, PUMPKIN_PIE, COOKIE, BAKED_POTATO, CARROT, BEETROOT, MELON_SLICE,
    ROTTEN_FLESH, ZOMBIE_HEAD;

    private final int maxStack;
    private final short maxDurability;

    Material() { this(64, 0); }
    Material(int maxStack, int maxDurability) { this.maxStack = maxStack; this.maxDurability = (short) maxDurability; }
    public int getMaxStackSize() { return maxStack; }
    public short getMaxDurability() { return maxDurability; }
    public static Material getMaterial(String name) {
        try { return valueOf(name); } catch (IllegalArgumentException e) { return null; }
    }
}
