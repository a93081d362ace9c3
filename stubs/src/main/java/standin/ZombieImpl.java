// Stand-in host: a zombie: walks to its target and hits it, burns in daylight, converts when drowned.
package standin;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.inventory.ItemStack;

public class ZombieImpl extends Living implements Zombie {
    LivingEntity target;
    boolean burnInDay = true;
    int attackCooldown, underwater;

    ZombieImpl(FlatWorld world, Location loc) { super(world, loc, 20, 0.23, 3); }

    @Override public void setTarget(LivingEntity target) { this.target = target; }
    @Override public LivingEntity getTarget() { return target; }
    @Override public void lookAt(Entity entity) { lookAt(entity.getLocation()); }
    @Override public void lookAt(Location l) {
        double dx = l.getX() - loc.getX(), dy = l.getY() - loc.getY(), dz = l.getZ() - loc.getZ();
        loc.setYaw((float) Math.toDegrees(Math.atan2(-dx, dz)));
        loc.setPitch((float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
    @Override public void setBaby(boolean baby) {}
    @Override public void setShouldBurnInDay(boolean burn) { burnInDay = burn; }
    @Override List<ItemStack> extraDrops() { return List.of(new ItemStack(Material.ROTTEN_FLESH, 1 + RNG.nextInt(2))); }
    @Override int droppedExp() { return 5; }

    @Override void act() {
        underwater = world.typeAt(loc.clone().add(0, 1, 0)) == Material.WATER ? underwater + 1 : 0;
        if (underwater >= 600) {
            underwater = 0;
            // Nothing replaces the zombie after this event here, while on the server it turns into
            // a drowned unless the event is cancelled.
            world.host.callEvent(new EntityTransformEvent(this, EntityTransformEvent.TransformReason.DROWNED));
            if (isDead()) return;
        }
        // Burning here ignores the time of day, unlike the server, where zombies catch fire only
        // in daylight.
        if (burnInDay && fireTicks <= 0 && equipment.items[0] == null && underSky()) {
            EntityCombustEvent ev = new EntityCombustEvent(this, 8);
            world.host.callEvent(ev);
            if (!ev.isCancelled()) fireTicks = 160;
        }
        if (attackCooldown > 0) attackCooldown--;
        double wx = 0, wz = 0;
        if (ai && target != null && target.isValid() && target.getWorld() == world) {
            Location t = target.getLocation();
            double dx = t.getX() - loc.getX(), dz = t.getZ() - loc.getZ(), d = Math.sqrt(dx * dx + dz * dz);
            double step = Math.min(attr(Attribute.GENERIC_MOVEMENT_SPEED), Math.max(0, d - 1));
            if (d > 0) { wx = dx / d * step; wz = dz / d * step; }
            if (loc.distance(t) <= 2 && attackCooldown == 0) {
                attackCooldown = 20;
                target.damage(attr(Attribute.GENERIC_ATTACK_DAMAGE), this);
            }
        }
        move(wx, wz);
    }

    private boolean underSky() {
        for (int y = loc.getBlockY() + 2; y < 320; y++) if (world.solid(loc.getX(), y, loc.getZ())) return false;
        return world.typeAt(loc) != Material.WATER;
    }
}
