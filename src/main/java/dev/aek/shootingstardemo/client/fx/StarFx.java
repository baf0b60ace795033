/*
 * Client-side visuals and sound for the shooting-star strike, driven by the tick age of the effect
 * and, for the caster, by the time of a cutscene run by CutsceneDirector. onTick plays sounds,
 * particles and shakes at fixed ticks of the timeline. passes and screen read the cutscene time
 * and weight each frame to choose between the world-space beam pass and the full-screen
 * "gun"/"space" passes, and to layer screen effects. Sounds started while the cutscene is active
 * are tracked in filmSounds so they can be stopped once the film ends early, at impact, or when
 * the effect is removed.
 */
package dev.aek.shootingstardemo.client.fx;

import dev.aek.shootingstardemo.client.cinematic.CutsceneDirector;
import dev.aek.shootingstardemo.client.cinematic.StarCutscenes;
import dev.aek.shootingstardemo.client.cinematic.Subject;
import dev.aek.shootingstardemo.client.render.FxTextures;
import dev.aek.shootingstardemo.client.render.PostPass;
import dev.aek.shootingstardemo.client.render.ScreenFx;
import dev.aek.shootingstardemo.client.render.Uniforms;
import dev.aek.shootingstardemo.net.SpellFxPayload;
import dev.aek.shootingstardemo.registry.ModSounds;
import dev.aek.shootingstardemo.star.ShootingStar;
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

public final class StarFx extends SpellFx {

    /**
     * Timeline ticks measured from the start of the effect; every phase check below compares the
     * tick against these, so changing one shifts sounds, particles, shaders and HUD together.
     */
    static final int ARMED = 5, PRESS = 7, MARK = 9;
    static final int FIRE = 314;
    static final int IMPACT = 352;
    static final int COLLAPSE = 462;
    static final int GONE = 486;
    /**
     * Horizontal radius of the strike ring in blocks, used for particle placement, the HUD zone
     * test and the clamp in edgeToward.
     */
    static final float R = 200f;
    /**
     * Equals PRESS + 22, the tick the countdown sound plays outside the film and the tick
     * pulsePhase starts from.
     */
    static final int COUNTDOWN = 29;

    private static final int RED = 0xFF3348;
    private static final String[] GUN_TEXTURES = {"MilkyTop"};

    static final int HUSH_END = COLLAPSE;

    private final Subject subject;
    /**
     * True only on the client whose player cast the strike; only that client may get the cutscene
     * and the film sounds.
     */
    public final boolean mine;
    /**
     * Non-attenuated film sounds still playing; cleared by stopFilmSounds.
     */
    private final List<SoundInstance> filmSounds = new ArrayList<>();
    /**
     * Latches true once the cutscene weight has passed 0.5, so onTick can tell a film that ended
     * from one that never ran.
     */
    private boolean filmed;

    StarFx(SpellFxPayload p) {
        super(p);
        this.subject = super.subject();
        Minecraft mc = Minecraft.getInstance();
        this.mine = mc.player != null && mc.player.getId() == p.casterId();
    }

    /**
     * Registers the effect first so it ticks even when no cutscene plays. The caster gets the
     * cutscene only when the director is automatic. Other players get a cast title, and a caster
     * with a manual director gets neither.
     */
    public static void start(StarSkill skill, SpellFxPayload p) {
        StarFx fx = new StarFx(p);
        FxManager.add(fx);
        if (fx.mine && CutsceneDirector.automatic()) {
            CutsceneDirector.play(StarCutscenes.theShootingStar(fx.subject(), fx));
        } else if (!fx.mine) {
            CastTitles.show(skill, false, fx.focus());
        }
    }

    /**
     * Runs 900 ticks past GONE, the same bound worldPass stops at.
     */
    @Override protected int duration() { return GONE + 900; }
    @Override public Subject subject() { return subject; }

    /**
     * Projects a point onto the strike ring, used as the place ring-wide sounds and shakes come
     * from. With from 300 blocks east and 100 up, the result is 200 east of target and 80 up.
     * Inside the ring (dist below R) the horizontal position is kept unchanged. The height is
     * clamped to 0..80 above target.
     */
    Vec3 edgeToward(Vec3 from) {
        Vec3 d = new Vec3(from.x - target.x, 0, from.z - target.z);
        double dist = d.length();
        // Avoids dividing by a zero length when from sits right over the target.
        if (dist < 0.001) return target;
        return target.add(d.scale(Math.min(dist, R) / dist))
                .add(0, Math.min(Math.max(from.y - target.y, 0), 80), 0);
    }

    boolean inFilm() { return CutsceneDirector.weight(subject) > 0.5f; }

    float filmTime(float partial) { return CutsceneDirector.time(subject, partial); }

    /**
     * Film sounds play relative to the listener with no attenuation and volume capped at 1, and
     * are tracked for stopping. World sounds are positional with volume times 16, which lets the
     * linear attenuation carry them much farther than a volume of 1.
     */
    private SoundInstance sound(SoundEvent s, Vec3 at, float vol, boolean film) {
        SoundInstance si;
        if (film) {
            si = new SimpleSoundInstance(s.location(), SoundSource.PLAYERS,
                    Math.min(1f, vol), 1f, SoundInstance.createUnseededRandom(), false, 0,
                    SoundInstance.Attenuation.NONE, 0, 0, 0, true);
            filmSounds.add(si);
        } else {
            si = new SimpleSoundInstance(s.location(), SoundSource.PLAYERS,
                    vol * 16f, 1f, SoundInstance.createUnseededRandom(), false, 0,
                    SoundInstance.Attenuation.LINEAR, at.x, at.y, at.z, false);
        }
        Minecraft.getInstance().getSoundManager().play(si);
        return si;
    }

    private void stopFilmSounds() {
        for (SoundInstance si : filmSounds) Minecraft.getInstance().getSoundManager().stop(si);
        filmSounds.clear();
    }

    @Override protected void onRemoved() { stopFilmSounds(); }

    /**
     * Surface height at x,z. A column reporting the world floor or below, as an unloaded one can,
     * falls back to the target's height so particles do not spawn in the void.
     */
    private Vec3 ground(ClientLevel level, double x, double z) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.floor(x), Mth.floor(z));
        return new Vec3(x, y <= level.getMinY() ? target.y : y, z);
    }

    @Override protected void onTick(Minecraft mc, ClientLevel level, int t) {
        boolean film = inFilm();
        filmed |= film;
        // A film that ends before impact must not leave its non-positional sounds playing over the
        // world view.
        if (filmed && !film && !filmSounds.isEmpty() && t < IMPACT) stopFilmSounds();
        Vec3 c = casterPos(level);
        Vec3 ear = edgeToward(FxManager.camera());

        if (t == 0) {
            // Textures for the film passes are only requested on the caster's client, the only one
            // that can play the cutscene.
            if (mine) StarPath.SAMPLERS.values().forEach(FxTextures::request);
            sound(ModSounds.STAR_ARM, c, 0.8f, film);
        }
        if (t == PRESS) sound(ModSounds.STAR_PRESS, c, 0.9f, film);

        if (t == MARK) {
            sound(ModSounds.STAR_LOCK, film ? target : ear, 1f, film);
            for (int i = 0; i < 40; i++) {
                particle(level, dust(i % 3 == 0 ? 0xFFD0D6 : RED, 1f),
                        target.add(0, 0.2, 0), gauss(0.25),
                        0.1 + random.nextDouble() * 0.4, gauss(0.25));
            }
        }
        // Skipped during the film, whose own soundtrack replaces the countdown.
        if (t == PRESS + 22 && !film) sound(ModSounds.STAR_COUNTDOWN, ear, 1f, false);

        // Film-only cues at fixed ticks; 44 and 238 have no named constants.
        if (film) {
            if (t == 44) sound(ModSounds.STAR_ASCENT, target, 1f, true);
            if (t == 238) sound(ModSounds.STAR_GUN, target, 1f, true);
            if (t == FIRE) sound(ModSounds.STAR_FIRE, target, 1f, true);
        }

        if (t >= MARK && t < IMPACT) {
            for (int i = 0; i < 3; i++) {
                particle(level, dust(i == 0 ? 0xFFE0E4 : RED,
                                0.6f + random.nextFloat() * 0.5f),
                        target.add(gauss(0.2), 0.1, gauss(0.2)),
                        gauss(0.08), 0.05 + random.nextDouble() * 0.2, gauss(0.08));
            }
            if (t > FIRE - 2) {
                // Ramps from 0.025 at t = 313 to 0.975 at t = 351. With 30·k², the particle count
                // grows from 0 to 28 per tick.
                float k = (t - IMPACT + 40) / 40f;
                for (int i = 0; i < (int) (30 * k * k); i++) {
                    double a = random.nextDouble() * Math.PI * 2;
                    // The square root of a uniform value spreads points evenly over the disc area
                    // instead of bunching them at the centre.
                    double r = Math.sqrt(random.nextDouble()) * R;
                    Vec3 p = ground(level, target.x + Math.cos(a) * r, target.z + Math.sin(a) * r);
                    particle(level, dust(RED, 1.2f), p.add(0, 0.5, 0), 0,
                            0.3 + random.nextDouble() * 0.6, 0);
                }
                if (t % 4 == 0) FxManager.shake(ear, 0.05f + 0.15f * k * k, 400);
            }
        }

        if (t == IMPACT) {
            // Film sounds end at impact whether or not the film is still running.
            stopFilmSounds();

            // Positional even during the film. In the film it sits on the target, otherwise on the
            // ring point nearest the camera.
            sound(ModSounds.STAR_IMPACT, film ? target : ear, 1f, false);
            sound(ModSounds.STAR_BEAM, ear, 0.9f, film);
            FxManager.shake(ear, 1f, 700);
        }

        if (t >= IMPACT && t < GONE) beamTick(level, t);

        if (t == COLLAPSE) sound(ModSounds.STAR_COLLAPSE, ear, 1f, false);
        if (t == GONE + 4) sound(ModSounds.STAR_AFTER, ear, 0.8f, false);

        if (t >= GONE && t < GONE + 800) {
            float fade = 1f - (t - GONE) / 800f;
            // Fade goes from 1 to 0 over 800 ticks, so the count drops from 25 to 1 per tick; the
            // + 1 keeps at least one particle.
            for (int i = 0; i < (int) (24 * fade) + 1; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                // Spawns just outside the ring, then the offset below pulls each point 2 blocks
                // inward and up to 20 blocks down.
                Vec3 p = ground(level, target.x + Math.cos(a) * (R + 1.5), target.z + Math.sin(a) * (R + 1.5));
                boolean ember = random.nextFloat() < 0.4f;
                particle(level, dust(ember ? (random.nextBoolean() ? 0xFF8A2A : 0xFFB04A) : 0x9A9294,
                                ember ? 0.7f : 1.6f),
                        p.add(-Math.cos(a) * 2, -random.nextDouble() * 20, -Math.sin(a) * 2),
                        gauss(0.03), ember ? 0.08 + random.nextDouble() * 0.2 : 0.15 + random.nextDouble() * 0.15,
                        gauss(0.03));
            }
        }
    }

    /**
     * Particles along the expanding beam edge, whose radius comes from ShootingStar.beamRadius for
     * the current tick. The impact tick gets ten times the usual count plus a burst of 400 dust
     * particles thrown outward from the ring.
     */
    private void beamTick(ClientLevel level, int t) {
        double r = ShootingStar.beamRadius(t);
        int since = t - IMPACT;
        int perTick = since == 0 ? 500 : 50;

        for (int i = 0; i < perTick; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // Jitters the radius by ±3% so the edge does not look like a perfect circle.
            double rr = r * (0.97 + random.nextDouble() * 0.06);
            Vec3 p = ground(level, target.x + Math.cos(a) * rr, target.z + Math.sin(a) * rr);

            // Samples the block half a block under the surface point; only every other iteration
            // over a non-air block adds a debris particle.
            BlockState st = level.getBlockState(BlockPos.containing(p.x, p.y - 0.5, p.z));
            if (!st.isAir() && i % 2 == 0) {
                particle(level, new BlockParticleOption(ParticleTypes.BLOCK, st),
                        p.add(0, 0.3, 0), -Math.cos(a) * 0.3, 0.6 + random.nextDouble() * 1.4,
                        -Math.sin(a) * 0.3);
            }

            particle(level, dust(random.nextFloat() < 0.3f ? 0xFFD6DC : RED, 1.4f + random.nextFloat()),
                    p.add(0, random.nextDouble() * 12, 0),
                    Math.cos(a) * 0.2, 0.4 + random.nextDouble() * 0.8, Math.sin(a) * 0.2);
        }

        if (since == 0) {
            for (int i = 0; i < 400; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                double rr = R + random.nextDouble() * 12;
                Vec3 p = ground(level, target.x + Math.cos(a) * rr, target.z + Math.sin(a) * rr);
                particle(level, dust(0xB8A8A4, 2.4f), p.add(0, 1, 0),
                        Math.cos(a) * 1.6, 0.2 + random.nextDouble() * 0.3, Math.sin(a) * 1.6);
            }
        }
        if (t % 5 == 0) FxManager.shake(edgeToward(FxManager.camera()), 0.18f, 500);
    }

    @Override
    public void passes(Frame frame, List<PostPass> out) {
        float t = ticks(frame);
        float ct = filmTime(frame.partial());
        float w = CutsceneDirector.weight(subject);
        // The film counts as active when the director returns a time (not NaN) and a
        // non-negligible blend weight.
        boolean film = !Float.isNaN(ct) && w > 0.001f;
        float cover = film ? StarPath.cover(ct) * w : 0f;
        boolean gun = film && StarPath.gun(ct);

        // The world pass is dropped once the gun view or a nearly complete space cover hides the
        // world.
        if (!gun && cover < 0.999f) worldPass(frame, out, t);

        if (gun) {
            // Copied into a local before the lambda is built.
            float seed = seedF;
            out.add(new PostPass("star_gun", u -> {
                for (String sampler : GUN_TEXTURES) u.texture(sampler, StarPath.SAMPLERS.get(sampler));
                StarPath.gunUniforms(ct, seed, sink(u));
            }));
            out.add(new PostPass("star_rays", u -> StarPath.rayUniforms(ct, sink(u))));
        } else if (cover > 0.001f) {
            float seed = seedF;
            out.add(new PostPass("star_space", u -> {
                StarPath.SAMPLERS.forEach(u::texture);
                StarPath.spaceUniforms(ct, cover, seed, sink(u));
            }));
        }
    }

    /**
     * Maps a float array to the uniform setter of its length. Lengths 1 to 4 use the scalar and
     * vector setters, and any other length goes to vec4s.
     */
    private static BiConsumer<String, float[]> sink(Uniforms u) {
        return (name, v) -> { switch (v.length) {
            case 1 -> u.f1(name, v[0]);
            case 2 -> u.f2(name, v[0], v[1]);
            case 3 -> u.f3(name, v[0], v[1], v[2]);
            case 4 -> u.f4(name, v[0], v[1], v[2], v[3]);
            default -> u.vec4s(name, v);
        }; };
    }

    /**
     * Packs the beam state for the tick into five vec4 uniforms of the "star_beam" pass, using the
     * same phase constants as onTick.
     */
    private void worldPass(Frame frame, List<PostPass> out, float t) {
        if (t < 8 || t > GONE + 900) return;
        ClientLevel level = frame.minecraft().level;

        float explode = window(t, MARK, MARK + 1.5f, IMPACT, IMPACT + 1);

        // Smoothstep from 0 at t = 308 to 1 at t = 352 (IMPACT), then 0 after impact.
        float admire = t < IMPACT ? smooth((t - (FIRE - 6)) / 44f) : 0f;

        float lift = window(t, 15, 39, IMPACT - 1, IMPACT + 1);

        float wide = window(t, IMPACT, IMPACT + .5f, COLLAPSE + 23, COLLAPSE + 25);
        // Seconds since impact, or -1 before it.
        float ray = t >= IMPACT ? (t - IMPACT) / 20f : -1f;
        // Goes from 0 to 1 over the 24 ticks from COLLAPSE to GONE.
        float gather = Mth.clamp((t - COLLAPSE) / 24f, 0f, 1f);
        // Zero before COLLAPSE + 12 (t = 474). Eases in to 1 by GONE, then decays with a time
        // constant of 420 ticks.
        float ember = t < COLLAPSE + 12 ? 0f
                : smooth((t - GONE + 12) / 12f)
                * (float) Math.exp(-Math.max(0f, t - GONE) / 420f);
        float reticle = window(t, MARK, MARK + 12, IMPACT - 20, IMPACT);
        float pulse = (float) pulsePhase(t);
        float voidness = window(t, COLLAPSE + 8, GONE, GONE + 860, GONE + 900);
        float beamR = (float) ShootingStar.beamRadius(t);

        Vec3 tl = frame.rel(target);
        // World floor height relative to the camera; -64 is used when no level is loaded.
        float floorY = (float) ((level == null ? -64 : level.getMinY()) - frame.camera().y);
        float seconds = ticks(frame) / 20f;
        float seed = seedF;
        out.add(new PostPass("star_beam", u -> {
            u.v3("Target", tl);
            u.f4("P0", beamR, seconds, seed, explode);
            u.f4("P1", explode, lift, admire, wide);
            u.f4("P2", ray, gather, ember, R);
            u.f4("P3", reticle, pulse, floorY, (float) tl.y);
            u.f4("P4", voidness, 0f, 0f, 0f);
        }));
    }

    // Countdown pulse phase: starts slow and speeds up cubically towards the impact.
    static double pulsePhase(double t) {
        if (t < COUNTDOWN) return 0;
        double span = 16.15;
        double s = Math.min(t - COUNTDOWN, IMPACT - COUNTDOWN) / 20.0;
        double k = s / span;
        return 0.6 * s + 3.4 * span * k * k * k / 3.0;
    }

    /**
     * Clamped smoothstep; smooth(0.25) = 0.0625 × 2.5 = 0.15625 and smooth(0.5) = 0.5.
     */
    static float smooth(float x) { x = Mth.clamp(x, 0, 1); return x * x * (3 - 2 * x); }

    @Override
    public void screen(Frame frame, ScreenFx s) {
        float t = ticks(frame);
        float ct = filmTime(frame.partial());
        float w = CutsceneDirector.weight(subject);
        boolean film = !Float.isNaN(ct) && w > 0.001f;
        // Film effects are layered first; the synthetic check below then decides whether world
        // effects are also added.
        if (film) filmScreen(s, ct, w);

        boolean synthetic = film && (StarPath.cover(ct) > 0.5f || StarPath.gun(ct));
        if (synthetic) return;

        double wall = frame.camera().distanceTo(edgeToward(frame.camera()));
        // Scales world effects by the camera's distance to the ring point. At 450 blocks near is
        // 0.5, and from 765 blocks on it stays at the floor of 0.15. Every update uses Math.max,
        // so effects from other sources are never lowered.
        float near = (float) Mth.clamp(1 - wall / 900, 0.15, 1);

        if (t > FIRE - 6 && t < IMPACT) {
            // Same ramp as admire in worldPass: 0 at t = 308, 1 at impact.
            float k = smooth((t - IMPACT + 44) / 44f);
            s.addVignette(0x3A0006, k * 0.4f * near);
            s.shake = Math.max(s.shake, k * k * 0.35f * near);
            s.aberration = Math.max(s.aberration, k * k * 0.3f * near);
        }

        float since = (t - IMPACT) / 20f;
        // Runs from impact until COLLAPSE + 44, with since in seconds.
        if (since >= 0 && t < COLLAPSE + 44) {
            impactSequence(s, since, target.add(0, 40, 0), near,
                    0.05f, 7, 7, 8, 7, 8, 8);
            s.shake = Math.max(s.shake,
                    window(since, 0, 0.05f, 3.5f, 6f) * 0.9f * near);
            s.aberration = Math.max(s.aberration,
                    window(since, 0, 0.05f, 0.6f, 3f) * near);
            s.zoomBlur = Math.max(s.zoomBlur,
                    window(since, 0, 0.03f, 0.35f, 1.4f) * 0.55f * near);

            float wide = window(t, IMPACT, IMPACT + 6, GONE - 4, GONE + 4);
            s.bloom = Math.max(s.bloom, 1.4f * wide);
            s.bloomRadius = Math.max(s.bloomRadius, 1f + 1.2f * wide);
            s.addVignette(0x4A0008, wide * 0.35f * near);
            s.shake = Math.max(s.shake, wide * 0.22f * near);
            s.aberration = Math.max(s.aberration, wide * 0.12f * near);

            float ember = window(t, GONE - 3, GONE, GONE + 2, GONE + 16);
            s.addFlash(0xFF6070, ember * 1.2f * near);
            s.shake = Math.max(s.shake, ember * 0.5f * near);
        }
    }

    /**
     * Screen effects keyed to the film time rather than the effect age. The gun view uses the full
     * weight for synthetic; otherwise the cover scaled by weight is used.
     */
    private void filmScreen(ScreenFx s, float ct, float w) {
        float c = StarPath.cover(ct) * w;
        boolean gun = StarPath.gun(ct);
        s.synthetic = Math.max(s.synthetic, gun ? w : c);

        float flat = StarPath.flat(ct);
        if (c > 0.001f || gun) s.bloom = Math.max(s.bloom, 0.5f * (1 - flat * 0.85f));

        // Film times of short cuts; each gets a brief aberration spike and a flash.
        for (float cut : new float[] { 126, 170, 204, 214 }) {
            float k = window(ct, cut - 1f, cut, cut + 1f, cut + 5f);
            s.aberration = Math.max(s.aberration, k * 0.9f);
            s.addFlash(0x9FE8FF, k * 0.18f);
        }

        // Charge and implosion come from StarPath. Shake fades out as the implosion grows.
        if (gun && ct < FIRE) {
            float charge = StarPath.charge(ct);
            float boom = StarPath.implode(ct);
            s.aberration = Math.max(s.aberration, charge * charge * 0.35f + boom * 0.5f);
            s.shake = Math.max(s.shake, charge * charge * 0.12f * (1 - boom));
            s.addVignette(0, boom * 0.6f);
        }

        if (ct >= FIRE && ct < FIRE + 6) {
            float k = ct - FIRE;
            // k is ticks since FIRE. The flash holds 3.2 for the first tick, then decays; at k = 2
            // it is 3.2·e^-1.6 ≈ 0.65.
            s.addFlash(0xFFFFFF, k < 1 ? 3.2f : 3.2f * (float) Math.exp(-(k - 1) * 1.6f));
            s.shake = Math.max(s.shake, (float) Math.exp(-k * 0.5f) * 1.0f);
            s.aberration = Math.max(s.aberration, (float) Math.exp(-k * 0.4f) * 1.2f);
            s.zoomBlur = Math.max(s.zoomBlur, (float) Math.exp(-k * 0.6f) * 0.7f);
        }

        if (ct >= FIRE + 4 && ct < FIRE + 28) {
            s.zoomBlur = Math.max(s.zoomBlur, 0.5f * (1 - flat));
            s.shake = Math.max(s.shake, 0.06f);
            s.aberration = Math.max(s.aberration, 0.3f * (1 - flat));
        }

        for (float cut : new float[] { 331, 342 }) {
            float k = window(ct, cut - 0.5f, cut, cut + 1f, cut + 3f);
            s.shake = Math.max(s.shake, k * 0.7f);
            s.aberration = Math.max(s.aberration, k * 1.1f);
        }

        // Darkening vignette that eases from 0.2 to 0.55 over the ten ticks before impact.
        if (ct >= 341.5f && ct < IMPACT) {
            float k = smooth((ct - 342f) / 10f);
            s.addVignette(0x2A0004, 0.2f + 0.35f * k);
        }
    }

    @Override
    CasterPose casterPose(float partial) {
        float t = age + partial;
        float[][] k = {
                {0, -0.35f}, {4, -1.4f}, {9, -1.4f}, {16, -2.55f},
                {60, -2.55f}, {80, -1.25f},
                {GONE + 10, -1.25f},
                {GONE + 30, -0.35f}};
        float xoff = k[k.length - 1][1];
        for (int i = 0; i < k.length - 1; i++) {
            if (t >= k[i][0] && t < k[i + 1][0]) {
                float f = smooth((t - k[i][0]) / (k[i + 1][0] - k[i][0]));
                xoff = Mth.lerp(f, k[i][1], k[i + 1][1]);
                break;
            }
        }
        return CasterPose.right(xoff, -0.12f, 0).withWeight(
                window(t, 0, 3, COLLAPSE + 50, COLLAPSE + 58));
    }

    @Override
    boolean silencing(Vec3 camera) {
        // True only strictly between impact and collapse, and only while the camera is within 1600
        // blocks of the ring point.
        return age > IMPACT && age < COLLAPSE
                && camera.distanceTo(edgeToward(camera)) < 1600;
    }

    @Override
    public void hud(GuiGraphicsExtractor g, Frame frame) {
        float t = ticks(frame);
        Minecraft mc = frame.minecraft();
        if (mc.player == null || t < MARK || t >= IMPACT) return;

        Vec3 me = mc.player.position();
        double d = Math.hypot(me.x - target.x, me.z - target.z);
        // Shown only within 1.6·R = 320 blocks horizontally of the target.
        if (d > R * 1.6) return;

        Font font = mc.font;
        int w = Overlay.width(g);
        float pulse = (float) pulsePhase(t) % 1f;
        // Alpha is 255 at the start of each pulse cycle and falls toward about 140 as the cycle
        // nears its end.
        int a = (int) (255 * (0.55f + 0.45f * (1 - pulse)));
        String title = d < R ? "INSIDE THE STRIKE ZONE" : "ORBITAL STRIKE INBOUND";
        // Remaining seconds until impact; t = 152 gives "T-10.00" and t = 332 gives "T-01.00".
        String clock = String.format(Locale.ROOT, "T-%05.2f", Math.max(0, (IMPACT - t) / 20f));
        StarHud.bracketed(g, font, title, w / 2, 26, (a << 24) | 0xFF3348, 1.5f);
        StarHud.centered(g, font, clock, w / 2, 44, 0xFFFFFFFF, 1.25f);
    }

    public void filmHud(GuiGraphicsExtractor g, Frame frame) {
        float t = filmTime(frame.partial());
        // NaN means the director has no time for this subject, so nothing is drawn.
        if (Float.isNaN(t)) return;
        StarHud.render(g, frame, this, t, CutsceneDirector.weight(subject));
    }

    Vec3 target() { return target; }
}
