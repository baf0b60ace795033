package dev.aek.shootingstardemo.client.fx;

import dev.aek.shootingstardemo.client.cinematic.Subject;
import dev.aek.shootingstardemo.client.render.PostPass;
import dev.aek.shootingstardemo.client.render.ScreenFx;
import dev.aek.shootingstardemo.magic.Skill;
import dev.aek.shootingstardemo.magic.SkillSet;
import dev.aek.shootingstardemo.net.SpellFxPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side visual effect of one cast, built from its {@link SpellFxPayload}.
 *
 * <p>Subclasses animate in {@link #onTick} and may add post passes, screen
 * effects and HUD elements while the effect lives.
 */
public abstract class SpellFx {
    protected final Skill skill;
    protected final SpellFxPayload data;
    protected final Vec3 origin;
    protected final Vec3 target;
    protected final long seed;
    protected final float seedF; // [0,1]
    protected final boolean empowered;
    protected final RandomSource random;

    /** Ticks since the fx began. */
    protected int age;

    protected SpellFx(SpellFxPayload data) {
        // The skill is looked up from the payload's index.
        this.skill = SkillSet.byIndex(data.spell());
        this.data = data;
        this.origin = new Vec3(data.ox(), data.oy(), data.oz());
        this.target = new Vec3(data.tx(), data.ty(), data.tz());
        this.seed = data.seed();
        // The low 16 bits map to [0,1]: 0 gives 0, 0xFFFF gives 1, and 0x8000 gives about 0.5.
        this.seedF = (float) ((seed & 0xFFFFL) / (double) 0xFFFF);
        this.empowered = (data.flags() & 1) != 0; // bit 0: empowered
        // Seeded from the payload, so clients stay in step only if they draw from it in the same
        // order.
        this.random = RandomSource.create(seed);
    }

    /** Advances one tick; subclasses animate in {@link #onTick}. */
    final void tick(Minecraft mc, ClientLevel level) {
        // onTick sees the age before the increment, so the first call gets 0.
        onTick(mc, level, age);
        age++;
    }

    /** One tick of this object's life. {@code age} is ticks since creation. */
    protected abstract void onTick(Minecraft mc, ClientLevel level, int age);

    /** Past its lifetime. */
    public boolean finished() {
        // Strictly greater. With a duration of 10, onTick has run for ages 0 through 10 before
        // this turns true.
        return age > duration();
    }

    /** Ticks this object lives; defaults to the skill's duration. */
    protected int duration() {
        return skill.duration();
    }

    /** Teardown hook. Default: nothing. */
    protected void onRemoved() {}

    /** Point of interest of the effect: the target by default. */
    public Vec3 focus() {
        return target;
    }

    /** Range of the effect in blocks. Default 600. */
    public double range() {
        return 600.0;
    }

    /** Post-process passes this effect wants, appended in call order. Default: none. */
    public void passes(Frame frame, List<PostPass> out) {}

    /** Screen-wide effects this frame wants: flashes, tint, shake. Default: none. */
    public void screen(Frame frame, ScreenFx out) {}

    /** 2D HUD elements. Default: nothing. */
    public void hud(GuiGraphicsExtractor g, Frame frame) {}

    // --- Identity ------------------------------------------------------------

    public int casterId() {
        return data.casterId();
    }

    public Skill skill() {
        return skill;
    }

    public long seed() {
        return seed;
    }

    /** Ticks since creation. */
    public int age() {
        return age;
    }

    public boolean empowered() {
        return empowered;
    }

    // --- Cutscene ------------------------------------------------------------

    /**
     * This moment, described for the camera. Built once and cached.
     */
    public Subject subject() {
        // Built lazily on first call. feet and target are re-read on each call, while forward is
        // fixed.
        if (subject == null) {
            double yaw = Math.toRadians(data.yaw());
            // Horizontal facing from the cast yaw in degrees: 0 gives +Z and 90 gives -X.
            Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
            subject = new Subject() {
                @Override
                public Vec3 feet(float partial) {
                    // The caster's live position, falling back to the cast origin.
                    ClientLevel lvl = Minecraft.getInstance().level;
                    // The level is null when no world is loaded.
                    Entity e = lvl == null ? null : caster(lvl);
                    return e != null ? e.getPosition(partial) : origin;
                }

                @Override
                public Vec3 target() {
                    // Delegates on every call, so subclass overrides can move the target.
                    return cutsceneTarget();
                }

                @Override
                public Vec3 forward() {
                    return forward;
                }
            };
        }
        return subject;
    }

    private Subject subject;

    /** Where the cutscene camera looks: the target by default. */
    protected Vec3 cutsceneTarget() {
        return target;
    }

    /** This tick's pose of a caster being moved, or {@code null} (the default). */
    CasterPose casterPose(float partialTick) {
        return null;
    }

    /** Whether this effect silences sound at the camera position. Default: never. */
    boolean silencing(Vec3 cameraPos) {
        return false;
    }

    // --- Helpers for implementers --------------------------------------------

    /** The caster entity, or {@code null} when it isn't loaded. */
    protected Entity caster(ClientLevel level) {
        return level.getEntity(data.casterId());
    }

    /** The caster's render position interpolated to this frame, falling back to the
     *  cast origin when the caster isn't loaded. */
    protected Vec3 casterPos(Frame frame) {
        ClientLevel level = frame.minecraft().level;
        Entity e = level == null ? null : caster(level);
        return e != null ? e.getPosition(frame.partial()) : origin;
    }

    /** The caster's tick position, falling back to the cast origin. */
    protected Vec3 casterPos(ClientLevel level) {
        Entity e = caster(level);
        return e != null ? e.position() : origin;
    }

    protected float seconds(Frame frame) {
        return (age + frame.partial()) / 20.0f;
    }

    protected float ticks(Frame frame) {
        return age + frame.partial();
    }

    /** Rises 0→1 over [in0, in1] and falls back to 0 over [out0, out1]. */
    protected static float window(float t, float in0, float in1, float out0, float out1) {
        // The 0.001 floor avoids dividing by zero on zero-width ramps and turns them into
        // near-steps. window(5, 0, 10, 20, 30) = 0.5.
        return (float) (Mth.clamp((t - in0) / Math.max(in1 - in0, 0.001), 0.0, 1.0)
                * (1.0 - Mth.clamp((t - out0) / Math.max(out1 - out0, 0.001), 0.0, 1.0)));
    }

    /** 1 at the camera, falling to 0 at {@code range} blocks away. */
    protected static float proximity(Frame frame, Vec3 at, double range) {
        // Zero at or beyond range.
        return (float) Mth.clamp(1.0 - frame.camera().distanceTo(at) / range, 0.0, 1.0);
    }

    /** Impact flashes for 0.22 s after {@code since} reaches 0, alternating
     *  {@code modeA} and {@code modeB} every 0.045 s and skipping the third frame. */
    protected static void impactFrames(ScreenFx screen, float since, Vec3 focus, int modeA, int modeB, float strength) {
        if (since < 0 || since > 0.22f || strength <= 0) return;
        // 0.22 / 0.045 gives steps 0..4, played as A, B, skipped, B, A.
        int step = (int) (since / 0.045f);
        if (step == 2) return;
        float[] uv = FxManager.uv(focus);
        screen.addImpact(strength, step % 2 == 0 ? modeA : modeB, uv[0], uv[1]);
    }

    /** Adds a {@link ScreenFx#addImpact impact} that plays {@code modes} in
     *  sequence, each held for {@code frameSeconds}; a negative mode skips that frame. */
    protected static void impactSequence(ScreenFx out, float t, Vec3 at, float strength, float frameSeconds,
                                          int... modes) {
        if (t < 0 || strength <= 0) return;
        // frameSeconds must be positive. Past the last mode nothing is added.
        int i = (int) (t / frameSeconds);
        if (i >= modes.length || modes[i] < 0) return;
        float[] uv = FxManager.uv(at);
        out.addImpact(strength, modes[i], uv[0], uv[1]);
    }

    /** The world has stopped: grading is {@code max}-composed with what is already
     *  set, and above half strength the frame rate is stepped down to {@code framedt}
     *  (the lowest requested rate wins). */
    protected static void stoppedWorld(ScreenFx out, float strength, float framedt) {
        if (strength <= 0.001f) return;
        out.desaturate = Math.max(out.desaturate, strength);
        out.contrast = Math.max(out.contrast, 0.3f * strength);
        out.keepHot = Math.max(out.keepHot, strength);
        out.grain = Math.max(out.grain, 0.35f * strength);
        if (strength > 0.5f && framedt > 0)
            out.stepFps = out.stepFps > 0 ? Math.min(out.stepFps, framedt) : framedt;
    }

    /** A seeded gaussian offset — every client draws the same one. */
    protected double gauss(double scale) {
        // Draws from the shared seeded source, so it shifts every later draw.
        return random.nextGaussian() * scale;
    }

    protected static void play(ClientLevel level, SoundEvent sound, Vec3 at, float volume, float pitch) {
        level.playLocalSound(at.x(), at.y(), at.z(), sound, SoundSource.PLAYERS, volume, pitch, false);
    }

    protected static void play(ClientLevel level, Holder<SoundEvent> sound, Vec3 at, float volume, float pitch) {
        play(level, sound.value(), at, volume, pitch);
    }

    protected static void particle(ClientLevel level, ParticleOptions options, Vec3 at, double vx, double vy, double vz) {
        level.addParticle(options, true, false, at.x(), at.y(), at.z(), vx, vy, vz);
    }

    protected static DustParticleOptions dust(int rgb, float scale) {
        return new DustParticleOptions(rgb, scale);
    }

    /** A horizontal ring of particles. */
    protected void ring(ClientLevel level, ParticleOptions options, Vec3 centre, double radius, int count, double spread, double up) {
        for (int i = 0; i < count; i++) {
            // Angles are random rather than evenly spaced, and each draw advances the seeded
            // source.
            double a = random.nextDouble() * Math.PI * 2;
            double cos = Math.cos(a);
            double sin = Math.sin(a);
            particle(level, options, centre.add(cos * radius, 0, sin * radius),
                cos * spread, up, sin * spread);
        }
    }

    /** 4-aligned float buffer for a std140 {@code vec4[N]} UBO. */
    protected static float[] vec4s(int count) {
        // Four floats per element.
        return new float[count * 4];
    }
}
