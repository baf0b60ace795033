/*
 * Draws a handheld remote item model from custom geometry, and animates it from the local player's
 * most recent spell cast. submit reads one animation clock from strikeTime, which picks the
 * caster's youngest effect and remaps its age so every skill's strike lands at tick 352. It then
 * derives cover, press, screen and glow values from that clock. Solid parts go through prism, box
 * and quad into texture-sheet tiles, while the screen and glow sprites pack shader data into UV
 * and vertex colour. The static lastAge/ageAt pair is shared by every instance and carries
 * sub-tick interpolation from frame to frame.
 */
package dev.aek.shootingstardemo.client.item;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.serialization.MapCodec;

import dev.aek.shootingstardemo.client.fx.FxManager;
import dev.aek.shootingstardemo.client.fx.SpellFx;
import dev.aek.shootingstardemo.star.StarSkill;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Item renderer for the stellar remote: body, hinged cover, lit button, animated
 * screen and glow sprites, all driven by the local player's latest cast.
 */
public final class RemoteRenderer implements NoDataSpecialModelRenderer {

    /**
     * Key under which this special renderer is identified; MAP_CODEC below carries no data, so a
     * unit codec always yields a fresh Unbaked.
     */
    public static final Identifier ID =
            Identifier.fromNamespaceAndPath("shooting_star_demo", "stellar_remote");
    public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

    /**
     * One 128-pixel sheet holds every tile listed below; quad divides tile pixels by SHEET to get
     * UVs.
     */
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("shooting_star_demo", "textures/item/stellar_remote.png");

    // Cutout body, translucent cover, emissive button.
    private static final RenderType BODY = RenderTypes.entityCutout(TEXTURE);
    private static final RenderType CLEAR = RenderTypes.entityTranslucent(TEXTURE);
    private static final RenderType LIT = RenderTypes.entityTranslucentEmissive(TEXTURE);

    // Additive glow sprites; no depth writes.
    private static final RenderPipeline GLOW_PIPELINE = RenderPipelines.register(RenderPipeline.builder()
            .withBindGroupLayout(BindGroupLayouts.PROJECTION)
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withLocation(Identifier.fromNamespaceAndPath(
                    "shooting_star_demo", "pipeline/remote_glow"))
            .withVertexShader(Identifier.fromNamespaceAndPath(
                    "shooting_star_demo", "core/armillary_glow"))
            .withFragmentShader(Identifier.fromNamespaceAndPath(
                    "shooting_star_demo", "core/armillary_glow"))
            .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .build());
    /**
     * sortOnUpload orders the additive quads before drawing, since the pipeline does not write
     * depth.
     */
    private static final RenderType GLOW = RenderType.create(
            "shooting_star_demo_remote_glow",
            RenderSetup.builder(GLOW_PIPELINE).sortOnUpload().createRenderSetup());

    // Screen face: translucent, depth tested.
    private static final RenderPipeline SCREEN_PIPELINE = RenderPipelines.register(RenderPipeline.builder()
            .withBindGroupLayout(BindGroupLayouts.PROJECTION)
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withLocation(Identifier.fromNamespaceAndPath(
                    "shooting_star_demo", "pipeline/remote_screen"))
            .withVertexShader(Identifier.fromNamespaceAndPath(
                    "shooting_star_demo", "core/remote_screen"))
            .withFragmentShader(Identifier.fromNamespaceAndPath(
                    "shooting_star_demo", "core/remote_screen"))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withDepthStencilState(DepthStencilState.DEFAULT)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .build());
    private static final RenderType SCREEN = RenderType.create(
            "shooting_star_demo_remote_screen",
            RenderSetup.builder(SCREEN_PIPELINE).sortOnUpload().createRenderSetup());

    /**
     * Width and height of the texture sheet in pixels; tile coordinates are divided by this.
     */
    private static final float SHEET = 128f;

    // Texture tiles on the sheet: u, v, width, height in pixels.
    private static final float[]
            FRONT = {0, 0, 28, 74},
            BACK = {28, 0, 28, 74},
            SIDE = {56, 0, 13, 74},
            TOP = {69, 0, 28, 13},
            GRIP = {97, 0, 10, 40},
            BEZEL = {69, 13, 24, 24},
            HOUSING = {107, 0, 20, 20},
            BUTTON = {107, 20, 16, 16},
            COVER = {69, 37, 24, 24},
            ANTENNA = {93, 40, 6, 40},
            CLIP = {48, 74, 18, 34},
            METAL = {66, 74, 8, 8},
            DARK = {74, 74, 8, 8},
            HOOD = {82, 74, 24, 6};

    /**
     * Packed lightmap value with both block and sky halves set to 0xF0, so the button ignores
     * world light.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;
    /**
     * Shape indices for plane; each index times four is the U centre the glow shader reads.
     */
    private static final int HALO = 0;
    private static final int RING = 1;
    private static final int STAR = 2;

    // Body dimensions.
    private static final float HALF_X = 1.75f, FACE = 0.8f, CHAMFER = 0.2f;
    private static final float HEIGHT = 9.2f;
    private static final float HINGE_Y = 5.15f, HINGE_Z = 1.12f;

    /** Current display context; picks the view transform used for the glow. */
    public static ItemDisplayContext displayContext = ItemDisplayContext.NONE;

    // Last seen tick age and the time it changed, for sub-tick interpolation.
    private static long lastAge = Long.MIN_VALUE, ageAt;

    /**
     * Geometry is emitted in pixel units around the item origin, and the pose is pushed and popped
     * in matching pairs so later item rendering sees an untouched stack.
     */
    @Override
    public void submit(PoseStack poses, SubmitNodeCollector collector,
                       int light, int overlay, boolean glint, int outline) {
        // t is the remapped cast tick, or -1 when idle; sec is wall-clock seconds wrapped at one
        // hour, so float precision stays usable.
        float t = strikeTime();
        // Wrapping at 3,600,000 ms keeps sec below 3600; every sin or modulo driven by sec jumps
        // once an hour.
        float sec = (Util.getMillis() % 3_600_000L) / 1000f;
        // Cover opening, 0..1: opens over five ticks, closes over ten ticks starting at 496.
        float cover = t < 0f ? 0f
                : (1f - Mth.clamp((t - 486f - 10f) / 10f, 0f, 1f))
                * easeOut(Mth.clamp(t / 5f, 0f, 1f));
        // Example: the button reads as held for ticks 7 through 11 of the cast, and is released
        // from 12 onward.
        float press = (t >= 7f && t < 12f) ? 1f : 0f;
        // Read once per frame from the shared static, so the glow lambda sees a fixed value even
        // if the context changes later.
        boolean firstPerson = displayContext.firstPerson();

        // Centre on the block footprint in X and Z, then scale so one unit equals one texture
        // pixel.
        poses.pushPose();
        poses.translate(0.5f, 0f, 0.5f);
        poses.scale(1 / 16f, 1 / 16f, 1 / 16f);

        // Submission order matters only for the glow; body, button, screen and cover share the
        // default order.
        collector.submitCustomGeometry(poses, BODY,
                (pose, out) -> body(pose, out, light, overlay));

        // Lit parts render at full brightness whatever the world does.
        collector.submitCustomGeometry(poses, LIT,
                (pose, out) -> button(pose, out, overlay, press, t));

        // The screen quad carries shader parameters, not texture tiles, so it uses its own
        // pipeline.
        collector.submitCustomGeometry(poses, SCREEN,
                (pose, out) -> screen(pose, out, sec, t));

        // Lid: swing about the top hinge.
        poses.pushPose();
        // Translate-rotate-translate pivots the lid about an X-parallel axis through (HINGE_Y,
        // HINGE_Z); fully open is -118 degrees, tilting the free edge out and up.
        poses.translate(0f, HINGE_Y, HINGE_Z);
        poses.rotate(Axis.XP.rotationDegrees(-118f * cover));
        poses.translate(0f, -HINGE_Y, -HINGE_Z);
        // Cover geometry is built in the rotated pose, so its coordinates stay in the closed
        // position.
        collector.submitCustomGeometry(poses, CLEAR,
                (pose, out) -> cover(pose, out, light, overlay));
        // Popping here keeps the lid rotation away from the glow sprites below.
        poses.popPose();

        // Glow sprites go in a later submit order.
        collector.order(1).submitCustomGeometry(poses, GLOW,
                (pose, out) -> glow(pose, out, sec, t, cover, firstPerson));

        // Matches the first pushPose, undoing the centring translate and 1/16 scale.
        poses.popPose();
    }

    /**
     * Animation time of the local player's most recent cast, remapped onto one
     * shared clock; -1 when nothing is playing.
     */
    private static float strikeTime() {
        // With no player there is no caster to match, so the remote idles.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return -1f;

        // Only the effect with the smallest age among the local player's latest effects is used;
        // on equal ages the first skill in enum order wins because the comparison is strict.
        SpellFx live = null;
        // playAt is the age at which the chosen skill strikes; it is reassigned together with
        // live, so the two always describe the same effect.
        int playAt = 352;
        for (StarSkill skill : StarSkill.values()) {
            SpellFx fx = FxManager.latest(skill);
            if (fx == null || fx.casterId() != mc.player.getId()) continue;
            if (live == null || fx.age() < live.age()) {
                live = fx;
                playAt = switch (skill) {
                    case GUNGNIR -> 322;
                    case SEVEN_STARS -> 290;
                    default -> 352;
                };
            }
        }
        // Also covers a player who has no live effect for any skill.
        if (live == null) return -1f;

        // When the tick age changes, the wall-clock time is stored; between ticks the fraction
        // (now - ageAt)/50 adds up to one tick of 50 ms, clamped so a stall never runs ahead.
        long now = Util.getMillis();
        if (live.age() != lastAge) {
            lastAge = live.age();
            ageAt = now;
        }
        // Example: age 165 seen 25 ms ago gives 165.5.
        float age = live.age() + Mth.clamp((now - ageAt) / 50f, 0f, 1f);
        // Stretch each skill's wind-up so the strike lands at 352, then run on to 526.
        float remapped = age < 9f ? age
                : age < playAt ? 9f + (age - 9f) * 343f / (playAt - 9)
                : 352f + (age - playAt);
        // Past tick 526 the animation is over and the remote reports idle.
        return remapped > 526f ? -1f : remapped;
    }

    /** Smooth acceleration: fast rise, eased seat. */
    private static float easeOut(float k) {
        // Cubic ease: k = 0.5 gives 0.875, so most of the motion happens early.
        return 1f - (1f - k) * (1f - k) * (1f - k);
    }

    // === Shell ================================================================

    private void body(PoseStack.Pose pose, VertexConsumer out, int light, int overlay) {
        // Chamfered main plate: an octagonal prism.
        prism(pose, out, light, overlay, HALF_X, FACE, CHAMFER, 0f, HEIGHT,
                FRONT, BACK, SIDE, TOP);

        // Top bridge — the raised ridge along the spine, stepped shoulders.
        prism(pose, out, light, overlay, 1.5f, 0.62f, 0.18f, HEIGHT, HEIGHT + 0.4f,
                HOOD, HOOD, HOOD, TOP);

        // Bottom sill.
        prism(pose, out, light, overlay, 1.55f, 0.66f, 0.18f, -0.3f, 0f,
                DARK, DARK, DARK, DARK);

        // Side grips.
        box(pose, out, light, overlay, 1.73f, 0.7f, -0.52f, 1.88f, 5.5f, 0.52f,
                GRIP, GRIP, GRIP, DARK);
        // Mirror of the grip above across X = 0.
        box(pose, out, light, overlay, -1.88f, 0.7f, -0.52f, -1.73f, 5.5f, 0.52f,
                GRIP, GRIP, GRIP, DARK);

        // Display bezel and the hood above it.
        box(pose, out, light, overlay, -1.4f, 5.95f, 0.78000003f, 1.4f, 8.75f, 0.93f,
                BEZEL, DARK, DARK, DARK);
        // Hood is wider than the bezel and deeper in Z, so it overhangs the screen.
        box(pose, out, light, overlay, -1.46f, 8.72f, 0.78000003f, 1.46f, 8.92f, 1.1600001f,
                HOOD, HOOD, HOOD, HOOD);

        // Button housing and the hinge bar.
        box(pose, out, light, overlay, -1.08f, 2.75f, 0.78000003f, 1.08f, 5.15f, 1.12f,
                HOUSING, DARK, DARK, DARK);
        // Hinge bar straddles HINGE_Y and HINGE_Z so the cover pivot sits inside it.
        box(pose, out, light, overlay, -1.16f, 5.09f, 1.04f, 1.16f, 5.29f, 1.24f,
                METAL, METAL, METAL, METAL);

        // Six keys, and the four corner fasteners.
        for (int i = 0; i < 6; i++) {
            // i % 3 gives columns at -0.98, 0 and 0.98; the first three keys form the upper row at
            // y 1.3, the rest the lower row at 0.5.
            float bx = ((i % 3) - 1) * 0.98f, by = i < 3 ? 1.3f : 0.5f;
            // Each key picks the next 8-pixel tile along v = 74, e.g. key 4 uses u = 32.
            float[] cap = {i * 8, 74, 8, 8};
            box(pose, out, light, overlay, bx - 0.4f, by, 0.78000003f, bx + 0.4f, by + 0.58f, 0.94f,
                    cap, DARK, DARK, DARK);
        }
        for (int i = 0; i < 4; i++) {
            // Even i on the left, odd on the right; the first two sit at the bottom, the last two
            // near the top, e.g. i = 3 lands at (1.4, 9).
            float sx = (i % 2 == 0 ? -1 : 1) * 1.4f, sy = i < 2 ? 0.25f : 9f;
            box(pose, out, light, overlay, sx - 0.08f, sy - 0.08f, 0.79f, sx + 0.08f, sy + 0.08f, 0.84000003f,
                    METAL, METAL, METAL, METAL);
        }

        // Rear clip, its latch, and the antenna base.
        box(pose, out, light, overlay, -0.85f, 3.2f, -0.96000004f, 0.85f, 8.2f, -0.78000003f,
                CLIP, CLIP, DARK, DARK);
        // Latch projects further back than the clip, ending at z -0.7.
        box(pose, out, light, overlay, -0.85f, 8.2f, -0.96000004f, 0.85f, 8.45f, -0.7f,
                DARK, DARK, DARK, DARK);
        // Antenna base sits on top of the bridge at HEIGHT + 0.4 and is left of centre, under the
        // antenna mast.
        box(pose, out, light, overlay, -1.46f, HEIGHT + 0.4f, -0.26f, -0.94f, HEIGHT + 1.1f, 0.26f,
                DARK, DARK, DARK, DARK);

        // Antenna and its tip.
        box(pose, out, light, overlay, -1.34f, 10.3f, -0.14f, -1.06f, 12f, 0.14f,
                ANTENNA, ANTENNA, ANTENNA, DARK);
        // Thin mast above the antenna, capped by the dark tip box that follows.
        box(pose, out, light, overlay, -1.28f, 12f, -0.08f, -1.12f, 13.6f, 0.08f,
                METAL, METAL, METAL, METAL);
        // The glow's antenna diode sprite is placed just above this tip.
        box(pose, out, light, overlay, -1.36f, 13.6f, -0.16f, -1.04f, 13.92f, 0.16f,
                DARK, DARK, DARK, DARK);

        // Loop under the sill.
        box(pose, out, light, overlay, -0.34f, -0.75f, -0.08f, -0.2f, -0.3f, 0.08f,
                METAL, METAL, METAL, METAL);
        // Two posts and a crossbar form the loop; the bar spans both posts at the bottom.
        box(pose, out, light, overlay, 0.2f, -0.75f, -0.08f, 0.34f, -0.3f, 0.08f,
                METAL, METAL, METAL, METAL);
        // Crossbar joining the two loop posts.
        box(pose, out, light, overlay, -0.34f, -0.89f, -0.08f, 0.34f, -0.75f, 0.08f,
                METAL, METAL, METAL, METAL);
    }

    /**
     * The main button, full-bright: white while a cast is live, light grey
     * otherwise. It sinks while pressed.
     */
    private void button(PoseStack.Pose pose, VertexConsumer out, int overlay, float press, float t) {
        // Released the button stands 0.46 proud of the housing; pressed it drops to 0.14.
        float plunge = 0.46f - 0.32f * press;
        // White exactly while the cast is running, the same window screen and glow call live.
        int tint = t >= 0 && t < 486f ? 0xFFFFFFFF : 0xFFD0D0D0;
        // Same centre height as the button wash sprite in glow.
        float cy = 3.95f;
        // Three stacked boxes, one wide, one tall and one square, overlap into a rounded cross
        // outline; the square one stands 0.06 higher as the cap.
        box(pose, out, FULL_BRIGHT, overlay, -0.74f, cy - 0.5f, 1.12f, 0.74f, cy + 0.5f, 1.12f + plunge,
                BUTTON, BUTTON, BUTTON, BUTTON, tint);
        // Narrower in X and taller in Y than the first box.
        box(pose, out, FULL_BRIGHT, overlay, -0.52f, cy - 0.72f, 1.12f, 0.52f, cy + 0.72f, 1.12f + plunge,
                BUTTON, BUTTON, BUTTON, BUTTON, tint);
        // Slightly higher than the other two, so it reads as the top of the button.
        box(pose, out, FULL_BRIGHT, overlay, -0.6f, cy - 0.6f, 1.12f, 0.6f, cy + 0.6f, 1.12f + plunge + 0.06f,
                BUTTON, BUTTON, BUTTON, BUTTON, tint);
    }

    /** Hinged: the whole plate swings up on a pin along its top edge. */
    private void cover(PoseStack.Pose pose, VertexConsumer out, int light, int overlay) {
        // Plate hangs 2.45 below the hinge, and its outer face at z 1.84 is 0.12 thick.
        float y0 = HINGE_Y - 2.45f, plate = 1.84f, thick = 0.12f;
        box(pose, out, light, overlay, -1.14f, y0, plate - thick, 1.14f, HINGE_Y, plate,
                COVER, COVER, COVER, COVER);
        // Side skirts hang down so the plate reads as having thickness.
        box(pose, out, light, overlay, -1.14f, y0, HINGE_Z, -1.0f, HINGE_Y, plate - thick,
                COVER, COVER, COVER, COVER);
        // Mirror of the left skirt, filling the gap between the hinge depth and the plate.
        box(pose, out, light, overlay, 1.0f, y0, HINGE_Z, 1.14f, HINGE_Y, plate - thick,
                COVER, COVER, COVER, COVER);
        // Bottom lip.
        box(pose, out, light, overlay, -1.0f, y0, HINGE_Z, 1.0f, y0 + 0.14f, plate - thick,
                COVER, COVER, COVER, COVER);
    }

    /**
     * Screen quad for its own shader. The vertex colour carries the scroll
     * phase, lock-on level, pulse phase and impact flash; U selects the
     * progress frame.
     */
    private void screen(PoseStack.Pose pose, VertexConsumer out, float sec, float t) {
        // Screen is dark before a cast and after tick 486, when the cover starts closing.
        boolean lit = t >= 0f && t < 486f;
        // Power ramps over ticks 9 to 21, then the smoothstep line eases both ends; e.g. t = 15
        // gives 0.5.
        float power = lit ? Mth.clamp((t - 9f) / 12f, 0f, 1f) : 0f;
        // Smoothstep: 3p² - 2p³, still 0 at 0 and 1 at 1.
        power = power * power * (3f - 2f * power);
        // Only the fractional part of the pulse count is passed, so the shader sees a 0..1 saw.
        float phase = lit && t >= 9f
                ? (float) (pulse(t) % 1.0) : 0f;
        // Impact flash starts at 1 on the strike and fades to 0 over eight ticks.
        float flare = lit && t >= 352f
                ? Math.max(0f, 1f - (t - 352f) / 8f) : 0f;
        // Progress, quantized to twenty steps of four U units each.
        float u = lit
                ? Mth.clamp((t - 9f) / 343f, 0f, 1f)
                : 0f;
        // Example: t = 180.5 gives 171.5 / 343 = 0.5, which rounds to step 10 and U 40; the quad
        // spans U 39 to 41.
        u = Math.round(u * 20) * 4f;
        // Scroll phase loops every two seconds of wall-clock time.
        float drift = (sec * 0.5f) % 1f;

        // Screen rectangle sits inside the bezel, just in front of its face at z 0.93.
        float x0 = -1.12f, x1 = 1.12f;
        float y0 = 6.18f, y1 = 8.52f, z = 0.935f;
        // V runs from -1 to 1 so the shader gets coordinates centred on the quad.
        out.addVertex(pose, x0, y0, z).setUv(u - 1f, -1f).setColor(drift, power, phase, flare);
        out.addVertex(pose, x1, y0, z).setUv(u + 1f, -1f).setColor(drift, power, phase, flare);
        out.addVertex(pose, x1, y1, z).setUv(u + 1f, 1f).setColor(drift, power, phase, flare);
        out.addVertex(pose, x0, y1, z).setUv(u - 1f, 1f).setColor(drift, power, phase, flare);
    }

    /** Pulse count: 0.6 per second at first, speeding up until the strike. */
    private static double pulse(double t) {
        // t is in ticks, twenty per second; before start the rate is a flat 0.6 pulses per second,
        // so t = 29 gives exactly 0.6.
        int start = 29;
        // Only reached for t >= 9, so the result is never negative here.
        if (t < start) return (t - 9.0) / 20.0 * 0.6;
        // span is the ramp length in seconds: 323 / 20 = 16.15.
        double span = (352 - start) / 20.0;
        double s = Math.min(t - start, 352 - start) / 20.0;
        // k runs from 0 at start to 1 at the strike.
        double k = s / span;
        // The rate is 0.6 + 3.4 * k² pulses per second, rising from 0.6 to 4.0 at the strike, on top
        // of the 0.6 pulses counted before start. s is capped at span, so the count stops advancing
        // after t = 352.
        return (start - 9.0) / 20.0 * 0.6 + 0.6 * s + 3.4 * span * k * k * k / 3.0;
    }

    // === Signal ===============================================================

    private void glow(PoseStack.Pose pose, VertexConsumer out,
                      float sec, float t, float cover, boolean firstPerson) {
        // Billboard axes from the inverse view rotation. First-person poses are
        // used as they are; otherwise the model-view matrix is applied first.
        Matrix4f world = firstPerson
                ? new Matrix4f(pose.pose())
                : RenderSystem.getModelViewMatrixCopy().mul(pose.pose());
        // The inverse of the rotation part maps view-space X and Y back into model space, so quads
        // built on right and up face the camera.
        Matrix3f inv = new Matrix3f(world).invert();
        // Normalising removes the 1/16 scale carried by the pose, so sprite sizes stay in pixel
        // units.
        Vector3f right = new Vector3f(inv.transform(new Vector3f(1, 0, 0))).normalize();
        Vector3f up = new Vector3f(inv.transform(new Vector3f(0, 1, 0))).normalize();

        // Same live window as button tint and screen.
        boolean live = t >= 0f && t < 486f;

        // Screen underglow.
        Vector3f face = new Vector3f(0f, 7.35f, 1f);
        // Fixed model axes: plane quads built on these stay flat against the front of the remote
        // rather than facing the camera.
        Vector3f panelX = new Vector3f(1, 0, 0), panelY = new Vector3f(0, 1, 0);
        // Idle, the underglow sits at 35 percent; from tick 9 of a cast it is full.
        float lock = live && t >= 9f ? 1f : 0.35f;
        // Same eight-tick fade as the screen flash; lock plus flare can exceed 1 and is capped in
        // vert.
        float flare = live && t >= 352f
                ? Math.max(0f, 1f - (t - 352f) / 8f) : 0f;
        // Red-tinted halo behind the screen, slightly larger than the screen quad.
        plane(pose, out, face, panelX, panelY, 1.9f, 1.7f, HALO,
                1f, 0.12f, 0.16f, 0.22f * lock + 0.9f * flare);

        // Button wash, growing as the cover opens.
        Vector3f bt = new Vector3f(0f, 3.95f, 1.6700001f);
        // beat swings between 0.5 and 1.0, about 1.4 Hz while live and 0.3 Hz idle.
        float beat = 0.75f + 0.25f * Mth.sin(sec * (live ? 9f : 2f));
        // Half-size grows from 1.4 closed to 2.6 fully open; alpha from 0.12 to 0.52 before the
        // beat.
        billboard(pose, out, right, up, bt,
                1.4f + 1.2f * cover, HALO, 1f, 0.1f, 0.14f, (0.12f + 0.4f * cover) * beat);

        // Antenna tip: fast blink while live, a short flash every 1.4 s otherwise.
        float pulse = live ? (Mth.sin(sec * 18f) > 0 ? 1f : 0.25f) : (sec % 1.4f < 0.12f ? 1f : 0.15f);
        // Just above the antenna tip box.
        Vector3f diode = new Vector3f(-1.2f, 13.76f, 0f);
        // Outer halo swells with the blink: half-size 1.5 when on, 1.05 at 0.25.
        billboard(pose, out, right, up, diode, 0.9f + 0.6f * pulse, HALO, 1f, 0.12f, 0.15f, 0.8f * pulse);
        // Small white star core on top of the halo, same blink.
        billboard(pose, out, right, up, diode, 0.45f, STAR, 1f, 0.8f, 0.8f, 0.9f * pulse);

        // Status LEDs: green always on, red while live, amber blinking.
        float[][] status = {{0.3f, 1f, 0.45f}, {1f, 0.12f, 0.15f}, {1f, 0.65f, 0.15f}};
        // LEDs sit at x -0.5, 0 and 0.5 along a row just under the bezel.
        for (int i = 0; i < 3; i++) {
            Vector3f dot = new Vector3f(-0.5f + i * 0.5f, 5.68f, 0.83f);
            // Amber toggles with sin(11 sec) while live; idle it flashes for 0.1 s of every 2 s.
            float on = i == 0 ? 1f : i == 1 ? (live ? 1f : 0.12f)
                    : (live ? (Mth.sin(sec * 11f) > 0 ? 1f : 0.2f) : (sec % 2f < 0.1f ? 1f : 0.1f));
            plane(pose, out, dot, panelX, panelY, 0.24f, 0.24f, HALO,
                    status[i][0], status[i][1], status[i][2], 0.9f * on);
        }
    }

    /**
     * Square plane on the camera axes: both half-extents equal half.
     */
    private static void billboard(PoseStack.Pose pose, VertexConsumer out,
                                  Vector3fc right, Vector3fc up, Vector3fc at,
                                  float half, int shape, float r, float g, float b, float a) {
        plane(pose, out, at, right, up, half, half, shape, r, g, b, a);
    }

    private static void plane(PoseStack.Pose pose, VertexConsumer out, Vector3fc at,
                              Vector3fc axis, Vector3fc up, float sx, float sy,
                              int shape, float r, float g, float b, float a) {
        // Near-zero alpha adds nothing under additive blending, so the four vertices are skipped.
        if (a <= 0.004f) return;
        // Each shape takes four units of U.
        float u = shape * 4f;
        // Corners go counter-clockwise from bottom-left, with U spanning shape*4 ± 1 and V -1 to
        // 1.
        vert(out, pose, at, axis, up, -sx, -sy, u - 1, -1, r, g, b, a);
        vert(out, pose, at, axis, up, sx, -sy, u + 1, -1, r, g, b, a);
        vert(out, pose, at, axis, up, sx, sy, u + 1, 1, r, g, b, a);
        vert(out, pose, at, axis, up, -sx, sy, u - 1, 1, r, g, b, a);
    }

    private static void vert(VertexConsumer out, PoseStack.Pose pose,
                             Vector3fc at, Vector3fc axis, Vector3fc up,
                             float sx, float sy, float u, float v,
                             float r, float g, float b, float a) {
        // Position is at + axis·sx + up·sy; alpha is capped at 1 because callers add flash terms.
        out.addVertex(pose,
                        at.x() + axis.x() * sx + up.x() * sy,
                        at.y() + axis.y() * sx + up.y() * sy,
                        at.z() + axis.z() * sx + up.z() * sy)
                .setUv(u, v).setColor(r, g, b, Math.min(1f, a));
    }

    // === Geometry =============================================================

    private void prism(
            PoseStack.Pose pose,
            VertexConsumer out,
            int light,
            int overlay,
            float halfX,
            float halfZ,
            float chamfer,
            float bottom,
            float top,
            float[] front,
            float[] back,
            float[] side,
            float[] cap
    ) {
        // Octagon outline in XZ, walked around the perimeter starting on the front edge; every
        // call passes a positive chamfer, so no edge has zero length.
        float[][] ring = {
                {halfX - chamfer, halfZ},
                {-halfX + chamfer, halfZ},
                {-halfX, halfZ - chamfer},
                {-halfX, -halfZ + chamfer},
                {-halfX + chamfer, -halfZ},
                {halfX - chamfer, -halfZ},
                {halfX, -halfZ + chamfer},
                {halfX, halfZ - chamfer}
        };
        for (int i = 0; i < ring.length; i++) {
            float[] a = ring[i];
            float[] b = ring[(i + 1) % ring.length];
            // Rotating the edge direction gives its outward normal: e.g. edge 0 from (hx-c, hz) to
            // (-hx+c, hz) gives (0, 2hx-2c), pointing +Z, and picks the front tile.
            float dx = b[1] - a[1], dz = a[0] - b[0];
            float len = (float) Math.sqrt(dx * dx + dz * dz);
            dx /= len;
            dz /= len;
            // Axis-aligned normals score ±1 and pick front, back or side; the equal chamfers give
            // diagonal normals near ±0.707, caught below.
            float[] tile = dz > 0.9f ? front : dz < -0.9f ? back : side;
            // Chamfer faces take a one-pixel column of the side tile.
            if (Math.abs(dx) < 0.9f && Math.abs(dz) < 0.9f) {
                // A fresh one-pixel-wide array, so the shared side tile is not changed.
                tile = new float[]{side[0], side[1], 1f, side[3]};
            }
            // Colour -1 is opaque white, leaving the texture untinted.
            quad(pose, out, light, overlay, -1, new Vector3f(dx, 0f, dz), tile,
                    b[0], bottom, b[1], a[0], bottom, a[1],
                    a[0], top, a[1], b[0], top, b[1]);
        }

        // Three quads tile the octagon cap: a front band, a middle band and a back band, sharing
        // ring points 2, 3, 6 and 7.
        int[][] caps = {{0, 1, 2, 7}, {7, 2, 3, 6}, {6, 3, 4, 5}};
        for (int[] quad : caps) {
            float[] p1 = ring[quad[0]], p2 = ring[quad[1]], p3 = ring[quad[2]], p4 = ring[quad[3]];
            // Top and bottom list the same corners in reverse order so each faces outward along
            // its normal.
            quad(pose, out, light, overlay, -1, new Vector3f(0f, 1f, 0f), cap,
                    p1[0], top, p1[1], p4[0], top, p4[1], p3[0], top, p3[1], p2[0], top, p2[1]);
            quad(pose, out, light, overlay, -1, new Vector3f(0f, -1f, 0f), cap,
                    p2[0], bottom, p2[1], p3[0], bottom, p3[1], p4[0], bottom, p4[1], p1[0], bottom, p1[1]);
        }
    }

    /** Box with untinted faces. */
    private void box(
            PoseStack.Pose pose,
            VertexConsumer out,
            int light,
            int overlay,
            float x0,
            float y0,
            float z0,
            float x1,
            float y1,
            float z1,
            float[] front,
            float[] back,
            float[] sides,
            float[] cap
    ) {
        // 0xFFFFFFFF is opaque white, so the texture shows unchanged.
        box(pose, out, light, overlay, x0, y0, z0, x1, y1, z1, front, back, sides, cap, 0xFFFFFFFF);
    }

    /** {@code color} tints every face. */
    private void box(
            PoseStack.Pose pose,
            VertexConsumer out,
            int light,
            int overlay,
            float x0,
            float y0,
            float z0,
            float x1,
            float y1,
            float z1,
            float[] front,
            float[] back,
            float[] sides,
            float[] cap,
            int color
    ) {
        // Front face sits at z1 and faces +Z; each face lists its bottom corners first, which quad
        // maps to the tile's bottom edge.
        quad(pose, out, light, overlay, color, new Vector3f(0, 0, 1), front,
                x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        quad(pose, out, light, overlay, color, new Vector3f(0, 0, -1), back,
                x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        // Both side faces take the same tile; the +X face is at x1 and the -X face at x0.
        quad(pose, out, light, overlay, color, new Vector3f(1, 0, 0), sides,
                x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        quad(pose, out, light, overlay, color, new Vector3f(-1, 0, 0), sides,
                x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        // Top and bottom share the cap tile.
        quad(pose, out, light, overlay, color, new Vector3f(0, 1, 0), cap,
                x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        quad(pose, out, light, overlay, color, new Vector3f(0, -1, 0), cap,
                x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
    }

    private void quad(
            PoseStack.Pose pose,
            VertexConsumer out,
            int light,
            int overlay,
            int color,
            Vector3fc normal,
            float[] tile,
            float... xyz
    ) {
        // Vertex order is bottom-left, bottom-right, top-right, top-left; V = 1 is the bottom of
        // the tile because texture V grows downward.
        float[][] uvs = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        for (int i = 0; i < 4; i++) {
            // Example with FRONT {0, 0, 28, 74}: the first vertex gets UV (0, 74/128), the third
            // (28/128, 0).
            out.addVertex(pose, xyz[i * 3], xyz[i * 3 + 1], xyz[i * 3 + 2])
                    .setColor(color)
                    .setUv((tile[0] + tile[2] * uvs[i][0]) / SHEET, (tile[1] + tile[3] * uvs[i][1]) / SHEET)
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    @Override
    public void getExtents(Consumer<Vector3fc> out) {
        // Bit 0 of i picks X, bit 1 picks Y and bit 2 picks Z, giving all eight corners of a box
        // in block units.
        for (int i = 0; i < 8; i++) {
            // These bounds cover the geometry after the 1/16 scale and half-block offset, e.g. the
            // antenna tip at 13.92 pixels is 0.87 blocks, under 0.88.
            out.accept(new Vector3f(
                    (i & 1) == 0 ? 0.37f : 0.63f,
                    (i & 2) == 0 ? -0.06f : 0.88f,
                    (i & 4) == 0 ? 0.43f : 0.62f
            ));
        }
    }

    /**
     * Carries no data; MAP_CODEC encodes it as a unit value.
     */
    public record Unbaked() implements NoDataSpecialModelRenderer.Unbaked {

        @Override
        public NoDataSpecialModelRenderer bake(SpecialModelRenderer.BakingContext context) {
            // Each bake returns a new renderer, but interpolation state stays in the shared
            // statics.
            return new RemoteRenderer();
        }

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }
    }
}
