// Stand-in host: an enchantment of the stand-in server, named by its key.
package standin;

import org.bukkit.enchantments.Enchantment;

public final class Ench extends Enchantment {
    private final String key;
    public Ench(String key) { this.key = key; }
    @Override public String toString() { return key; }
}
