package dev.aek.shootingstardemo.client.fx;

import dev.aek.shootingstardemo.client.cinematic.CutsceneDirector;
import dev.aek.shootingstardemo.client.cinematic.GungnirCutscenes;
import dev.aek.shootingstardemo.client.cinematic.Subject;
import dev.aek.shootingstardemo.client.render.FxTextures;
import dev.aek.shootingstardemo.client.render.PostPass;
import dev.aek.shootingstardemo.client.render.ScreenFx;
import dev.aek.shootingstardemo.client.render.Uniforms;
import dev.aek.shootingstardemo.net.SpellFxPayload;
import dev.aek.shootingstardemo.registry.ModSounds;
import dev.aek.shootingstardemo.star.Gungnir;
import dev.aek.shootingstardemo.star.StarSkill;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Client effect of the Gungnir strike: the target is marked, a countdown runs, the caster
 * may watch it as a cutscene, the strike lands at {@link #IMPACT}, a shock ring runs out
 * over the ground, the boom reaches each listener after a distance-based delay, and a
 * spire lingers over the crater until the effect ends.
 */
public final class GungnirFx extends SpellFx {

    static final int PRESS = 7;
    static final int MARK = 9;
    static final int ENTRY = 290;
    static final int IMPACT = 322;
    static final int COUNTDOWN = 29;
    static final int INCOMING = 22;
    static final int HUM = 372;

    private static final int EMBER = 0xFF5A1F;
    private static final int EMBER_HOT = 0xFFA060;

    /** footprint scale of the strike. */
    public final double scale;
    /** strike-zone radius in blocks. */
    public final float R;
    /** scale of the spire's radius. */
    private final double spireScale;

    private final Subject subject;
    public final boolean mine;

    private final List<SoundInstance> filmSounds = new ArrayList<>();
    private boolean filmed;
    private int boomed = -1; // tick the boom was heard, -1 until then
    static final int FILM_BOOM = 19;
    /**
     * One drawing lasts 1/12 s, matching the stepFps of 12 set while a sequence plays. SILENT's 14
     * drawings take about 1.17 s, and RINGING's 11 take about 0.92 s.
     */
    private static final float DRAWING = 0.083333336F;

    GungnirFx(SpellFxPayload p) {
        super(p);
        Minecraft mc = Minecraft.getInstance();
        this.scale = 1.0;
        this.spireScale = 1.0;
        // 400 blocks at scale 1.
        this.R = (float) (400.0 * scale);
        this.subject = super.subject();
        // This is false when there is no local player.
        this.mine = mc.player != null && mc.player.getId() == p.casterId();
    }

    /** radius of the spire. */
    double spireR() { return 6.5 * spireScale; }
    double craterR() { return 88.0 * scale; }

    double front(double t) { return Gungnir.front(t, R); }

    /** the caster's own cast may play the cutscene; anyone else's shows a cast title */
    public static void start(StarSkill skill, SpellFxPayload p) {
        GungnirFx fx = new GungnirFx(p);
        FxManager.add(fx);
        // A caster without automatic cutscenes gets neither the cutscene nor a title.
        if (fx.mine && CutsceneDirector.automatic()) {
            CutsceneDirector.play(GungnirCutscenes.gungnir(fx.subject(), fx));
        } else if (!fx.mine) {
            CastTitles.show(skill, false, fx.focus());
        }
    }

    @Override
    protected int duration() {
        // runs until the spire has faded out
        return 1222;
    }

    @Override
    public Subject subject() { return subject; }

    /** true while the cutscene on this subject holds most of the blend weight */
    boolean inFilm() { return CutsceneDirector.weight(subject) > 0.5f; }

    /** cutscene time, or NaN when it is not playing */
    float filmTime(float partial) { return CutsceneDirector.time(subject, partial); }

    public net.minecraft.world.phys.Vec3 target() { return target; }

    /**
     * Point on the strike-zone rim toward the given position (the position itself when it
     * is inside the rim), raised by its height above the target, at most 80 blocks.
     */
    Vec3 edgeToward(net.minecraft.world.phys.Vec3 p) {
        net.minecraft.world.phys.Vec3 d = new net.minecraft.world.phys.Vec3(
                p.x - target.x, 0, p.z - target.z);
        double len = d.length();
        // A zero horizontal offset has no direction to scale, so the target is returned with no
        // height added.
        if (len < 1e-3) return target;
        double up = Math.min(Math.max(p.y - target.y, 0), 80.0);
        // Offsets beyond R are pulled back to the rim. A camera 1000 blocks east and 50 up maps to
        // 400 blocks east and 50 up.
        return target.add(d.scale(Math.min(len, R) / len))
                .add(0, up, 0);
    }

    /** tick the boom reaches a listener at {@code dist}: with the ring out to 1.3R, then 17 blocks a tick */
    double boomTick(double dist) {
        // Both branches give the same tick at dist = rim, so the delay is continuous. For example,
        // at 860 blocks the rim is 520, and the boom lands 340 / 17 = 20 ticks after the ring
        // reaches the rim.
        double rim = R * 1.3;
        if (dist <= rim) return Gungnir.reachedAt(dist, R);
        return Gungnir.reachedAt(rim, R) + (dist - rim) / 17.0;
    }

    // ---- sound --------------------------------------------------------------------------------

    /**
     * Film sounds play without attenuation and are tracked so they can be cut off;
     * world sounds are positional.
     */
    private SoundInstance sound(SoundEvent e, net.minecraft.world.phys.Vec3 at, float vol,
            boolean ears) {
        SoundInstance s;
        if (ears) {
            s = new SimpleSoundInstance(e.location(), SoundSource.PLAYERS,
                Math.min(1f, vol), 1f, SoundInstance.createUnseededRandom(),
                false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true);
            filmSounds.add(s);
        } else {
            // The volume is scaled by 16 so the cue carries far from its point. Only the film
            // branch caps it at 1.
            s = new SimpleSoundInstance(e.location(), SoundSource.PLAYERS,
                vol * 16f, 1f, SoundInstance.createUnseededRandom(), false, 0,
                SoundInstance.Attenuation.LINEAR, at.x, at.y, at.z, false);
        }
        Minecraft.getInstance().getSoundManager().play(s);
        return s;
    }

    /** a sound played at the listener, without attenuation */
    private void ears(SoundEvent e, float vol) { ears(e, vol, 1f); }

    /**
     * These sounds are not added to filmSounds, so stopFilmSounds never cuts them.
     */
    private void ears(SoundEvent e, float vol, float pitch) {
        SoundInstance s = new SimpleSoundInstance(e.location(), SoundSource.PLAYERS,
            Math.min(1f, vol), pitch, SoundInstance
                .createUnseededRandom(), false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0,
            true);
        Minecraft.getInstance().getSoundManager().play(s);
    }

    private void stopFilmSounds() {
        // Clearing after stopping means each sound is stopped once and the list does not grow.
        for (SoundInstance s : filmSounds) Minecraft.getInstance().getSoundManager().stop(s);
        filmSounds.clear();
    }

    @Override
    protected void onRemoved() { stopFilmSounds(); }

    /** surface point at (x, z); the target's height where the column has no blocks */
    private net.minecraft.world.phys.Vec3 ground(ClientLevel level, double x, double z) {
        int y = level.getHeight(Heightmap.Types
            .MOTION_BLOCKING_NO_LEAVES, Mth.floor(x), Mth.floor(z));
        // When a column has no blocks, the heightmap gives the minimum height, so the target's
        // height is used instead.
        return new net.minecraft.world.phys.Vec3(x,
            y <= level.getMinY() ? target.y : y, z);
    }

    @Override
    protected void onTick(Minecraft mc, ClientLevel level, int t) {
        // filmed latches once the cutscene has held the view. Leaving it before ENTRY cuts its
        // sounds early, and at ENTRY they are cut in any case.
        boolean cut = inFilm();
        filmed |= cut;
        // the cutscene was left early: its sounds stop with it
        if (filmed && !cut && !filmSounds.isEmpty() && t < ENTRY) stopFilmSounds();
        Vec3 cp = casterPos(level);
        Vec3 camP = FxManager.camera();
        // world cues sound from the rim point nearest the camera
        net.minecraft.world.phys.Vec3 ear = edgeToward(camP);
        double dist = Math.hypot(camP.x - target.x, camP.z - target.z);
        // This is a horizontal distance, which also gates the hush and the crack.
        boolean close = dist < 2000;

        if (t == 0) {
            // only the caster needs the cutscene textures
            if (mine) GungnirPath.SAMPLERS.values().forEach(FxTextures::request);
            sound(ModSounds.STAR_ARM, cp, 0.8f, cut);
        }
        if (t == PRESS) sound(ModSounds.STAR_PRESS, cp, 0.9f, cut);
        if (t == MARK) {
            // In the cutscene the mark sounds at the target. Otherwise it sounds at the rim point
            // nearest the camera.
            sound(ModSounds.GUNGNIR_MARK, cut ? target : ear, 1, cut);
            for (int i = 0; i < 50; i++) { // a puff of sparks on the mark
                particle(level, dust(i % 3 == 0 ? 0xFFD2B0 : EMBER, 1.0f),
                        target.add(0, 0.2, 0),
                        gauss(0.3), 0.1 + random.nextDouble() * 0.5, gauss(0.3));
            }
        }

        // countdown to strike
        if (t == COUNTDOWN && !cut) {
            sound(ModSounds.GUNGNIR_COUNTDOWN, ear, 1, false);
        }

        // cutscene sound cues
        if (cut) {
            // Each cue fires only if the cutscene holds the view on that exact tick, so joining
            // late skips the earlier cues.
            if (t == 44) sound(ModSounds.GUNGNIR_ASCENT, target, 1, true);
            if (t == 124) sound(ModSounds.GUNGNIR_RING, target, 1, true);
            if (t == 146) sound(ModSounds.GUNGNIR_LOAD, target, 1, true);
            if (t == 168) sound(ModSounds.GUNGNIR_SPIN, target, 1, true);
            if (t == 247) sound(ModSounds.GUNGNIR_RELEASE, target, 1, true);
            if (t == 256) sound(ModSounds.GUNGNIR_FLIGHT, target, 1, true);
        }

        // sparks rising from the mark until impact
        if (t >= MARK && t < IMPACT) {
            for (int i = 0; i < 3; i++) {
                particle(level, dust(i == 0 ? 0xFFE2C8 : EMBER,
                            0.6f + random.nextFloat() * 0.5f),
                        target.add(gauss(0.25), 0.1, gauss(0.25)),
                        gauss(0.08), 0.05 + random.nextDouble() * 0.25, gauss(0.08));
            }
        }

        // the hush: cutscene sounds stop; nearby listeners hear it, quieter with distance
        if (t == ENTRY) {
            stopFilmSounds();
            // Outside the cutscene, 200 blocks gives full volume, 1000 blocks gives 0.7, and from
            // 1800 blocks out it stays at the 0.3 floor.
            if (cut || close) ears(ModSounds.GUNGNIR_HUSH, cut ? 1
                    : (float) Mth.clamp(1.2 - dist / 2000, 0.3, 1));
        }
        // open a hole in the clouds just before the strike
        if (t == IMPACT - 2) {
            // The hole's radius is 1.6R, or 640 blocks at scale 1.
            CloudHoles.hole(target, level.getGameTime(), 2L, R * 1.6, seedF);
        }
        // dust lifting off the ground over the last 40 ticks, growing toward impact
        if (t > IMPACT - 40 && t < IMPACT) {
            // k runs from 1/40 at tick 283 to 39/40 at tick 321. n grows from 0 to 24 particles a
            // tick.
            float k = (t - IMPACT + 40) / 40f;
            int n = (int) (26f * k * k);
            for (int i = 0; i < n; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                // The square root spreads points evenly over the disc's area rather than bunching
                // them at the centre.
                double r = Math.sqrt(random.nextDouble()) * R;
                net.minecraft.world.phys.Vec3 gp = ground(level,
                    target.x + Math.cos(a) * r, target.z + Math.sin(a) * r);
                particle(level, dust(0xB8A8A0, 1.4f),
                        gp.add(0, 0.4, 0),
                        0, 0.2 + random.nextDouble() * 0.4, 0);
            }
        }

        // ---- IMPACT ----
        if (t == IMPACT) {
            // the crack is heard only up close or in the cutscene
            if (cut || close) ears(ModSounds.GUNGNIR_CRACK, cut ? 1 : 0.8f);
            int n = 300;
            for (int i = 0; i < n; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                double up = 1 + random.nextDouble() * 4;
                double out = 0.5 + random.nextDouble() * 2;
                particle(level, dust(i % 3 == 0 ? 0xFFF0E0 : (i % 3 == 1 ? EMBER_HOT : EMBER),
                            2f + random.nextFloat() * 2), target.add(gauss(3), random.nextDouble()
                                * 8, gauss(3)), Math.cos(a) * out, up, Math.sin(a) * out);
            }
        }

        // the shock ring running out over the ground
        if (t >= IMPACT && t < 378) ringTick(level, t);

        // the boom: on a fixed tick in the cutscene, otherwise after a distance-based delay
        double bt = cut ? IMPACT + FILM_BOOM : boomTick(dist);
        // boomed latches the tick, so the boom plays once. In the cutscene it falls on tick 341.
        // Listeners 4000 or more blocks away never hear it, and none of the after-boom effects run
        // for them.
        if (boomed < 0 && t >= IMPACT && t >= bt && dist < 4000) {
            boomed = t;
            // At 800 blocks this gives 0.8, and from 1520 blocks out it stays at the 0.35 floor.
            // The shake uses this value even in the cutscene.
            float bv = (float) Mth.clamp(1.3 - dist / 1600, 0.35, 1);
            ears(ModSounds.GUNGNIR_BOOM, cut ? 1 : bv);
            // The shake's range is 4000, the same as the boom's cutoff.
            FxManager.shake(camP, 2.4f * bv, 4000);
        }
        // the wind two ticks after the boom
        if (boomed >= 0 && t == boomed + 2) {
            // At 450 blocks this gives 0.7, and from 900 blocks out it stays at 0.2.
            ears(ModSounds.GUNGNIR_WIND, cut ? 1 : (float) Mth.clamp(1.2 - dist / 900, 0.2, 1));
        }

        // the spire's hum, placed on the spire at the camera's height (up to 300 blocks up)
        if (t == HUM) {
            // The height is clamped between the target and 300 blocks above it.
            net.minecraft.world.phys.Vec3 humP = new net.minecraft.world.phys.Vec3(target.x,
                Mth.clamp(camP.y, target.y, target.y + 300.0), target.z);
            sound(ModSounds.GUNGNIR_HUM, cut ? target : humP, cut ? 1 : 0.9f, cut);
        }

        // ---- aftermath ----
        if (t > IMPACT && t < IMPACT + 800) afterTick(level, t);
    }

    /** drawing sequences of the stepped impact shots: before the boom is heard, and after it */
    private static final int[] SILENT = {17, 20, 15, 18, 19, 20, 16, 0, 18, 17, 20, 6, 15, 19};
    private static final int[] RINGING = {20, 16, 18, 20, 15, 19, 17, 20, 1, 18, 15};

    static final int RELEASE_LEAD = 5;

    private void ringTick(ClientLevel level, int t) {
        double front = front(t);
        // Past 1.4R the ring spawns nothing, even though it is still called until tick 378.
        if (front > R * 1.4) return;
        // a third of the debris anywhere on the ring, the rest facing the camera
        Vec3 cam = FxManager.camera();
        double theta = Math.atan2(cam.z - target.z, cam.x - target.x);
        // The impact tick spawns fewer particles than the ticks after it.
        int n = t == IMPACT ? 60 : 90;
        for (int i = 0; i < n; i++) {
            // A third of the angles are uniform, and the rest cluster around the camera's bearing
            // with a 0.5 rad spread.
            double a = i % 3 == 0 ? random.nextDouble() * Math.PI * 2
                    : theta + gauss(0.5);
            // Debris lands between 0.96 and 1.02 of the front's radius.
            double r = front * (0.96 + random.nextDouble() * 0.06);
            net.minecraft.world.phys.Vec3 g = ground(level,
                target.x + Math.cos(a) * r, target.z + Math.sin(a) * r);
            // This samples the block half a block below the surface point, the one the debris is
            // made of.
            BlockState st = level.getBlockState(BlockPos.containing(g.x, g.y - 0.5, g.z));
            double out = 0.8 + random.nextDouble() * 1.4;
            // Block debris comes only from non-air blocks and only on every other particle.
            if (!st.isAir() && i % 2 == 0) {
                particle(level, new BlockParticleOption(ParticleTypes.BLOCK, st),
                        g.add(0, 0.4, 0),
                        Math.cos(a) * out, 0.3 + random.nextDouble() * 0.9, Math.sin(a) * out);
            }
            particle(level, dust(random.nextFloat() < 0.25f ? 0xD8C8B8 : 0x8A7E74,
                        2.2f + random.nextFloat() * 1.6f),
                    g.add(0, random.nextDouble() * 4, 0),
                    Math.cos(a) * out * 0.7, 0.05 + random.nextDouble() * 0.25,
                    Math.sin(a) * out * 0.7);
        }
    }

    private void afterTick(ClientLevel level, int t) {
        float age = t - IMPACT;
        // fade falls linearly from 1 just after impact toward 0 at age 800. afterTick only runs
        // for ages 1 to 799.
        float fade = 1 - age / 800f;

        // embers falling over the crater for the first 120 ticks
        if (age < 120) {
            // At age 60, fade is 0.925, giving 55 embers.
            int n = (int) (60f * fade);
            for (int i = 0; i < n; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                // Within 0.6R, or 240 blocks.
                double r = Math.sqrt(random.nextDouble()) * R * 0.6;
                Vec3 v = new Vec3(target.x + Math.cos(a) * r, target.y + 40 + random.nextDouble()
                        * 120, target.z + Math.sin(a) * r);
                particle(level, dust(random.nextBoolean() ? EMBER : EMBER_HOT,
                        0.6f + random.nextFloat() * 0.5f), v, gauss(0.05), -0.2 - random
                    .nextDouble() * 0.3, gauss(0.05));
            }
        }

        // smoke over the crater bed between the spire and the crater's edge
        int n = (int) (10f * fade) + 1;
        for (int i = 0; i < n; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // r runs from 8.5 to 88 blocks. The max(1, …) keeps the span positive if the crater
            // were ever narrower than the spire.
            double r = spireR() + 2 + random.nextDouble() * Math.max(1,
                craterR() - spireR() - 2);
            net.minecraft.world.phys.Vec3 g = ground(level,
                target.x + Math.cos(a) * r, target.z + Math.sin(a) * r);
            particle(level, dust(0x5A504C, 2.6f + random.nextFloat() * 1.4f),
                    g.add(0, 0.5, 0),
                    gauss(0.02), 0.08 + random.nextDouble() * 0.12, gauss(0.02));
        }

        // sparks thrown off one of the spire's four corners at a random height
        if (t % 3 == 0) {
            double y = target.y + random.nextDouble() * 260;
            // The angles are 45°, 135°, 225° and 315°, the corners of a square spire centred on
            // the target block. rh is 6.3 blocks at spireScale 1.
            double ang = random.nextInt(4) * Math.PI * 0.5 + Math.PI * 0.25;
            double rh = spireR() - 0.2;
            Vec3 p = new Vec3(Mth.floor(target.x) + 0.5 + Math.cos(ang) * rh, y,
                    Mth.floor(target.z) + 0.5 + Math.sin(ang) * rh);
            for (int i = 0; i < 6; i++) {
                particle(level, dust(i % 2 == 0 ? EMBER_HOT : EMBER, 0.5f),
                        p, Math.cos(ang) * 0.15 + gauss(0.05), gauss(0.05),
                        Math.sin(ang) * 0.15 + gauss(0.05));
            }
        }

    }

    // ---- post passes --------------------------------------------------------------------------

    @Override
    public void passes(Frame frame, List<PostPass> out) {
        float t = ticks(frame);
        float ct = filmTime(frame.partial());
        float shot = CutsceneDirector.weight(subject);
        // NaN film time means the cutscene is not playing.
        boolean cut = !Float.isNaN(ct) && shot > 0.001f;
        // The cover is weighted by the cutscene's blend, so a fading cutscene shows less of the
        // space shot.
        float cover = cut ? GungnirPath.cover(ct) * shot : 0;
        // the world pass runs unless the space shot covers the whole screen
        if (cover < 0.999f) worldPass(frame, out, t);
        // the cutscene's space shot, blended by its cover
        if (cover > 0.001f) {
            float seed = seedF;
            out.add(new PostPass("gungnir_space",
                u -> { GungnirPath.SAMPLERS.forEach(u::texture);
                       GungnirPath.spaceUniforms(ct, cover, seed, sink(u)); }));
            if (GungnirPath.mech(ct)) out.add(new PostPass("gungnir_mech",
                u -> GungnirPath.mechUniforms(ct, seed, sink(u))));
        }
    }

    /** forwards named uniform vectors to the setter matching their length */
    private static BiConsumer<String, float[]> sink(
            Uniforms u) {
        return (name, v) -> {
            // Lengths 1 to 4 use the scalar and vector setters. Any other length, including 0,
            // goes to vec4s.
            switch (v.length) {
                case 1 -> u.f1(name, v[0]);
                case 2 -> u.f2(name, v[0], v[1]);
                case 3 -> u.f3(name, v[0], v[1], v[2]);
                case 4 -> u.f4(name, v[0], v[1], v[2], v[3]);
                default -> u.vec4s(name, v);
            }
        };
    }

    /** the strike in the world: mark, reticle, shock front, spire, haze and their timing */
    private void worldPass(Frame frame, List<PostPass> out, float t) {
        // This matches duration(). No world pass runs before tick 8.
        if (t < 8 || t > 1222) return;
        ClientLevel level = frame.minecraft().level;
        float mark = window(t, 9, 10.5f, 300, 318);
        // This rises from 0 to 1 over ticks 300 to 322, the INCOMING span.
        float incoming = t >= 300 && t < IMPACT ? (t - 300) / 22f : 0;
        // Seconds since impact, and -1 before it.
        float since = t >= IMPACT ? (t - IMPACT) / 20f : -1;
        float front = (float) front(t);
        float dust = window(t, 323, 328, 522, 642);
        float reticle = window(t, 9, 21, 292, 300);
        float pulses = (float) pulsePhase(t);
        // It rises over 3 ticks, then decays with a 700-tick constant. After 700 ticks it is about
        // 0.37.
        float heat = t < IMPACT ? 0 : (float) Math.exp(-(t - IMPACT) / 700.0) * smooth((t - IMPACT) / 3f);
        float spire = t < 325 ? 0 : window(t, 325, 352, 1142, 1222);
        // It decays with a 160-tick constant.
        float trail = t < IMPACT ? 0 : smooth((t - IMPACT) / 4f) * (float) Math.exp(-(t - IMPACT) / 160.0);
        float haze = window(t, 324, 342, 822, 1122);
        float telemetry = t < IMPACT ? 0 : window(t, 322, 322.5f, 1142, 1222);
        float shells = t < IMPACT ? 0 : window(t, 322, 322.5f, 392, 432);
        float schematic = t < IMPACT ? 0 : window(t, 322.4f, 323.6f, 338, 352);
        Vec3 targetRel = frame.rel(target);
        double camY = frame.camera().y;
        // The world top relative to the camera, with 320 used when there is no level.
        float top = (float) ((level == null ? 320 : level.getMaxY()) - camY);
        // One block below the target's block, less 108 blocks per unit of scale, relative to the
        // camera.
        float bottom = (float) (Mth.floor(target.y) - 1 - 108.0 * scale - camY);
        float seconds = t / 20f;
        float seed = seedF;
        out.add(new PostPass("gungnir_world", u -> {
            u.v3("Target", targetRel);
            u.f4("P0", seconds, seed, mark, incoming);
            u.f4("P1", since, front, R, dust);
            u.f4("P2", reticle, pulses, (float) targetRel.y, heat);
            u.f4("P3", spire, trail, 0, haze);
            u.f4("P4", top, bottom, (float) spireR(), 1);
            u.f4("P5", telemetry, shells, schematic, (float) scale);
        }));
    }

    /** beeps since the countdown began; the rate rises from 0.6/s to 4/s by tick 290 */
    static double pulsePhase(double t) {
        if (t < COUNTDOWN) return 0;
        double span = 13.05;
        double s = Math.min(t - COUNTDOWN, span * 20) / 20;
        double k = s / span;
        return 0.6 * s + 3.4 * span * k * k * k / 3;
    }

    static float smooth(float x) { x = Mth.clamp(x, 0, 1); return x * x * (3 - 2 * x); }

    /** screen effects of the strike, in the cutscene and in the world */
    @Override
    public void screen(Frame frame, ScreenFx s) {
        float t = ticks(frame);
        float ct = filmTime(frame.partial());
        float shot = CutsceneDirector.weight(subject);
        boolean cut = !Float.isNaN(ct) && shot > 0.001f;
        if (cut) filmScreen(s, ct, shot);
        // frames mostly covered by the space shot get no world effects
        if (cut && GungnirPath.cover(ct) > 0.5f) return;
        // world effects weaken with the camera's distance from the rim
        double wall = frame.camera().distanceTo(edgeToward(frame.camera()));
        // The wall distance is zero when the camera is inside the rim and at most 80 blocks above
        // the target. Otherwise 600 blocks gives 0.5, and anything past 960 blocks stays at the
        // 0.2 floor.
        float near = cut ? 1 : (float) Mth.clamp(1 - wall / 1200, 0.2, 1);
        // the last 22 ticks before impact close in
        if (t > IMPACT - INCOMING && t < IMPACT) {
            // k goes from 0 at tick 300 to 1 at impact.
            float k = smooth((t - IMPACT + INCOMING) / INCOMING);
            s.addVignette(0x0A0200, k * 0.55f * near);
            s.aberration = Math.max(s.aberration, k * k * 0.35f * near);
            s.zoomBlur = Math.max(s.zoomBlur, k * k * k * 0.25f * near);
        }
        // ---- impact, before the boom is heard ----
        float wt = (t - IMPACT) / 20f;
        if (wt >= 0 && wt < 6) {
            // The silent sequence starts one tick after impact.
            float at = wt - 0.05f;
            if (at >= 0 && at < SILENT.length * DRAWING) {
                impactSequence(s, at, target.add(0, 10, 0), near, DRAWING, SILENT);
                int beat = (int) (at / DRAWING);
                float frac = at / DRAWING - beat;
                // This caps any stepped rate at 12 fps, or sets 12 if none is set yet.
                s.stepFps = s.stepFps > 0 ? Math.min(s.stepFps, 12) : 12;
                // Even drawings get a zoom blur and odd ones an aberration. Each decays over its
                // drawing.
                if (beat % 2 == 0) {
                    s.zoomBlur = Math.max(s.zoomBlur, (1 - frac) * 0.9f * near);
                } else {
                    s.aberration = Math.max(s.aberration,
                        (1 - frac) * 1.4f * near);
                }
            }
            s.zoomBlur = Math.max(s.zoomBlur, window(wt, 0, 0.02f, 0.4f, 1.4f) * 0.7f * near);
            s.aberration = Math.max(s.aberration, window(wt, 0, 0.02f, 0.5f, 2f) * 1.0f * near);
            s.bloom = Math.max(s.bloom, 1.2f * window(wt, 0, 0.1f, 2, 5));
            s.bloomRadius = Math.max(s.bloomRadius, 1 + 1.2f * window(wt, 0, 0.1f, 1, 3));
            // the world holds still until the boom arrives
            if (boomed < 0 && wt > SILENT.length * DRAWING) {
                float b = window(wt, 0.9f, 1.1f, 6, 6);
                stoppedWorld(s, b * 0.6f * near, 0);
            }
        }
        // ---- after the boom ----
        if (boomed >= 0) {
            float rt = (t - boomed) / 20f;
            if (rt >= 0 && rt < 8) {
                // In the cutscene the after-boom effects run at full strength whatever the
                // distance.
                float loud = cut ? 1f : near;
                if (rt < RINGING.length * DRAWING) {
                    impactSequence(s, rt, target.add(0, 10, 0), loud, DRAWING, RINGING);
                    s.stepFps = s.stepFps > 0 ? Math.min(s.stepFps, 12) : 12;
                    int beat = (int) (rt / DRAWING);
                    s.zoomBlur = Math.max(s.zoomBlur, beat % 2 == 0 ? 1f * loud : 0.3f * loud);
                }
                s.shake = Math.max(s.shake, window(rt, 0, 0.02f, 0.8f, 3.5f) * 2.4f * loud);
                s.aberration = Math.max(s.aberration, window(rt, 0, 0.02f, 0.3f, 1.6f) * 1.3f * loud);
                s.zoomBlur = Math.max(s.zoomBlur, window(rt, 0, 0.02f, 0.2f, 0.9f) * 0.6f * loud);
                // dust settling over the frame
                float settle = window(rt, 0.2f, 1, 4, 8);
                s.addVignette(0x2A1A10, settle * 0.45f * loud);
                s.grain = Math.max(s.grain, 0.25f * settle * loud);
            }
        }
        // lingering bloom from the heat after impact
        if (wt >= 0) {
            float heat = window(wt, 0.5f, 3, 20, 40);
            s.bloom = Math.max(s.bloom, 0.8f * heat);
        }
    }

    /** screen effects keyed to the cutscene's timeline */
    private void filmScreen(ScreenFx s, float t, float shot) {
        float cover = GungnirPath.cover(t) * shot;
        s.synthetic = Math.max(s.synthetic, cover);
        if (cover > 0.001f) s.bloom = Math.max(s.bloom, 0.55f);
        // ---- jumps ----
        for (float jump : new float[] {84, 110}) {
            float a = window(t, jump - 1, jump, jump + 1, jump + 5);
            s.aberration = Math.max(s.aberration, a * 0.9f);
            s.addFlash(0xFFC9A0, a * 0.22f);
        }
        float hb = window(t, 124, 128, 140, 146);
        s.aberration = Math.max(s.aberration, hb * 0.2f);
        float push = window(t, 141, 145, 146, 147);
        s.zoomBlur = Math.max(s.zoomBlur, push * 0.5f);
        // ---- lock at 160 ----
        float lock = t - 160;
        if (lock >= 0 && lock < 12) {
            s.shake = Math.max(s.shake, (float) Math.exp(-lock * 0.5f) * 0.9f);
            s.aberration = Math.max(s.aberration, (float) Math.exp(-lock * 0.4f) * 0.7f);
            s.addFlash(0xFFE6C8, (float) Math.exp(-lock * 1.2f) * 0.6f);
        }
        // the spin from 168 to 252, building up, with a jolt on each lap
        if (t >= 168 && t < 252) {
            // k goes from 0 at 168 to 1 at 252.
            float k = (t - 168) / 84f;
            s.shake = Math.max(s.shake, 0.05f + 0.35f * k * k);
            s.aberration = Math.max(s.aberration, 0.1f + 0.6f * k * k);
            // no zoom blur between 202 and 226
            boolean clears = t < 202 || t >= 226;
            if (clears) s.zoomBlur = Math.max(s.zoomBlur, 0.55f * k * k);
            for (int lap = 1; lap < 7; lap++) {
                float lt = (float) GungnirPath.lapTime(lap);
                float hit = window(t, lt - 0.5f, lt, lt + 0.5f, lt + 3);
                s.shake = Math.max(s.shake, hit * (0.3f + 0.1f * lap));
                s.aberration = Math.max(s.aberration, hit * 0.8f);
                // The flash grows with each lap, up to 0.15 on lap 6.
                s.addFlash(0xFFD8B0, hit * 0.15f * lap / 6);
            }
        }
        // the release at 252
        float rel = t - 252;
        if (rel >= 0 && rel < 10) {
            // The flash holds at 3.6 for one tick, then decays to about 0.89 by rel 2.
            s.addFlash(0xFFFFFF, rel < 1 ? 3.6f : 3.6f * (float) Math.exp(-(rel - 1) * 1.4f));
            s.shake = Math.max(s.shake, (float) Math.exp(-rel * 0.45f) * 1.3f);
            s.aberration = Math.max(s.aberration, (float) Math.exp(-rel * 0.35f) * 1.4f);
            s.zoomBlur = Math.max(s.zoomBlur, (float) Math.exp(-rel * 0.5f) * 0.8f);
        }
        // the flight
        if (t >= 256 && t < 290) {
            s.zoomBlur = Math.max(s.zoomBlur, 0.3f);
            float tw = window(t, 262, 263, 264, 265);
            s.aberration = Math.max(s.aberration, tw * 0.9f);
            s.zoomBlur = Math.max(s.zoomBlur, tw * 0.5f);
            float sis = window(t, 266, 268, 275, 277);
            s.shake = Math.max(s.shake, sis * 0.4f);
            float giant = window(t, 284, 285, 285.5f, 287);
            s.shake = Math.max(s.shake, giant * 0.5f);
            s.aberration = Math.max(s.aberration, giant * 0.6f);
        }
        // entry from 288, building toward the return to the world
        if (t >= 288 && t < 300) {
            // This reaches full strength at tick 294.
            float k = smooth((t - 290 + 2) / 6f);
            s.shake = Math.max(s.shake, k * 0.8f);
            s.aberration = Math.max(s.aberration, k * 0.8f);
            s.addVignette(0x4A1400, k * 0.4f);
            s.grain = Math.max(s.grain, k * 0.3f);
            s.bloom = Math.max(s.bloom, 0.9f * k);
        }
        // white flash on the return at 300
        float boom = window(t, 300, 300.2f, 300.6f, 303);
        s.addFlash(0xFFFFFF, boom * 1.4f);
    }

    @Override
    CasterPose casterPose(float partial) {
        // Ticks including the frame's partial tick.
        float t = age + partial;
        // keyframes of the raised right arm: {tick, angle}
        float[][] keys = {{0, -0.35f}, {4, -1.4f}, {9, -1.4f}, {16, -2.6f}, {60, -2.6f},
            {80, -1.3f},
            {402, -1.3f}, {432, -0.35f}};
        // This is the fallback when t lies in no span, such as after tick 432.
        float dx = keys[keys.length - 1][1];
        for (int i = 0; i < keys.length - 1; i++) {
            // Spans are half-open, so a key's tick belongs to the span it starts.
            if (t < keys[i][0] || t >= keys[i + 1][0]) continue;
            dx = Mth.lerp(smooth((t - keys[i][0]) / (keys[i + 1][0] - keys[i][0])),
                keys[i][1], keys[i + 1][1]);
            break;
        }
        // blends in over 3 ticks and out between 428 and 436
        return CasterPose.right(dx, -0.12f, 0).withWeight(
            window(t, 0, 3, 428, 436));
    }

    /** silence within 2000 blocks from entry until the boom is heard, at most until tick 522 */
    @Override
    boolean silencing(net.minecraft.world.phys.Vec3 camera) {
        // This stops at IMPACT + 200, tick 522, even if the boom never arrives, as happens past
        // 4000 blocks.
        if (age < ENTRY || boomed >= 0 || age >= IMPACT + 200) return false;
        return Math.hypot(camera.x - target.x, camera.z - target.z) < 2000;
    }

    // ---- hud ----------------------------------------------------------------------------------

    @Override
    public void hud(GuiGraphicsExtractor g, Frame frame) {
        float t = ticks(frame);
        Minecraft mc = frame.minecraft();
        // The HUD shows only from the mark until impact, and only with a player present.
        if (mc.player == null || t < MARK || t >= IMPACT) return;
        net.minecraft.world.phys.Vec3 p = mc.player.position();
        double dist = Math.hypot(p.x - target.x, p.z - target.z);
        // The HUD shows only within R + 150, that is 550 blocks, horizontally.
        if (dist > R + 150) return;
        Font f = mc.font;
        int w = Overlay.width(g);
        int y = 0;
        if (t >= ENTRY) {
            boolean blink = (int) (t / 2) % 2 == 0;
            // The alpha byte toggles every 2 ticks over the EMBER colour.
            StarHud.bracketed(g, f, "BRACE", w / 2, 26 + y, (blink ? 0xFF : 0x78) << 24 | EMBER, 1.5f);
            return;
        }
        // title pulses with each beep; T-minus clock below
        float beep = (float) pulsePhase(t) % 1;
        // Alpha is 255 on each beep and fades to about 140 before the next one.
        int a = (int) (255 * (0.55f + 0.45f * (1 - beep)));
        String head = dist < R ? "INSIDE THE STRIKE ZONE" : "KINETIC STRIKE INBOUND";
        // 261 ticks left shows "T-13.05", and 10 ticks shows "T-00.50". The clock never goes below
        // zero.
        String tc = String.format(Locale.ROOT, "T-%05.2f", Math.max(0f, (IMPACT - t) / 20f));
        StarHud.bracketed(g, f, head, w / 2, 26 + y, a << 24 | EMBER, 1.5f);
        StarHud.centered(g, f, tc, w / 2, 44 + y, 0xFFFFFFFF, 1.25f);
    }

    /** HUD drawn while the cutscene plays */
    public void filmHud(GuiGraphicsExtractor g, Frame frame) {
        float t = filmTime(frame.partial());
        if (!Float.isNaN(t)) GungnirHud.render(g, frame, this, t, CutsceneDirector.weight(subject));
    }

    // ---- accessors ----------------------------------------------------------------------------

    int boomed() { return boomed; }
}
