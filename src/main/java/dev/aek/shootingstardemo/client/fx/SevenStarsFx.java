/*
 * Plays the client side of a seven-star spell from a network payload. The constructor places seven
 * nodes around the target using Dipper's turn and offsets. Each tick, onTick fires sounds,
 * particles and shakes at fixed tick marks and at each star's SevenStars.landTick, and keeps
 * moving unlanded nodes onto the terrain. passes, screen and hud read the same tick timeline and
 * the shared nodes; while a cutscene for this subject is weighted in, they also follow the
 * cutscene's own time. Cutscene sounds are collected so that leaving the cutscene or removing the
 * effect can stop them.
 */
package dev.aek.shootingstardemo.client.fx;

import dev.aek.shootingstardemo.client.cinematic.CutsceneDirector;
import dev.aek.shootingstardemo.client.cinematic.SevenStarsCutscenes;
import dev.aek.shootingstardemo.client.cinematic.Subject;
import dev.aek.shootingstardemo.client.render.FxTextures;
import dev.aek.shootingstardemo.client.render.PostPass;
import dev.aek.shootingstardemo.client.render.ScreenFx;
import dev.aek.shootingstardemo.client.render.Uniforms;
import dev.aek.shootingstardemo.net.SpellFxPayload;
import dev.aek.shootingstardemo.registry.ModSounds;
import dev.aek.shootingstardemo.star.Dipper;
import dev.aek.shootingstardemo.star.SevenStars;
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
 * Client effects of the Seven Stars: the marking, the staggered landings, the link,
 * the finale and its cutscene.
 */
public final class SevenStarsFx extends SpellFx {
    /**
     * Tick marks on the effect's timeline, which the code turns into seconds by dividing by 20.
     * COUNTDOWN starts the pulse that ends at LAND, and FINALE is where the link ends and the
     * burst starts. FALL is a length rather than a mark: the number of ticks in each star's fall
     * envelope.
     */
    static final int PRESS = 7;
    static final int MARK = 9;
    static final int LAND = 290;
    static final int FINALE = 440;
    static final int COUNTDOWN = 29;
    static final int HUM = 470;
    static final int FALL = 16;
    /** Ticks before the finale at which its sound starts and other sounds fall silent. */
    static final int FINALE_LEAD = 6;

    private static final int VIOLET = 0xB8A8FF;
    private static final int VIOLET_HOT = 0xE4DCFF;
    /**
     * Scale factor for particle rise heights and for how far the ember ring spreads each tick.
     */
    private static final double K = 4.0;
    /** Length of one drawing in the impact sequences, in seconds. */
    private static final float DRAWING = 0.083333336F;
    /**
     * Entries passed in order to impactSequence for each landing; screen rotates this order by the
     * star's index.
     */
    private static final int[] LANDING = {23, 21, 26, 24, 22, 25};
    /**
     * Sixteen entries, so the finale sequence lasts 16 × DRAWING, about 1.33 s.
     */
    private static final int[] FINALE_BURST = {23, 21, 26, 24, 25, 22, 23, 1, 21, 26, 24, 6, 25, 22, 21, 26};

    /**
     * Captured once, so every CutsceneDirector lookup in this class uses the same subject instance
     * that subject() returns.
     */
    private final Subject subject = super.subject();
    /**
     * True only when the local player's id equals the payload's caster id; start uses it to pick
     * the cutscene or the cast title.
     */
    public final boolean mine;
    private final List<SoundInstance> filmSounds = new ArrayList<>();

    /**
     * Rotation derived from the origin-to-target direction in x/z; it orients the nodes and is
     * handed to the space pass.
     */
    private final double turn;
    /**
     * Nodes start at the target's height and are moved onto the ground by onTick until each star
     * lands.
     */
    private final Vec3[] nodes = new Vec3[7];
    private final boolean[] grounded = new boolean[7];
    /**
     * Latches true the first tick the cutscene weight exceeds one half, and never resets.
     */
    private boolean filmed;

    SevenStarsFx(SpellFxPayload payload) {
        super(payload);
        Minecraft minecraft = Minecraft.getInstance();
        this.mine = minecraft.player != null && minecraft.player.getId() == payload.casterId();
        // Dipper.node gives each star's x/z offset for this turn; y is fixed up later against the
        // terrain.
        this.turn = Dipper.turn(origin.x, origin.z, target.x, target.z);
        for (int i = 0; i < 7; i++) {
            double[] n = Dipper.node(i, turn);
            nodes[i] = new Vec3(target.x + n[0], target.y, target.z + n[1]);
        }
    }

    /**
     * The effect is registered before the cutscene starts, which hands it the effect. When mine is
     * true but cutscenes are not automatic, neither the cutscene nor a title is shown.
     */
    public static void start(StarSkill skill, SpellFxPayload payload) {
        SevenStarsFx fx = new SevenStarsFx(payload);
        FxManager.add(fx);
        if (fx.mine && CutsceneDirector.automatic()) {
            CutsceneDirector.play(SevenStarsCutscenes.sevenStars(fx.subject(), fx));
        } else if (!fx.mine) {
            CastTitles.show(skill, false, fx.focus());
        }
    }

    @Override
    protected int duration() {
        // 1340 ticks, or 67 s; worldPass also stops drawing after this tick.
        return 1340;
    }

    @Override
    public Subject subject() {
        return subject;
    }

    @Override
    public double range() {
        return 2400;
    }

    boolean inFilm() {
        // Half weight is the threshold, so sounds switch to cutscene mode only once the blend is
        // mostly in.
        return CutsceneDirector.weight(subject) > 0.5f;
    }

    float filmTime(float partial) {
        // Callers treat a NaN result as having no cutscene time.
        return CutsceneDirector.time(subject, partial);
    }

    /** Film sounds play unattenuated and are tracked so they can be stopped; world sounds fall off with distance. */
    private SoundInstance sound(SoundEvent event, Vec3 at, float volume, float pitch, boolean film) {
        SoundInstance instance;
        if (film) {
            // Cutscene volume is capped at 1, while world volume is multiplied by 16 with linear
            // falloff from the position; for example, a landing at 4f plays at 64.
            instance = new SimpleSoundInstance(event.location(), SoundSource.PLAYERS, Math.min(1f, volume), pitch,
                    SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true);
            filmSounds.add(instance);
        } else {
            instance = new SimpleSoundInstance(event.location(), SoundSource.PLAYERS, volume * 16f, pitch,
                    SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.LINEAR, at.x, at.y, at.z,
                    false);
        }
        Minecraft.getInstance().getSoundManager().play(instance);
        return instance;
    }

    private void stopFilmSounds() {
        for (SoundInstance instance : filmSounds) {
            Minecraft.getInstance().getSoundManager().stop(instance);
        }
        // Clearing the list means a later call stops only sounds added since.
        filmSounds.clear();
    }

    @Override
    protected void onRemoved() {
        stopFilmSounds();
    }

    /** Ground height at x/z, falling back to the target's height where the column is empty. */
    private Vec3 ground(ClientLevel level, double x, double z) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(x), Mth.floor(z));
        return new Vec3(x, y <= level.getMinY() ? target.y : y, z);
    }

    @Override
    protected void onTick(Minecraft minecraft, ClientLevel level, int t) {
        // film is read once per tick, so every sound in this tick uses one mode.
        boolean film = inFilm();
        filmed |= film;
        // Leaving the cutscene early cuts its soundtrack.
        if (filmed && !film && !filmSounds.isEmpty() && t < 272) {
            stopFilmSounds();
        }
        // Nodes follow the terrain until their star lands.
        for (int i = 0; i < 7; i++) {
            // Ground heights at or just one above the world floor are ignored, so the node keeps
            // its previous position.
            if (!grounded[i] && t <= SevenStars.landTick(i)) {
                Vec3 g = ground(level, nodes[i].x, nodes[i].z);
                if (g.y > level.getMinY() + 1) {
                    nodes[i] = g;
                }
            }
            // Once landed, a node is frozen; the landing burst, embers, crater pass and HUD all
            // use that final position.
            if (t == SevenStars.landTick(i)) {
                grounded[i] = true;
            }
        }
        Vec3 caster = casterPos(level);
        // Area sounds play at the node nearest the camera. near limits the finale sound's
        // unattenuated mode to viewers within 5600 blocks of it.
        Vec3 ear = nearestNode(FxManager.camera());
        boolean near = FxManager.camera().distanceTo(ear) < 5600;
        if (t == 0) {
            if (mine) {
                // Only the caster requests the space-view textures, at tick zero, ahead of the
                // cutscene's space pass.
                StarPath.SAMPLERS.values().forEach(FxTextures::request);
            }
            sound(ModSounds.STAR_ARM, caster, 0.8f, 1, film);
        }
        if (t == PRESS) {
            sound(ModSounds.STAR_PRESS, caster, 0.9f, 1, film);
        }
        if (t == MARK) {
            sound(ModSounds.STARS_MARK, film ? target : ear, 1, 1, film);
            for (Vec3 n : nodes) {
                for (int k = 0; k < 20; k++) {
                    // 20 dust particles per node, every third one in the hotter violet.
                    particle(level, dust(k % 3 == 0 ? VIOLET_HOT : VIOLET, 1f), n.add(gauss(1), 0.3, gauss(1)),
                            0, 0.1 + random.nextDouble() * 0.4, 0);
                }
            }
        }
        // Tick 24 is also where star 0's lock envelope starts (see lock).
        if (t == 24) {
            sound(ModSounds.STARS_LOCK, film ? target : ear, 1, 1, film);
        }
        // Outside the cutscene only; the cutscene instead schedules its own soundtrack cues below.
        if (t == COUNTDOWN && !film) {
            sound(ModSounds.STARS_COUNTDOWN, ear, 1, 1, false);
        }
        if (film) {
            if (t == 56) {
                sound(ModSounds.STARS_ASCENT, target, 1, 1, true);
            }
            if (t == 130) {
                sound(ModSounds.STARS_ARRAY, target, 1, 1, true);
            }
            if (t == 208) {
                sound(ModSounds.STARS_FIRE, target, 1, 1, true);
            }
            if (t == 236) {
                sound(ModSounds.STARS_RETURN, target, 1, 1, true);
            }
        }
        for (int i = 0; i < 7; i++) {
            int land = SevenStars.landTick(i);
            // Pitch drops by 0.05 per star, from 1.15 for star 0 to 0.85 for star 6.
            float pitch = 1.15f - i * 0.05f;
            // The fall sound leads the landing by 18 ticks, two ticks before the FALL envelope
            // starts.
            if (t == land - 18) {
                sound(ModSounds.STARS_FALL, film ? target : nodes[i], film ? 0.6f : 2.4f, pitch, film);
            }
            if (t == land) {
                sound(ModSounds.STARS_LAND, film ? target : nodes[i], film ? 1f : 4f, pitch, film);
                FxManager.shake(nodes[i], 1.1f, 3600);
                landing(level, i);
            }
            // Embers run on ticks land+1 through land+39, with since running 1 to 39.
            if (t > land && t < land + 40) {
                embers(level, i, t - land);
            }
        }
        if (t == FINALE - 42) {
            sound(ModSounds.STARS_LINK, film ? target : ear, 1, 1, film);
        }
        // Ticks 398 to 439, the same span over which linkSparks advances.
        if (t >= FINALE - 42 && t < FINALE) {
            linkSparks(level, t);
        }
        if (t == FINALE - FINALE_LEAD) {
            // Within 5600 blocks the finale is treated as a cutscene sound (unattenuated and
            // tracked) even outside the cutscene. Its tick, 434, is where silencing starts.
            sound(ModSounds.STARS_FINALE, film ? target : ear, 1, 1, film || near);
        }
        if (t == FINALE) {
            FxManager.shake(target, 1.8f, 6400);
            for (int i = 0; i < 7; i++) {
                // 120 particles per node, 840 in all, thrown outward at 1.4 and upward at 1 to 6.
                for (int k = 0; k < 120; k++) {
                    double a = random.nextDouble() * Math.PI * 2;
                    double up = 1 + random.nextDouble() * 5;
                    particle(level, dust(k % 2 == 0 ? VIOLET_HOT : VIOLET, 2f + random.nextFloat() * 2f),
                            nodes[i].add(gauss(8), random.nextDouble() * 10 * K, gauss(8)), Math.cos(a) * 1.4,
                            up, Math.sin(a) * 1.4);
                }
            }
        }
        if (t == HUM) {
            sound(ModSounds.STARS_HUM, film ? target : ear, 0.9f, 1, film);
        }
        // Starlight keeps rising from the craters after the finale.
        if (t > FINALE && t < 1240 && t % 3 == 0) {
            for (int i = 0; i < 7; i++) {
                Vec3 core = nodes[i].add(0, -Dipper.craterDepth(i) + 16, 0);
                particle(level, dust(random.nextBoolean() ? VIOLET : VIOLET_HOT, 0.7f),
                        core.add(gauss(12), random.nextDouble() * 12 * K, gauss(12)), gauss(0.03),
                        0.06 + random.nextDouble() * 0.1, gauss(0.03));
            }
        }
    }

    /** Debris of the ground's blocks and coloured dust thrown out of star i's crater. */
    private void landing(ClientLevel level, int i) {
        Vec3 n = nodes[i];
        double r = Dipper.craterRadius(i);
        for (int k = 0; k < 360; k++) {
            double a = random.nextDouble() * Math.PI * 2;
            double up = 0.8 + random.nextDouble() * 3.5;
            double out = 0.4 + random.nextDouble() * 2.2;
            Vec3 from = n.add(Math.cos(a) * r * 0.4 * random.nextDouble(), 1 + random.nextDouble() * 4,
                    Math.sin(a) * r * 0.4 * random.nextDouble());
            BlockState state = level.getBlockState(BlockPos.containing(from.x + Math.cos(a) * r, n.y - 1,
                    from.z + Math.sin(a) * r));
            if (k % 3 == 0 && !state.isAir()) {
                particle(level, new BlockParticleOption(ParticleTypes.BLOCK, state), from, Math.cos(a) * out, up,
                        Math.sin(a) * out);
            } else {
                int c = k % 4 == 0 ? 0xFFFFFF : k % 4 == 1 ? VIOLET_HOT : k % 4 == 2 ? VIOLET : 0x6A5A8A;
                particle(level, dust(c, 1.6f + random.nextFloat() * 2.4f), from, Math.cos(a) * out * 0.7, up * 0.8,
                        Math.sin(a) * out * 0.7);
            }
        }
    }

    /** A thinning ring of embers spreading outward from the crater rim after a landing. */
    private void embers(ClientLevel level, int i, int since) {
        float fade = 1 - since / 40f;
        Vec3 n = nodes[i];
        double r = Dipper.craterRadius(i);
        for (int k = 0; k < (int) (24 * fade); k++) {
            double a = random.nextDouble() * Math.PI * 2;
            double rr = r * (0.9 + random.nextDouble() * 0.4) + since * 3.0 * K;
            Vec3 at = ground(level, n.x + Math.cos(a) * rr, n.z + Math.sin(a) * rr);
            particle(level, dust(random.nextBoolean() ? 0xA898C8 : 0x5A5070, 2.4f), at.add(0, 0.5, 0),
                    Math.cos(a) * 0.6, 0.1 + random.nextDouble() * 0.25, Math.sin(a) * 0.6);
        }
    }

    /** Sparks running along each link in turn, a quarter second apart. */
    private void linkSparks(ClientLevel level, int t) {
        // s is seconds since the link began. Link k is active while ks is between 0 and 0.5. Its
        // head reaches the far node at ks 0.4 and holds there for 0.1 s; for example, link 2 runs
        // on ticks 408 to 418.
        float s = (t - (FINALE - 42)) / 20f;
        for (int k = 0; k < Dipper.LINKS.length; k++) {
            float ks = s - k * 0.25f;
            if (ks < 0 || ks > 0.5f) continue;
            Vec3 a = nodes[Dipper.LINKS[k][0]];
            Vec3 b = nodes[Dipper.LINKS[k][1]];
            Vec3 head = a.lerp(b, Math.min(ks / 0.4f, 1f));
            Vec3 at = ground(level, head.x, head.z);
            for (int j = 0; j < 24; j++) {
                particle(level, dust(j % 2 == 0 ? 0xFFFFFF : VIOLET_HOT, 1 + random.nextFloat()),
                        at.add(gauss(8), 0.5, gauss(8)), gauss(0.4), 0.3 + random.nextDouble() * 1.2,
                        gauss(0.4));
            }
        }
    }

    @Override
    public void passes(Frame frame, List<PostPass> out) {
        float t = ticks(frame);
        float ct = filmTime(frame.partial());
        float weight = CutsceneDirector.weight(subject);
        boolean film = !Float.isNaN(ct) && weight > 0.001f;
        // How much of the frame the cutscene's space view covers.
        float cover = film ? SevenStarsPath.cover(ct) * weight : 0;
        if (cover < 0.999f) {
            worldPass(frame, out, t);
        }
        if (cover > 0.001f) {
            // Copied into locals so the deferred lambda captures this frame's values.
            float seed = seedF;
            double tn = turn;
            out.add(new PostPass("stars_space", u -> {
                StarPath.SAMPLERS.forEach(u::texture);
                SevenStarsPath.spaceUniforms(ct, cover, seed, tn, sink(u));
            }));
        }
    }

    /** Passes each named value to the uniform setter matching its length. */
    private static BiConsumer<String, float[]> sink(Uniforms u) {
        return (name, v) -> {
            switch (v.length) {
                case 1 -> u.f1(name, v[0]);
                case 2 -> u.f2(name, v[0], v[1]);
                case 3 -> u.f3(name, v[0], v[1], v[2]);
                case 4 -> u.f4(name, v[0], v[1], v[2], v[3]);
                default -> u.vec4s(name, v);
            }
        };
    }

    /** Star i's fall progress, 0 to 1 over the last FALL ticks before it lands; 0 once landed. */
    static float fall(float t, int i) {
        int land = SevenStars.landTick(i);
        return t >= land ? 0 : Mth.clamp((t - (land - FALL)) / FALL, 0, 1);
    }

    /** Star i's lock-on progress 0..1 over four ticks, starting at tick 24 + 4i. */
    static float lock(float t, int i) {
        // Star 6 starts locking at tick 48 and is fully locked at tick 52.
        return smooth((t - (24 + i * 4)) / 4f);
    }

    private void worldPass(Frame frame, List<PostPass> out, float t) {
        if (t < 8 || t > 1340) return;
        // Per star: camera-relative node and seconds since landing, then crater radius,
        // crater depth and the fall/lock envelopes.
        float[] pts = new float[64];
        for (int i = 0; i < 7; i++) {
            Vec3 rel = frame.rel(nodes[i]);
            int land = SevenStars.landTick(i);
            pts[i * 4] = (float) rel.x;
            pts[i * 4 + 1] = (float) rel.y;
            pts[i * 4 + 2] = (float) rel.z;
            pts[i * 4 + 3] = t >= land ? (t - land) / 20f : -1; // negative = not yet landed
            pts[(7 + i) * 4] = (float) Dipper.craterRadius(i);
            pts[(7 + i) * 4 + 1] = (float) Dipper.craterDepth(i);
            pts[(7 + i) * 4 + 2] = fall(t, i);
            // Lock brackets are dropped after tick 1040.
            pts[(7 + i) * 4 + 3] = lock(t, i) * (t > 1040 ? 0 : 1);
        }
        // Envelopes for the mark, the night, the link and the finale.
        float mark = window(t, MARK, MARK + 1.5f, FINALE - 180, FINALE - 150);
        float night = window(t, MARK + 9, MARK + 29, FINALE + 300, FINALE + 500);
        // Like landing times, -1 marks that the link or the finale has not started yet.
        float linkS = t >= FINALE - 42 ? (t - (FINALE - 42)) / 20f : -1;
        float finale = t >= FINALE ? (t - FINALE) / 20f : -1;
        // The brackets ease in over 14 ticks after the mark.
        float brackets = smooth((t - MARK) / 14f);
        // The core glow rises after the finale.
        float cores = t < FINALE ? 0 : window(t, FINALE + 20, FINALE + 60, FINALE + 300, FINALE + 500);
        Vec3 targetRel = frame.rel(target());
        float seconds = t / 20f;
        float seed = seedF;
        out.add(new PostPass("stars_world", u -> {
            u.vec4s("Pts", pts);
            u.v3("Target", targetRel);
            u.f4("P0", seconds, seed, mark, night);
            u.f4("P1", linkS, finale, 3600f, 0);
            u.f4("P2", brackets, (float) pulsePhase(t), (float) targetRel.y, 4f);
            u.f4("P3", 0, 0, cores, 0);
        }));
    }

    /**
     * Phase of the countdown pulse: holds at 0 before the countdown, speeds up toward
     * the landing and stays there afterwards.
     */
    static double pulsePhase(double t) {
        if (t < COUNTDOWN) return 0;
        double span = (LAND - COUNTDOWN) / 20d;
        double s = Math.min(t - COUNTDOWN, LAND - COUNTDOWN) / 20d;
        double k = s / span;
        return 0.6 * s + 3.4 * span * k * k * k / 3;
    }

    /**
     * Smoothstep of x clamped to 0..1; for example, 0.25 maps to 0.15625 and 0.5 to 0.5.
     */
    static float smooth(float x) {
        x = Mth.clamp(x, 0, 1);
        return x * x * (3 - 2 * x);
    }

    @Override
    public void screen(Frame frame, ScreenFx screen) {
        float t = ticks(frame);
        float ct = filmTime(frame.partial());
        float weight = CutsceneDirector.weight(subject);
        boolean film = !Float.isNaN(ct) && weight > 0.001f;
        if (film) {
            filmScreen(screen, ct, weight);
        }
        if (film && SevenStarsPath.cover(ct) > 0.5f) return;
        Vec3 cam = frame.camera();
        float night = window(t, MARK + 15, MARK + 35, FINALE + 200, FINALE + 400);
        screen.addVignette(0x0A0620, night * 0.30f);
        for (int i = 0; i < 7; i++) {
            // Away from the cutscene, effects fade with distance to each node, down to a fifth.
            float near = film ? 1 : (float) Mth.clamp(1 - cam.distanceTo(nodes[i]) / 4800, 0.2, 1);
            float f = fall(t, i);
            if (f > 0) {
                // Squared and cubed, so aberration and zoom blur build mostly in the last ticks of
                // the fall.
                screen.aberration = Math.max(screen.aberration, f * f * 0.5f * near);
                screen.zoomBlur = Math.max(screen.zoomBlur, f * f * f * 0.35f * near);
            }
            float s = (t - SevenStars.landTick(i)) / 20f;
            if (s >= 0 && s < 2.5f) {
                float hit = (float) Math.exp(-s * 5);
                // A white flash during the first 0.05 s, then six drawings spanning 0.5 s.
                if (s < 0.05f) screen.addFlash(0xFFFFFF, 4.5f * near);
                // Each landing plays the drawn impact sequence, its order rotated per star,
                // stepped at 12 fps.
                else if (s - 0.05f < LANDING.length * DRAWING) {
                    int[] order = new int[LANDING.length];
                    // Rotating by the star's index makes, for example, star 2 play 26, 24, 22, 25,
                    // 23, 21.
                    for (int j = 0; j < order.length; j++) order[j] = LANDING[(j + i) % LANDING.length];
                    impactSequence(screen, s - 0.05f, nodes[i].add(0, 8, 0),
                            near, DRAWING, order);
                    int drawing = (int) ((s - 0.05f) / DRAWING);
                    // Of all the requests, the lowest nonzero frame rate wins.
                    screen.stepFps = screen.stepFps > 0 ? Math.min(screen.stepFps, 12) : 12;
                    screen.zoomBlur = Math.max(screen.zoomBlur,
                            (drawing % 2 == 0 ? 0.9f : 0.25f) * near);
                }
                screen.addFlash(0xD8C8FF, hit * 1.0f * near);
                screen.shake = Math.max(screen.shake, window(s, 0, 0.02f, 0.5f, 2.0f) * 1.1f * near);
                screen.aberration = Math.max(screen.aberration,
                        window(s, 0, 0.02f, 0.4f, 1.5f) * 1.1f * near);
                screen.bloom = Math.max(screen.bloom, 1.1f * window(s, 0, 0.1f, 1, 2.5f));
            }
        }
        // The link shakes and blooms; the world holds its breath just before the finale.
        float link = window(t, FINALE - 42, FINALE - 38, FINALE - 4, FINALE);
        screen.shake = Math.max(screen.shake, link * 0.25f);
        screen.bloom = Math.max(screen.bloom, link * 0.55f);
        float breath = window(t, FINALE - 8, FINALE - 5, FINALE - 1, FINALE);
        stoppedWorld(screen, breath * 0.6f, 0);
        float fs = (t - FINALE) / 20f;
        // The finale's effects run for 8 s, with its drawn sequence starting after a 0.06 s white
        // flash.
        if (fs >= 0 && fs < 8) {
            float hit = (float) Math.exp(-fs * 2.5);
            if (fs < 0.06f) screen.addFlash(0xFFFFFF, 6f);
            // The finale plays the longer drawn burst sequence.
            else if (fs - 0.06f < FINALE_BURST.length * DRAWING) {
                impactSequence(screen, fs - 0.06f, target().add(0, 20, 0),
                        1f, DRAWING, FINALE_BURST);
                int drawing = (int) ((fs - 0.06f) / DRAWING);
                screen.stepFps = screen.stepFps > 0 ? Math.min(screen.stepFps, 12) : 12;
                screen.zoomBlur = Math.max(screen.zoomBlur, drawing % 2 == 0 ? 1f : 0.3f);
                screen.aberration = Math.max(screen.aberration, drawing % 2 == 0 ? 0.4f : 1.6f);
            }
            screen.addFlash(0xC8B8FF, hit * 1.4f);
            screen.shake = Math.max(screen.shake, window(fs, 0, 0.02f, 1, 4) * 1.8f);
            screen.bloom = Math.max(screen.bloom, 1.5f * window(fs, 0, 0.1f, 3, 8));
            screen.bloomRadius = Math.max(screen.bloomRadius, 1 + 1.2f * window(fs, 0, 0.1f, 2, 6));
            screen.grain = Math.max(screen.grain, 0.2f * window(fs, 0.5f, 1, 3, 6));
        }
    }

    /** Screen effects keyed to the cutscene's own timeline. */
    private void filmScreen(ScreenFx screen, float ct, float weight) {
        // Uses cutscene time, with cue points at 96, 130, 150 + 6i, 208 + 4i, 236 and 272. The
        // 130, 208 and 236 values match the cutscene sound ticks in onTick.
        float cover = SevenStarsPath.cover(ct) * weight;
        screen.synthetic = Math.max(screen.synthetic, cover);
        if (cover > 0.001f) {
            screen.bloom = Math.max(screen.bloom, 0.6f);
        }
        for (float jump : new float[]{96, 130}) {
            float k = window(ct, jump - 1, jump, jump + 1, jump + 5);
            screen.aberration = Math.max(screen.aberration, k * 0.9f);
            screen.addFlash(0xD8CCFF, k * 0.25f);
        }
        for (int i = 0; i < 7; i++) {
            float at = 150 + i * 6f;
            float k = window(ct, at, at + 0.5f, at + 1, at + 4);
            screen.shake = Math.max(screen.shake, k * 0.35f);
            screen.aberration = Math.max(screen.aberration, k * 0.6f);
            float f = 208 + i * 4f;
            float kf = window(ct, f, f + 0.3f, f + 0.6f, f + 3);
            // Flash strength rises from 0.6 for the first hit to 1.8 for the seventh.
            screen.addFlash(0xF0EAFF, kf * (0.6f + 0.2f * i));
            screen.shake = Math.max(screen.shake, kf * (0.4f + 0.1f * i));
            screen.zoomBlur = Math.max(screen.zoomBlur, kf * 0.5f);
        }
        float ride = window(ct, 236, 238, 270, 272);
        screen.zoomBlur = Math.max(screen.zoomBlur, ride * 0.4f);
        float back = window(ct, 272, 272.2f, 272.6f, 275);
        screen.addFlash(0xFFFFFF, back * 1.2f);
    }

    /** True for the ticks just before the finale, when the camera is near a node. */
    @Override
    boolean silencing(Vec3 camera) {
        // Uses the whole-tick age, making ticks 434 to 439 silent: the same span from the finale
        // sound's start to the finale.
        int t = age;
        return t >= FINALE - FINALE_LEAD && t < FINALE && camera.distanceTo(nearestNode(camera)) < 5600;
    }

    /** Raises the caster's right arm through the cast and lowers it after the finale. */
    @Override
    CasterPose casterPose(float partial) {
        // The keys are tick and arm-angle pairs, eased with smooth. For example, at t 12 the angle
        // is lerp(0.394, -1.4, -2.7), about -1.91. Outside the keyed range it stays at the last
        // key value, -0.35.
        float t = age + partial;
        float[][] keys = {
                {0, -0.35f}, {4, -1.4f}, {9, -1.4f}, {16, -2.7f},
                {60, -2.7f}, {80, -1.3f}, {500, -1.3f}, {530, -0.35f},
        };
        float x = keys[keys.length - 1][1];
        for (int i = 0; i < keys.length - 1; i++) {
            if (t >= keys[i][0] && t < keys[i + 1][0]) {
                x = Mth.lerp(smooth((t - keys[i][0]) / (keys[i + 1][0] - keys[i][0])),
                        keys[i][1], keys[i + 1][1]);
                break;
            }
        }
        // The pose's weight fades in over the first ticks and fades out around ticks 526 to 534.
        return CasterPose.right(x, -0.12f, 0).withWeight(window(t, 0, 3, FINALE + 86, FINALE + 94));
    }

    public Vec3 target() {
        return target;
    }

    public double turn() {
        return turn;
    }

    /**
     * Returns the live position, which keeps changing until that star lands.
     */
    public Vec3 node(int i) {
        return nodes[i];
    }

    Vec3 nearestNode(Vec3 from) {
        Vec3 best = nodes[0];
        for (Vec3 n : nodes) {
            // The strict comparison keeps the earlier node on ties.
            if (n.distanceToSqr(from) < best.distanceToSqr(from)) best = n;
        }
        return best;
    }

    @Override
    public void hud(GuiGraphicsExtractor graphics, Frame frame) {
        float t = ticks(frame);
        Minecraft minecraft = frame.minecraft();
        // Shown only from the mark until 40 ticks after the finale, and only within 1200 blocks of
        // the nearest node.
        if (minecraft.player == null || t < MARK || t >= FINALE + 40) return;
        Vec3 me = minecraft.player.position();
        if (me.distanceTo(nearestNode(me)) > 1200) return;

        Font font = minecraft.font;
        int w = Overlay.width(graphics);
        if (t < LAND) {
            // Before landing: a banner blinking with the countdown pulse, and the time left.
            float blink = (float) pulsePhase(t) % 1;
            // Alpha runs from 255 at the start of each pulse cycle down toward 140 at its end.
            int a = (int) (255 * (0.55f + 0.45f * (1 - blink)));
            StarHud.bracketed(graphics, font, "STELLAR STRIKE INBOUND \u00b7 7 NODES",
                    w / 2, 26, (a << 24) | VIOLET, 1.5f);
            StarHud.centered(graphics, font,
                    String.format(Locale.ROOT, "T-%05.2f", (LAND - t) / 20f),
                    w / 2, 44, 0xFFFFFFFF, 1.25f);
        } else {
            int landed = 0;
            for (int i = 0; i < 7; i++) landed += t >= SevenStars.landTick(i) ? 1 : 0;
            String title = landed < 7
                    ? String.format(Locale.ROOT, "STAR %d / 7 \u00b7 %s", landed, Dipper.NAMES[Math.max(landed - 1, 0)])
                    : t < FINALE ? "LINKING" : "CONSTELLATION BURNED";
            StarHud.bracketed(graphics, font, title, w / 2, 26, 0xFFB8A8FF, 1.5f);
        }
    }

    public void filmHud(GuiGraphicsExtractor graphics, Frame frame) {
        float ct = filmTime(frame.partial());
        // Draws nothing when there is no cutscene time.
        if (Float.isNaN(ct)) return;
        SevenStarsHud.render(graphics, frame, this, ct, CutsceneDirector.weight(subject));
    }
}
