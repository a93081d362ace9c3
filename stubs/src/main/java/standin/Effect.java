// Stand-in host: a potion effect type of the stand-in server.
package standin;

import org.bukkit.potion.PotionEffectType;

public final class Effect extends PotionEffectType {
    private final String key;
    public Effect(String key) { this.key = key; }
    @Override public String toString() { return key.toUpperCase(); }
}
