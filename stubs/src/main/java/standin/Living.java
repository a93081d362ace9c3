// Stand-in host: a living entity: health, attributes, equipment, potion effects, fire, damage, totems and death.
package standin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public abstract class Living extends Ent implements LivingEntity {
    static final Random RNG = new Random();

    public final Equip equipment = new Equip();
    public final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    final Map<PotionEffectType, Long> effectEnds = new LinkedHashMap<>();
    final Map<Attribute, Attr> attributes = new EnumMap<>(Attribute.class);
    double health;
    boolean ai = true, dead;
    public int fireTicks;
    Player killer;

    Living(FlatWorld world, Location loc, double maxHealth, double speed, double damage) {
        super(world, loc);
        attributes.put(Attribute.GENERIC_MAX_HEALTH, new Attr(maxHealth));
        attributes.put(Attribute.GENERIC_MOVEMENT_SPEED, new Attr(speed));
        attributes.put(Attribute.GENERIC_ATTACK_DAMAGE, new Attr(damage));
        health = maxHealth;
    }

    static final class Attr implements AttributeInstance {
        private double base;
        Attr(double base) { this.base = base; }
        @Override public void setBaseValue(double value) { base = value; }
        /**
         * There are no modifiers in this stub, so the value is always the base, while Bukkit
         * applies attribute modifiers on top of it.
         */
        @Override public double getValue() { return base; }
    }

    double attr(Attribute a) { return attributes.get(a).getValue(); }
    @Override public AttributeInstance getAttribute(Attribute a) { return attributes.get(a); }
    @Override public Equip getEquipment() { return equipment; }
    @Override public double getHealth() { return health; }
    @Override public void setHealth(double h) {
        if (h < 0 || h > attr(Attribute.GENERIC_MAX_HEALTH)) throw new IllegalArgumentException("Health must be between 0 and max, but was " + h);
        health = h;
        if (h <= 0 && !dead) die();
    }
    @Override public boolean isDead() { return dead || !valid; }
    @Override public void setAI(boolean ai) { this.ai = ai; }
    @Override public boolean hasAI() { return ai; }
    /**
     * Both settings are ignored here, whereas Bukkit stores them on the entity.
     */
    @Override public void setCanPickupItems(boolean pickup) {}
    @Override public void setRemoveWhenFarAway(boolean remove) {}
    @Override public Player getKiller() { return killer; }

    @Override public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    @Override public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        EntityPotionEffectEvent ev = new EntityPotionEffectEvent(this, old, effect,
            old == null ? EntityPotionEffectEvent.Action.ADDED : EntityPotionEffectEvent.Action.CHANGED);
        world.host.callEvent(ev);
        if (ev.isCancelled()) return false;
        // A new effect always replaces the old one of the same type, whereas Minecraft keeps an
        // existing effect that is stronger.
        effects.put(effect.getType(), effect);
        effectEnds.put(effect.getType(), world.host.scheduler.now + effect.getDuration());
        return true;
    }

    @Override public void damage(double amount) { hurt(amount, null, DamageCause.CUSTOM); }
    @Override public void damage(double amount, Entity source) {
        hurt(amount, source, source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK);
    }

    public void hurt(double amount, Entity source, DamageCause cause) {
        if (isDead()) return;
        EntityDamageEvent ev = source == null ? new EntityDamageEvent(this, cause, amount)
            : new EntityDamageByEntityEvent(source, this, cause, amount);
        world.host.callEvent(ev);
        if (ev.isCancelled()) return;
        lastDamage = ev;
        if (source instanceof Player p) killer = p;
        else if (source instanceof Projectile pr && pr.getShooter() instanceof Player p) killer = p;
        // The event's damage comes off unchanged, with no armour reduction and no invulnerability
        // ticks, both of which Minecraft applies.
        health = Math.max(0, health - ev.getDamage());
        if (health > 0 || useTotem()) return;
        die();
    }

    private boolean useTotem() {
        int hand = isTotem(equipment.items[5]) ? 5 : isTotem(equipment.items[4]) ? 4 : -1;
        if (hand < 0) return false;
        EntityResurrectEvent ev = new EntityResurrectEvent(this);
        world.host.callEvent(ev);
        if (ev.isCancelled()) return false;
        equipment.items[hand] = null;
        // Only health is restored here; Minecraft's totem also clears effects and grants
        // regeneration, absorption and fire resistance.
        health = 1;
        return true;
    }

    private static boolean isTotem(ItemStack s) { return s != null && s.getType() == Material.TOTEM_OF_UNDYING; }

    void die() {
        health = 0;
        dead = true;
        List<ItemStack> drops = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ItemStack s = equipment.items[i];
            if (s != null && RNG.nextFloat() < equipment.dropChances[i]) drops.add(s);
        }
        drops.addAll(extraDrops());
        EntityDeathEvent ev = new EntityDeathEvent(this, drops, droppedExp());
        world.host.callEvent(ev);
        for (ItemStack s : ev.getDrops()) world.dropItemNaturally(getLocation(), s);
        afterDeath();
    }

    List<ItemStack> extraDrops() { return List.of(); }
    int droppedExp() { return 0; }
    void afterDeath() { remove(); }

    @Override void tick() {
        long now = world.host.scheduler.now;
        effectEnds.entrySet().removeIf(e -> {
            if (e.getValue() > now) return false;
            effects.remove(e.getKey());
            return true;
        });
        if (world.typeAt(loc) == Material.WATER) fireTicks = 0;
        if (fireTicks > 0 && fireTicks-- % 20 == 0) hurt(1, null, DamageCause.FIRE_TICK);
        if (!isDead()) act();
    }

    void act() { move(0, 0); }

    @Override void landed(float fell, boolean inWater) {
        if (fell > 3 && !inWater) hurt(Math.ceil(fell - 3), null, DamageCause.FALL);
    }
}
