// Stand-in for Minecraft's LivingEntity: only what the mod calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Health, damage and death, effects, attributes, and a fall under the GRAVITY attribute each tick. */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    public int invulnerableTime;
    public int deathTime;
    protected boolean dead;
    private DamageSource lastDamageSource;
    protected boolean fallFlying;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes.put(Attributes.MAX_HEALTH, new AttributeInstance(Attributes.MAX_HEALTH));
        attributes.put(Attributes.GRAVITY, new AttributeInstance(Attributes.GRAVITY));
        health = getMaxHealth();
    }

    /** The entity's instance of the attribute, or null when it has none. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.get(attribute).getValue();
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0;
    }

    public void setInvulnerableTime(int ticks) {
        invulnerableTime = ticks;
    }

    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    protected boolean isInvulnerableTo(DamageSource source) {
        return isRemoved();
    }

    /**
     * Takes the damage unless invulnerable, dead or still within 10 ticks of the last hit; Resistance
     * takes 20% off per level. Dies at 0 health.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // A hit landing while invulnerableTime is above 10 is always refused here, while the game
        // still lets a stronger hit through and deals only the amount by which it exceeds the last
        // one.
        if (isInvulnerableTo(source) || isDeadOrDying() || invulnerableTime > 10) return false;
        MobEffectInstance resistance = effects.get(MobEffects.RESISTANCE);
        // Resistance is applied to every source in this stub, whereas the game skips it for damage
        // types tagged to bypass resistance.
        if (resistance != null) amount *= Math.max(0, 1 - 0.2F * (resistance.getAmplifier() + 1));
        lastDamageSource = source;
        invulnerableTime = 20;
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Marks the death; a dead non-player is removed 20 ticks later. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        lastDamageSource = source;
    }

    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance was = effects.get(effect.getEffect());
        if (was != null && (was.getAmplifier() > effect.getAmplifier()
                || was.getAmplifier() == effect.getAmplifier() && was.getDuration() >= effect.getDuration())) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    /** Blocks a tick of downward speed gained each tick. */
    public double getGravity() {
        return getAttributeValue(Attributes.GRAVITY);
    }

    @Override
    public void tick() {
        effects.values().removeIf(effect -> !effect.tick());
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying()) {
            if (++deathTime >= 20 && !(this instanceof Player)) remove(RemovalReason.KILLED);
            return;
        }
        Vec3 motion = getDeltaMovement();
        double gravity = getGravity();
        // Slow falling caps the pull while falling.
        if (motion.y <= 0 && hasEffect(MobEffects.SLOW_FALLING)) gravity = Math.min(gravity, 0.01);
        setDeltaMovement(motion.x, motion.y - gravity, motion.z);
        move(getDeltaMovement());
        Vec3 after = getDeltaMovement();
        // Horizontal drag is always 0.91 here, even on the ground, where the game also multiplies
        // by the friction of the block underneath (0.6 for most blocks, about 0.546 in all).
        setDeltaMovement(after.x * 0.91, after.y * 0.98, after.z * 0.91);
    }
}
