package dev.aek.shootingstardemo.client.cinematic;

import dev.aek.shootingstardemo.ShootingStarDemo;
import dev.aek.shootingstardemo.client.fx.Overlay;
import dev.aek.shootingstardemo.client.magic.SkillKeys;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Matrix3x2fStack;

/**
 * The director. Plays the current cutscene (holding at most one pending), owns the fade weight,
 * blends the camera to and from vanilla, and renders the bars.
 */
public final class CutsceneDirector {
    /**
     * This is resolved once, when the class loads.
     */
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir()
            .resolve("shooting_star_demo.properties");

    private static Cutscene current;
    /** Whatever asked while the camera was busy. */
    private static Cutscene pending;
    private static boolean enabled = true;
    private static boolean automatic = true;
    /** Hides the HUD regardless of any cutscene. */
    private static boolean showcase;

    private static float lastWeight;
    private static float lastRoll;
    private static float lastFov;

    private CutsceneDirector() {
    }

    public static void load() {
        // With no file, the default of enabled = true stays.
        if (!Files.exists(CONFIG)) return;
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(CONFIG)) {
            properties.load(in);
            // Only the "cutscenes" key is read. Any value other than "true" (case-insensitive)
            // turns cutscenes off.
            enabled = Boolean.parseBoolean(properties.getProperty("cutscenes", "true"));
        } catch (IOException exception) {
            ShootingStarDemo.LOGGER.warn("Could not read {}", CONFIG, exception);
        }
    }

    private static void save() {
        Properties properties = new Properties();
        properties.setProperty("cutscenes", Boolean.toString(enabled));
        try (OutputStream out = Files.newOutputStream(CONFIG)) {
            properties.store(out, "The Shooting Star (Demo)");
        } catch (IOException exception) {
            ShootingStarDemo.LOGGER.warn("Could not write {}", CONFIG, exception);
        }
    }

    public static boolean enabled() {
        return enabled;
    }

    /** Automatic mode only counts while cutscenes are enabled. */
    public static boolean automatic() {
        return enabled && automatic;
    }

    public static void setAutomatic(boolean value) {
        automatic = value;
    }

    public static void setShowcase(boolean value) {
        showcase = value;
    }

    /**
     * Skips the running cutscene if it has started; otherwise toggles cutscenes and saves the
     * setting. Returns the toggle's new state as chat, or null when it skipped instead.
     */
    public static String toggleOrSkip() {
        // Only a started, not yet skipped cutscene is skipped. A press during pre-roll or after a
        // skip toggles the setting instead.
        if (current != null && current.started() && !current.skipped) {
            current.skipped = true;
            // weight() and finished() count the skip from this tick.
            current.skipAge = current.age;
            return null;
        }
        enabled = !enabled;
        save();
        return "Spell cutscenes: " + (enabled ? "ON" : "OFF");
    }

    /**
     * Starts a cutscene. While one is filming, a cutscene still in pre-roll waits as pending,
     * and a lower priority one never interrupts a started higher priority one.
     */
    public static void play(Cutscene cutscene) {
        if (!enabled) return;
        boolean busy = current != null && !current.finished();
        // A newcomer still in pre-roll never replaces current at once. At equal or higher priority
        // it replaces the pending one.
        if (busy && !cutscene.started()) {
            if (pending == null || cutscene.priority >= pending.priority) pending = cutscene;
            return;
        }
        // If current has the higher priority: once started, it drops the newcomer; still in
        // pre-roll, it is demoted to pending and overwrites whatever was pending. At equal or
        // higher priority the newcomer replaces current even mid-shot.
        if (busy && current.priority > cutscene.priority) {
            if (current.started()) return;
            pending = current;
        }
        current = cutscene;
    }

    /** Drops the current and pending cutscenes. */
    public static void clear() {
        current = null;
        pending = null;
        lastWeight = 0;
    }

    public static void tick() {
        // The pending cutscene ages too and takes over once started with at least the current priority.
        if (pending != null) {
            pending.age++;
            // A promotion discards the old current. The early return skips aging the old current
            // for this tick.
            if (current == null || (pending.started() && pending.priority >= current.priority)) {
                current = pending;
                pending = null;
                return;
            }
        }
        if (current != null) {
            current.age++;
            if (current.finished()) {
                // When current finishes, the pending cutscene (possibly null) takes over.
                current = pending;
                pending = null;
            }
        }
    }

    /** Whether the CAMERA is owned right now (weight above the cutoff). */
    public static boolean active() {
        // 0.001 is the same cutoff that apply, fov and renderHud use.
        return current != null && lastWeight > 0.001f;
    }

    /** A cutscene's weight and clock belong to its own subject only, and stop once skipped. */
    private static boolean filming(Subject subject) {
        // A skipped cutscene reports weight 0 and time NaN to its subject while the bars still
        // fade.
        return current != null && current.subject == subject && !current.skipped;
    }

    public static float weight(Subject subject) {
        return filming(subject) ? lastWeight : 0f;
    }

    public static float time(Subject subject, float partial) {
        return filming(subject) ? current.time(partial) : Float.NaN;
    }

    public static boolean hideHud() {
        // The HUD hides once the weight passes 0.35, well before the bars are full.
        return showcase || (current != null && lastWeight > 0.35f);
    }

    public static float roll() {
        // Scaled by the weight, so the roll goes to 0 as the camera returns to vanilla.
        return lastRoll * lastWeight;
    }

    /** Blends the vanilla field of view toward the shot's. */
    public static float fov(float original) {
        return current != null && lastWeight > 0.001f ? Mth.lerp(lastWeight, original, lastFov) : original;
    }

    /**
     * The camera work. Called once per frame with vanilla's finished state; returns null when
     * gameplay owns the frame outright at this weight, otherwise the view to render from.
     */
    public static CameraPose apply(Vec3 vanillaPosition, float vanillaYaw, float vanillaPitch, float partial) {
        if (current == null) {
            lastWeight = 0;
            return null;
        }
        float weight = current.weight(partial);
        // weight, roll, fov, hideHud, active and renderHud all read the values stored here by the
        // latest apply.
        lastWeight = weight;
        if (weight <= 0.001f) return null;

        CameraPose shot = current.pose(partial);
        shot = clip(shot);
        lastRoll = shot.roll();
        lastFov = shot.fov();

        double y = Math.toRadians(vanillaYaw);
        double p = Math.toRadians(vanillaPitch);
        // The unit look vector from yaw and pitch, the inverse of CameraPose.yaw and pitch. Yaw 0
        // and pitch 0 give +Z.
        Vec3 vanillaLook = vanillaPosition.add(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
        // This carries the shot's fov, so the lerp keeps it unchanged. The fov blend from vanilla
        // happens in fov() instead.
        CameraPose vanilla = new CameraPose(vanillaPosition, vanillaLook, shot.fov(), 0f);
        return vanilla.lerp(shot, weight);
    }

    /** Pulls the eye in front of terrain so the camera never sits inside a wall. */
    private static CameraPose clip(CameraPose pose) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return pose;
        // The ray runs from 0.6 above the look point back toward the eye.
        Vec3 from = pose.look().add(0, 0.6, 0);
        Vec3 toward = pose.position().subtract(from);
        double length = toward.length();
        if (length < 0.001) return pose;
        Vec3 step = toward.scale(1 / length);
        double walked = 0;
        // The start is walked out of solid blocks one block at a time, because a clip starting
        // inside terrain would hit at once.
        while (solid(minecraft.level, from)) {
            if (walked >= length) return pose; // the whole path is inside solid blocks: leave the pose alone
            from = from.add(step);
            walked++;
        }
        BlockHitResult hit = minecraft.level.clip(new ClipContext(from, pose.position(),
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, CollisionContext.empty()));
        if (hit.getType() != HitResult.Type.BLOCK) return pose;
        // Stop just in front of the face that was hit.
        Vec3 dir = pose.position().subtract(from).normalize();
        // The eye sits 0.45 back from the hit, toward the look point.
        return new CameraPose(hit.getLocation().subtract(dir.scale(0.45)), pose.look(), pose.fov(), pose.roll());
    }

    private static boolean solid(Level level, Vec3 at) {
        BlockPos pos = BlockPos.containing(at);
        // Anything below the world's minimum height counts as solid, so the walk steps out of the
        // void too.
        return pos.getY() < level.getMinY()
                || !level.getBlockState(pos).getVisualShape(level, pos, CollisionContext.empty()).isEmpty();
    }

    public static void renderHud(GuiGraphicsExtractor graphics, float partial) {
        if (current == null || lastWeight <= 0.001f) return;
        Overlay.begin(graphics);
        drawHud(graphics, partial);
        Overlay.end(graphics);
    }

    private static void drawHud(GuiGraphicsExtractor graphics, float partial) {
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        int w = Overlay.width(graphics);
        int h = Overlay.height(graphics);
        if (current.fullFrame) {
            // No bars, no title card: only a faint skip hint at the bottom right, faded in
            // once the film has been running a moment.
            float reveal = Mth.clamp((current.time(partial) - 4) / 8f, 0, 1)
                    * Mth.clamp(lastWeight * 2 - 1, 0, 1);
            int a = (int) (reveal * 110);
            // Below alpha 5 it is not worth drawing.
            if (a > 4) {
                String hint = "[" + SkillKeys.label(SkillKeys.cutscenes) + "] skip";
                graphics.text(font, hint, w - 18 - font.width(hint), h - 38, (a << 24) | 0xFFFFFF, false);
            }
            return;
        }
        float curtain = Cutscene.smooth(lastWeight);
        // Each bar is 12% of the height at full weight. Example: h = 480 gives 57 px.
        int bar = (int) (h * 0.12f * curtain);
        graphics.fill(0, 0, w, bar, 0xFF000000);
        graphics.fill(0, h - bar, w, h, 0xFF000000);

        float reveal = Mth.clamp((current.time(partial) - 4) / 8f, 0, 1)
                * Mth.clamp(lastWeight * 2 - 1, 0, 1);
        // The tier line and the scaled title need more than 18 px of bar.
        if (reveal <= 0.02f || bar <= 18) return; // bars too thin for the title

        int a = (int) (reveal * 255);
        String tier = current.tier.toUpperCase();
        // This centres the roughly 24 px text block in the bottom bar, at least 3 px below its top
        // edge.
        int y = h - bar + Math.max(3, (bar - 24) / 2);
        graphics.text(font, tier, 18, y, (a << 24) | 0xE8C66A, false);

        // The title: scaled up, over a shadow.
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        // The title sits 11 px under the tier line and is scaled by 1.6, so its offsets are in
        // scaled units.
        pose.translate(18f, y + 11);
        pose.scale(1.6f, 1.6f);
        graphics.text(font, current.title, 0, 0, (a << 24) | (current.color & 0xFFFFFF), true);
        pose.popMatrix();

        String hint = "[" + SkillKeys.label(SkillKeys.cutscenes) + "] skip";
        // At 45% of the title's alpha, vertically centred in the bottom bar.
        graphics.text(font, hint, w - 18 - font.width(hint), h - bar / 2 - 4,
                ((int) (a * 0.45f) << 24) | 0xFFFFFF, false);
    }
}
