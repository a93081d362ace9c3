// Stand-in host: thrown projectiles (pearl, splash potion, XP bottle): they fly, hit a block or a living entity, fire their events and vanish.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownExpBottle;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.entity.ExpBottleEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public abstract class Proj extends Ent implements Projectile {
    private ProjectileSource shooter;

    Proj(FlatWorld world, Location loc) { super(world, loc); }
    @Override public ProjectileSource getShooter() { return shooter; }
    @Override public void setShooter(ProjectileSource shooter) { this.shooter = shooter; }

    @Override void tick() {
        Vector step = vel.clone().multiply(0.25);
        for (int i = 0; i < 4; i++) {
            Location next = loc.clone().add(step);
            Living hit = null;
            for (Ent e : world.entities) {
                if (e instanceof Living l && l != shooter && !l.isDead() && Math.abs(l.loc.getX() - next.getX()) < 0.4
                    && Math.abs(l.loc.getZ() - next.getZ()) < 0.4 && next.getY() >= l.loc.getY() && next.getY() <= l.loc.getY() + 1.9) hit = l;
            }
            if (hit != null || world.solid(next.getX(), next.getY(), next.getZ())) {
                ProjectileHitEvent ev = new ProjectileHitEvent(this);
                world.host.callEvent(ev);
                if (!ev.isCancelled()) land();
                remove();
                return;
            }
            loc = next;
        }
        vel.setY(vel.getY() - 0.03).multiply(0.99);
    }

    /**
     * Pearl keeps this empty landing, so it neither teleports nor hurts its shooter, unlike the
     * server's ender pearl.
     */
    void land() {}

    public static class Pearl extends Proj implements EnderPearl {
        Pearl(FlatWorld world, Location loc) { super(world, loc); }
    }

    public static class Potion extends Proj implements ThrownPotion {
        private ItemStack item = new ItemStack(Material.SPLASH_POTION);
        Potion(FlatWorld world, Location loc) { super(world, loc); }
        @Override public ItemStack getItem() { return item.clone(); }
        @Override public void setItem(ItemStack item) { this.item = item.clone(); }
        @Override void land() { world.host.callEvent(new PotionSplashEvent(this)); }
    }

    public static class XpBottle extends Proj implements ThrownExpBottle {
        XpBottle(FlatWorld world, Location loc) { super(world, loc); }
        /**
         * No orbs are spawned from the event's experience here, unlike the server; 3 + nextInt(9)
         * gives 3 to 11.
         */
        @Override void land() { world.host.callEvent(new ExpBottleEvent(this, 3 + Living.RNG.nextInt(9))); }
    }
}
