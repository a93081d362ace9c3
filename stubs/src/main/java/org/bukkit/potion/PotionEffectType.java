// Stand-in for the Paper API's org.bukkit.potion.PotionEffectType.
package org.bukkit.potion;

/**
 * Only ten effect types exist here, far fewer than in the real class.
 */
public abstract class PotionEffectType {
    public static final PotionEffectType ABSORPTION = new standin.Effect("absorption");
    public static final PotionEffectType FIRE_RESISTANCE = new standin.Effect("fire_resistance");
    public static final PotionEffectType INVISIBILITY = new standin.Effect("invisibility");
    public static final PotionEffectType JUMP_BOOST = new standin.Effect("jump_boost");
    public static final PotionEffectType NIGHT_VISION = new standin.Effect("night_vision");
    public static final PotionEffectType REGENERATION = new standin.Effect("regeneration");
    public static final PotionEffectType SLOW_FALLING = new standin.Effect("slow_falling");
    public static final PotionEffectType SPEED = new standin.Effect("speed");
    public static final PotionEffectType STRENGTH = new standin.Effect("strength");
    public static final PotionEffectType WATER_BREATHING = new standin.Effect("water_breathing");
}
