package dev.aek.shootingstardemo.spell;

import dev.aek.shootingstardemo.magic.Skill;
import dev.aek.shootingstardemo.magic.SkillSet;
import dev.aek.shootingstardemo.net.SpellFxPayload;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * One running spell: a single started cast, stepped from {@link #onTick(int)}
 * once per tick after it has been added to the engine.
 *
 * <p>The caster is held by id and re-resolved every tick; while they are
 * offline or in another dimension {@code caster} is null.
 */
public abstract class ActiveSpell {
    public final Skill skill;
    public final ServerLevel level;
    public final UUID casterId;
    public final Vec3 origin;
    public final Vec3 target;
    public final long seed;
    public final boolean empowered;

    protected ServerPlayer caster;
    protected int age;

    protected ActiveSpell(Skill skill, ServerPlayer caster, Vec3 origin, Vec3 target, long seed, boolean empowered) {
        this.skill = skill;
        // The level is fixed here; tick() compares the caster's current level against it to notice
        // a change of dimension.
        this.level = caster.level();
        this.casterId = caster.getUUID();
        this.caster = caster;
        this.origin = origin;
        this.target = target;
        this.seed = seed;
        this.empowered = empowered;
    }

    /** Re-resolves the caster, steps {@link #onTick}, and reports whether the spell is finished. */
    final boolean tick() {
        caster = level.getServer().getPlayerList().getPlayer(casterId);
        if (caster != null && caster.level() != level) caster = null; // caster is in another dimension
        // onTick sees the age before it is increased, so the first call gets 0.
        onTick(age);
        age++;
        return finished();
    }

    /** When the spell is over: by default once its {@link #age} exceeds the skill's duration. */
    protected boolean finished() {
        // Since age is increased after onTick, a spell runs duration + 1 ticks. For example, a
        // duration of 20 gives calls for ticks 0 to 20, then ends.
        return age > skill.duration();
    }

    /** One server tick of the spell. {@code caster} is null when the caster is offline or in another dimension. */
    protected abstract void onTick(int tick);

    /** Entity ids of the living entities the spell visibly touches, sent to clients with its effects. */
    protected int[] fxTargets() {
        return new int[0];
    }

    /** What carries this spell's initial burst to clients. */
    public SpellFxPayload fxPayload() {
        // A missing caster is sent as entity id -1 with yaw 0. Flag 4 is never set without flag 1.
        return new SpellFxPayload(SkillSet.indexOf(skill), caster == null ? -1 : caster.getId(),
                origin.x, origin.y, origin.z, target.x, target.y, target.z,
                caster == null ? 0f : caster.getYRot(), seed, fxTargets(),
                // flags: 1 = empowered, 4 = empowered with mob griefing on
                (empowered ? 1 : 0) | (empowered && SpellUtil.griefing(level) ? 4 : 0));
    }

    /** Called when the spell is removed from the engine. */
    protected void onEnd() {}

    public int age() {
        return age;
    }

    /** Where effects should originate from right now: the caster if still around, else the origin. */
    protected Vec3 casterPos() {
        return caster != null && caster.isAlive() ? caster.position() : origin;
    }

    /** cubic ease-out over {@code k ∈ [0,1]} */
    protected static double easeOutCubic(double k) {
        // Values outside [0,1] are clamped, so the result stays in [0,1]. For example, k = 0.5
        // gives 1 - 0.125 = 0.875.
        k = Math.max(0, Math.min(1, k));
        return 1 - Math.pow(1 - k, 3);
    }
}
