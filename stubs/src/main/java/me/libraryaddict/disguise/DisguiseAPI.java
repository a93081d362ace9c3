// Stand-in for the LibsDisguises API's DisguiseAPI: keeps each entity's disguise.
package me.libraryaddict.disguise;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import me.libraryaddict.disguise.disguisetypes.Disguise;
import org.bukkit.entity.Entity;

public final class DisguiseAPI {
    private static final Map<UUID, Disguise> DISGUISES = new ConcurrentHashMap<>();
    private DisguiseAPI() {}
    /**
     * Only records the disguise by entity id; unlike LibsDisguises, nothing is shown to players.
     */
    public static void disguiseToAll(Entity entity, Disguise disguise) { DISGUISES.put(entity.getUniqueId(), disguise); }
    public static boolean undisguiseToAll(Entity entity) { return DISGUISES.remove(entity.getUniqueId()) != null; }
    public static boolean isDisguised(Entity entity) { return DISGUISES.containsKey(entity.getUniqueId()); }
    public static Disguise getDisguise(Entity entity) { return DISGUISES.get(entity.getUniqueId()); }
}
