// Stand-in host: what every entity of the stand-in server has, and how it moves each tick.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.util.Vector;

public abstract class Ent implements Entity {
    final FlatWorld world;
    final UUID id = UUID.randomUUID();
    Location loc;
    Vector vel = new Vector(0, 0, 0);
    boolean valid = true, gravity = true, onGround, nameVisible;
    float fallDistance;
    String customName;
    EntityDamageEvent lastDamage;

    Ent(FlatWorld world, Location loc) { this.world = world; this.loc = loc.clone(); }

    @Override public UUID getUniqueId() { return id; }
    @Override public Location getLocation() { return loc.clone(); }
    @Override public World getWorld() { return world; }
    @Override public Vector getVelocity() { return vel.clone(); }
    @Override public void setVelocity(Vector v) {
        if (!Double.isFinite(v.getX() + v.getY() + v.getZ())) throw new IllegalArgumentException("velocity not finite: " + v);
        vel = v.clone();
    }
    /**
     * Always succeeds here, while Bukkit's teleport can return false, for example for a dead
     * entity or one carrying passengers.
     */
    @Override public boolean teleport(Location l) { loc = l.clone(); fallDistance = 0; return true; }
    @Override public boolean isValid() { return valid && !isDead(); }
    @Override public boolean isDead() { return !valid; }
    @Override public void remove() { valid = false; }
    @Override public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (Ent e : world.entities) {
            if (e == this || !e.valid) continue;
            // This compares entity positions only, while Bukkit tests against this entity's
            // bounding box grown by x, y and z.
            if (Math.abs(e.loc.getX() - loc.getX()) <= x && Math.abs(e.loc.getY() - loc.getY()) <= y
                && Math.abs(e.loc.getZ() - loc.getZ()) <= z) out.add(e);
        }
        return out;
    }
    @Override public float getFallDistance() { return fallDistance; }
    @Override public EntityDamageEvent getLastDamageCause() { return lastDamage; }
    @Override public String getCustomName() { return customName; }
    @Override public void setCustomName(String name) { customName = name; }
    @Override public void setCustomNameVisible(boolean visible) { nameVisible = visible; }
    /**
     * Both flags are ignored in this stub, whereas Bukkit stores them on the entity.
     */
    @Override public void setPersistent(boolean persistent) {}
    @Override public void setSilent(boolean silent) {}
    @Override public void setGravity(boolean gravity) { this.gravity = gravity; }

    void tick() { move(0, 0); }

    void move(double walkX, double walkZ) {
        Material at = world.typeAt(loc);
        if (at == Material.WATER || at == Material.COBWEB) fallDistance = 0;
        if (at == Material.COBWEB) vel = new Vector(vel.getX() * 0.25, vel.getY() * 0.05, vel.getZ() * 0.25);
        double x = loc.getX() + vel.getX() + walkX, y = loc.getY() + vel.getY(), z = loc.getZ() + vel.getZ() + walkZ;
        if (world.solid(x, loc.getY(), z) || world.solid(x, loc.getY() + 1, z)) {
            x = loc.getX(); z = loc.getZ(); vel.setX(0).setZ(0);
        }
        onGround = false;
        double ground = Double.NaN;
        for (int by = (int) Math.ceil(loc.getY()) - 1; vel.getY() < 0 && by >= Math.floor(y); by--) {
            if (world.solid(x, by, z)) { ground = by + 1; break; }
        }
        if (!Double.isNaN(ground)) {
            y = ground;
            float fell = fallDistance + (float) Math.max(0, loc.getY() - y);
            fallDistance = 0; vel.setY(0); onGround = true;
            landed(fell, world.typeAt((int) Math.floor(x), (int) y, (int) Math.floor(z)) == Material.WATER);
        } else if (vel.getY() > 0 && world.solid(x, y + 1.8, z)) {
            y = loc.getY(); vel.setY(0);
        } else if (y < loc.getY()) fallDistance += (float) (loc.getY() - y);
        loc.add(x - loc.getX(), y - loc.getY(), z - loc.getZ());
        if (gravity) vel.setY((vel.getY() - 0.08) * 0.98);
        double f = onGround ? 0.546 : 0.91;
        vel.setX(vel.getX() * f).setZ(vel.getZ() * f);
    }

    void landed(float fell, boolean inWater) {}
}
