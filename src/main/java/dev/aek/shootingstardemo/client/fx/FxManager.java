package dev.aek.shootingstardemo.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.aek.shootingstardemo.client.cinematic.CutsceneDirector;
import dev.aek.shootingstardemo.client.render.PostFxRenderer;
import dev.aek.shootingstardemo.client.render.PostPass;
import dev.aek.shootingstardemo.client.render.ScreenFx;
import dev.aek.shootingstardemo.magic.Skill;
import dev.aek.shootingstardemo.magic.SkillSet;
import dev.aek.shootingstardemo.net.SpellFxPayload;
import dev.aek.shootingstardemo.star.StarSkill;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4f;

/**
 * Client-side registry of every active spell effect, started from {@link SpellFxPayload}s.
 * <p>
 * Rendering runs in two phases: in-world, where every {@link SpellFx}'s passes for the frame are
 * gathered and composited via {@link PostFxRenderer}; and screen-space, where each effect draws
 * its HUD and world labels are projected onto the screen.
 */
public final class FxManager {

    /** Simultaneous-effect cap; the oldest effects are dropped first. */
    private static final int MAX_ACTIVE = 24;

    /**
     * Kept in insertion order: eviction takes from the front, and backward searches let newer
     * effects win.
     */
    private static final List<SpellFx> ACTIVE = new ArrayList<>();
    private static final List<Label> LABELS = new ArrayList<>();
    private static final PostFxRenderer RENDERER = new PostFxRenderer();
    private static final ScreenFx SCREEN = new ScreenFx();

    // The game's own camera matrices, captured in-world so screen-space overlays project the same
    // way the game does.
    private static final Matrix4f CAPTURED_VIEW = new Matrix4f();
    private static final Matrix4f CAPTURED_PROJECTION = new Matrix4f();
    private static final Matrix4f LAST_VIEW_PROJECTION = new Matrix4f();
    // The camera at the last in-world render; world points are projected relative to this.
    private static Vec3 lastCamera = Vec3.ZERO;

    /** Floating text marker in the world. */
    private record Label(String text, Vec3 at, int color, int[] age) {}
    /** Camera shake: a decaying intensity. */
    private static float trauma;
    /** The screen effects' shake from the last rendered frame. */
    private static float rumble;
    /** Whether we currently hold a sound pause. */
    private static boolean silenced;

    private FxManager() {
    }

    public static void start(SpellFxPayload p) {
        // Only star skills start an effect; a payload for any other skill does nothing.
        if (SkillSet.byIndex(p.spell()) instanceof StarSkill star) {
            // Gungnir and Seven Stars have their own effect classes; every other star skill uses StarFx.
            if (star == StarSkill.GUNGNIR) GungnirFx.start(star, p);
            else if (star == StarSkill.SEVEN_STARS) SevenStarsFx.start(star, p);
            else StarFx.start(star, p);
        }
    }

    public static void add(SpellFx fx) {
        // Evicted effects get onRemoved just as finished ones do.
        while (ACTIVE.size() >= MAX_ACTIVE) {
            SpellFx old = ACTIVE.removeFirst();
            old.onRemoved();
        }
        ACTIVE.add(fx);
    }

    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        // Without a level, everything is cleared, which also lifts any sound pause.
        if (level == null) {
            clear();
            return;
        }
        // The iterator lets finished effects be removed during the loop; onRemoved runs after
        // removal.
        Iterator<SpellFx> it = ACTIVE.iterator();
        while (it.hasNext()) {
            SpellFx fx = it.next();
            fx.tick(mc, level);
            if (fx.finished()) {
                it.remove();
                fx.onRemoved();
            }
        }
        // Labels live 45 ticks.
        LABELS.removeIf(l -> ++l.age[0] > 45);
        boolean hush = false;
        // Any effect asking for silence keeps the pause. The check uses the camera from the last
        // render, not this tick.
        for (SpellFx fx : ACTIVE) hush |= fx.silencing(lastCamera);
        silence(hush);
        // Trauma decays by 0.035 per tick, so full trauma fades in about 29 ticks.
        trauma = Math.max(0, trauma - 0.035f);
        CastTitles.tick();
    }

    /** Clears every active effect. */
    public static void clear() {
        CutsceneDirector.clear();
        // Iterates a copy so onRemoved can't disturb the loop.
        for (SpellFx fx : List.copyOf(ACTIVE)) fx.onRemoved();
        ACTIVE.clear();
        LABELS.clear();
        CloudHoles.clear();
        silence(false);
        trauma = 0;
        rumble = 0;
    }

    /** Pauses every sound except players, master and UI while an effect asks for silence. */
    private static void silence(boolean on) {
        // Acts only on a change, so pause and resume aren't repeated every tick.
        if (on == silenced) return;
        silenced = on;
        SoundManager sm = Minecraft.getInstance().getSoundManager();
        if (on) {
            sm.pauseAllExcept(SoundSource.PLAYERS, SoundSource.MASTER, SoundSource.UI);
        } else {
            sm.resume();
        }
    }

    /** Whether an effect holds the silence now; SoundEngineMixin hushes the game's sounds then. */
    public static boolean silenced() {
        return silenced;
    }

    /**
     * The arm pose an active effect claims for this entity, or null. Later-added effects win.
     */
    public static CasterPose casterPose(int entityId, float partial) {
        // Searches newest first; an effect returning a null pose lets older effects for the same
        // entity answer.
        for (int i = ACTIVE.size() - 1; i >= 0; i--) {
            SpellFx fx = ACTIVE.get(i);
            if (fx.casterId() == entityId) {
                CasterPose p = fx.casterPose(partial);
                if (p != null) return p;
            }
        }
        return null;
    }

    /** Any effect currently active. */
    public static boolean active() {
        return !ACTIVE.isEmpty();
    }

    /** The most recent live effect of a skill, or null. */
    public static SpellFx latest(Skill skill) {
        for (int i = ACTIVE.size() - 1; i >= 0; i--) if (ACTIVE.get(i).skill == skill) return ACTIVE.get(i);
        return null;
    }

    /** Adds shake, falling off with distance from the camera. */
    public static void shake(Vec3 worldPos, float amount, double range) {
        double d = lastCamera.distanceTo(worldPos);
        // Linear falloff: at half the range, half the amount arrives; total trauma is capped at 1.
        float falloff = (float) Mth.clamp(1.0 - d / range, 0, 1);
        trauma = Math.min(1f, trauma + amount * falloff);
    }

    /** A floating label above a world point, rising and fading over ~2 s. */
    public static void label(String text, Vec3 at, int color) {
        LABELS.add(new Label(text, at, color, new int[1]));
    }

    /** Stores the camera view matrix for this frame's projections. */
    public static void captureView(Matrix4fc poseShiftedView) {
        CAPTURED_VIEW.set(poseShiftedView);
    }

    public static void captureProjection(Matrix4fc projection) {
        CAPTURED_PROJECTION.set(projection);
    }

    public static void render(Camera camera, float partialTicks) {
        Minecraft mc = Minecraft.getInstance();
        lastCamera = camera.position();
        // Projection times view, so the view transform applies first.
        LAST_VIEW_PROJECTION.set(CAPTURED_PROJECTION).mul(CAPTURED_VIEW);
        // The camera and matrices are recorded before this early return, so project() and uv()
        // stay current with nothing active.
        if (ACTIVE.isEmpty() && trauma <= 0f && !CutsceneDirector.active()) {
            rumble = 0f;
            return;
        }
        Frame frame = new Frame(mc, partialTicks, lastCamera);

        var passes = new ArrayList<PostPass>();
        SCREEN.reset();
        for (SpellFx fx : ACTIVE) {
            // Cull whole effects by their reach from the focus.
            if (fx.focus().distanceTo(lastCamera) > fx.range()) continue;
            fx.passes(frame, passes);
            fx.screen(frame, SCREEN);
        }
        // The effects' shake is kept as rumble and joined by the trauma at quadratic weight.
        rumble = SCREEN.shake;
        // For example, rumble 1 and trauma 0.5 give 0.4 + 0.0875 = 0.4875.
        SCREEN.shake = Math.min(1f, SCREEN.shake * 0.4f + trauma * trauma * 0.35f);
        if (passes.isEmpty() && SCREEN.idle()) return;

        // Day-wrapped game time in seconds (0 to 1200), keeping the float small.
        float time = ((mc.level == null ? 0L : mc.level.getGameTime() % 24000L) + partialTicks) / 20f;
        RENDERER.render(passes, SCREEN, CAPTURED_PROJECTION, CAPTURED_VIEW, time);
    }

    /**
     * Applies the cutscene roll first, then a small roll/pitch/yaw wobble driven by
     * {@link #trauma} and the screen effects' rumble.
     */
    public static void applyShake(PoseStack poseStack, float partial) {
        float cutsceneRoll = CutsceneDirector.roll();
        // Tiny rolls are skipped rather than rotated.
        if (Math.abs(cutsceneRoll) > 1e-3f) poseStack.rotate(Axis.ZP.rotationDegrees(cutsceneRoll));
        // For example, trauma 0.5 with no rumble gives t = 0.25, a roll of at most 0.75 degrees.
        float t = trauma * trauma + rumble * 0.25f;
        if (t <= 1e-4f) return;
        // Wall-clock seconds wrapped every 100 s so the float keeps precision; the wobble runs
        // independently of game ticks.
        float seconds = (System.nanoTime() % 100_000_000_000L) / 1_000_000_000f;
        // The weights 0.6 + 0.4 sum to 1, so yaw peaks at 2.6 * t degrees.
        float yaw = (float) (Math.sin(seconds * 37.0) * 0.6 + Math.sin(seconds * 61.0) * 0.4) * 2.6f * t;
        float pitch = (float) (Math.sin(seconds * 43.0 + 1.3) * 0.6 + Math.sin(seconds * 71.0) * 0.4) * 2.2f * t;
        float roll = (float) Math.sin(seconds * 29.0 + 0.7) * 3.0f * t;
        poseStack.rotate(Axis.ZP.rotationDegrees(roll));
        poseStack.rotate(Axis.XP.rotationDegrees(pitch));
        poseStack.rotate(Axis.YP.rotationDegrees(yaw));
    }

    /** Film overlay of the star effects. */
    public static void renderFilmHud(GuiGraphicsExtractor g, float partial) {
        Minecraft mc = Minecraft.getInstance();
        Frame frame = new Frame(mc, partial, lastCamera);
        Overlay.begin(g);
        for (SpellFx fx : ACTIVE) {
            if (fx instanceof StarFx star) star.filmHud(g, frame);
            else if (fx instanceof GungnirFx gungnir) gungnir.filmHud(g, frame);
            else if (fx instanceof SevenStarsFx stars) stars.filmHud(g, frame);
        }
        Overlay.end(g);
    }

    /** Screen-space HUD phase: every {@link SpellFx}'s HUD, then the world labels. */
    public static void renderHud(GuiGraphicsExtractor g, float partial) {
        Minecraft mc = Minecraft.getInstance();
        Frame frame = new Frame(mc, partial, lastCamera);
        Overlay.begin(g);
        for (SpellFx fx : ACTIVE) fx.hud(g, frame);
        Overlay.end(g);
        // World-anchored labels, projected through the cached view-projection.
        for (Label l : LABELS) {
            // Labels rise 0.03 blocks per tick, 1.35 blocks over their 45 ticks.
            float[] p = project(l.at.add(0, l.age[0] * 0.03, 0), g);
            if (p == null) continue;
            // Full alpha until age 25, fading to 0 at 45; below alpha 8 the label is skipped.
            int a = (int) (255 * Mth.clamp(1.0 - (l.age[0] - 25) / 20.0, 0, 1));
            if (a < 8) continue;
            int w = mc.font.width(l.text);
            g.text(mc.font, l.text, (int) p[0] - w / 2, (int) p[1], (a << 24) | (l.color & 0xffffff), true);
        }
    }

    /**
     * Projects a world point to GUI pixels through the game's own camera matrices, or null when
     * behind the camera.
     */
    public static float[] project(Vec3 worldPos, GuiGraphicsExtractor g) {
        Vec3 rel = worldPos.subtract(lastCamera);
        Vector4f v = LAST_VIEW_PROJECTION.transform(new Vector4f(
                (float) rel.x, (float) rel.y, (float) rel.z, 1f));
        // w at or below 0.05 means behind or too close to the camera to project.
        if (v.w <= 0.05f) return null;
        return new float[]{
                (v.x / v.w * 0.5f + 0.5f) * Overlay.width(g),
                (1f - (v.y / v.w * 0.5f + 0.5f)) * Overlay.height(g)};
    }

    /**
     * A world point as screen UV (0..1, clamped) through the cached view-projection; the centre
     * when behind the camera.
     */
    public static float[] uv(Vec3 worldPos) {
        Vec3 rel = worldPos.subtract(lastCamera);
        Vector4f v = LAST_VIEW_PROJECTION.transform(new Vector4f(
                (float) rel.x, (float) rel.y, (float) rel.z, 1f));
        // Unlike project(), y is not flipped here.
        if (v.w <= 0.05f) return new float[]{0.5f, 0.5f};
        return new float[]{
                Mth.clamp(v.x / v.w * 0.5f + 0.5f, 0f, 1f),
                Mth.clamp(v.y / v.w * 0.5f + 0.5f, 0f, 1f)};
    }

    public static Vec3 camera() {
        return lastCamera;
    }

    public static boolean warmShader(String id) {
        return RENDERER.warm(id);
    }

    public static void reloadShaders() {
        RENDERER.clearPrograms();
    }
}
