package dev.aek.shootingstardemo.client.magic;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * The shared vocabulary for this mod's interface: the palette, the edge profiles
 * (C2 / C4 / C8 / PILL), the font levels, and the shader-drawn shapes.
 *
 * Shaped surfaces blit a single quad onto one pipeline; the mode, flags, color and
 * alpha are packed into the vertex color and the fragment shader draws the shape.
 */
public final class SaoUi {
    private SaoUi() {}

    // palette
    public static final int BACKDROP = 0xFFFFFF;
    public static final int PLATE = 0xFBFBFC;
    public static final int HEADER = 0xEEF0F3;
    public static final int BORDER = 0xC9CED6;
    public static final int INK = 0x3B4048;
    public static final int INK_DIM = 0x8A9099;
    public static final int INK_OFF = 0xB5BAC2;
    public static final int GOLD = 0xF4B63F;
    public static final int GOLD_PALE = 0xFFF4DC;
    public static final int SHADOW = 0x1A2230;
    public static final int READY = 0x2E9E5B;
    public static final int CLASH = 0xD94848;
    public static final int GLASS = 0xF2F8FF;

    // edge profiles
    public static final int C2 = 0;
    public static final int C4 = 1;
    public static final int C8 = 2;
    public static final int PILL = 3;

    // shape styles and flags
    public static final int FILL = 0;
    public static final int RING = 1;
    public static final int GLOW = 2;
    public static final int RING_THICK = 3;
    public static final int FACE = 4;
    public static final int CRACKING = 1;
    public static final int FLAT = 2;
    public static final int TRI = 1 << 6;

    // font levels, in tenths of a design pixel
    private static final int[] LEVELS = {10, 15, 20, 25, 30, 40, 50};
    private static final FontDescription[] TEXT = fonts("text");
    private static final FontDescription[] CAPTION = fonts("caption");
    private static final FontDescription[] TITLE = fonts("title");
    /**
     * An index into LEVELS; 2 is the 2.0 level until resolution is called.
     */
    private static int level = 2;

    private static final Identifier NOISE =
            Identifier.fromNamespaceAndPath("shooting_star_demo", "textures/gui/white_space_noise.png");
    /**
     * Registered during class initialization, which is what init triggers.
     */
    private static final RenderPipeline PIPELINE =
            // GUI_TEXTURED's blend and depth state, with this mod's shader
            RenderPipelines.register(RenderPipeline.builder(RenderPipelines.GUI_TEXTURED_SNIPPET)
                    .withLocation(Identifier.fromNamespaceAndPath("shooting_star_demo", "pipeline/white_space"))
                    .withVertexShader(Identifier.fromNamespaceAndPath("shooting_star_demo", "core/white_space"))
                    .withFragmentShader(Identifier.fromNamespaceAndPath("shooting_star_demo", "core/white_space"))
                    .build());
    /**
     * Mode numbers fill the low four bits of the packed color's top byte, so they must stay below
     * 16.
     */
    private static final int PLATE_MODE = 0, SHADOW_MODE = 1, DISC_MODE = 2, ARC_MODE = 3,
            WIPE_MODE = 4, SHARD_MODE = 5, RETICLE_MODE = 6, RULE_MODE = 7;

    /** Flag for the mirror shard's body. */
    public static final int MIRROR = 4;
    // {@link #ruleSegment} fade bits
    public static final int RULE_IN = 0b01;
    public static final int RULE_OUT = 0b10;
    /**
     * Fade bits travel in the three-bit flag field, so only these three fit.
     */
    public static final int RULE_FLAT = 0b100;

    /** Loading the class registers the pipeline. */
    public static void init() {
    }

    private static FontDescription[] fonts(String face) {
        FontDescription[] out = new FontDescription[LEVELS.length];
        for (int i = 0; i < LEVELS.length; i++) {
            out[i] = new FontDescription.Resource(Identifier.fromNamespaceAndPath(
                    "shooting_star_demo", "white_space_" + face + "_" + LEVELS[i]));
        }
        return out;
    }

    /** Adopt a screen's effective resolution: picks the font level closest to it. */
    public static void resolution(float pixelsPerDesign) {
        level = levelFor(pixelsPerDesign);
    }

    private static int levelFor(float pixelsPerDesign) {
        int best = 0;
        for (int i = 1; i < LEVELS.length; i++) {
            // The strict comparison keeps the lower level on a tie: 2.25 is as close to 20 as to
            // 25, and 20 is picked.
            if (Math.abs(LEVELS[i] / 10f - pixelsPerDesign) < Math.abs(LEVELS[best] / 10f - pixelsPerDesign)) {
                best = i;
            }
        }
        return best;
    }

    /** A caption at the font level closest to the given GUI scale. */
    public static net.minecraft.network.chat.MutableComponent screenCaption(net.minecraft.network.chat.Component c, float guiScale) {
        int at = levelFor(guiScale);
        return c.copy().withStyle(s -> s.withFont(CAPTION[at]));
    }

    public static MutableComponent text(Component c) {
        return c.copy().withStyle(s -> s.withFont(TEXT[level]));
    }

    public static MutableComponent text(String s) {
        return text(Component.literal(s));
    }

    public static MutableComponent caption(Component c) {
        return c.copy().withStyle(s -> s.withFont(CAPTION[level]));
    }

    public static MutableComponent caption(String s) {
        return caption(Component.literal(s));
    }

    public static MutableComponent title(String s) {
        return Component.literal(s).withStyle(style -> style.withFont(TITLE[level]));
    }

    /** Uppercase with a space between letters and a double space for a plain space. */
    public static String spaced(String s) {
        String up = s.toUpperCase(Locale.ROOT);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < up.length(); i++) {
            char c = up.charAt(i);
            // A space becomes two spaces plus the separators on each side, so "ab c" gives "A B",
            // four spaces, then "C".
            b.append(c == ' ' ? "  " : String.valueOf(c));
            // There is no separator after the last character.
            if (i < up.length() - 1) {
                b.append(' ');
            }
        }
        return b.toString();
    }

    public static int argb(float alpha, int rgb) {
        // Masking drops any alpha already in rgb; alpha outside [0, 1] is clamped.
        return Mth.clamp(Math.round(alpha * 255f), 0, 255) << 24 | (rgb & 0x00FFFFFF);
    }

    /** a → b per channel, t in [0, 1]. */
    public static int mix(int a, int b, float t) {
        t = Mth.clamp(t, 0, 1);
        int r = Math.round(Mth.lerp(t, a >> 16 & 0xFF, b >> 16 & 0xFF));
        int g = Math.round(Mth.lerp(t, a >> 8 & 0xFF, b >> 8 & 0xFF));
        int bl = Math.round(Mth.lerp(t, a & 0xFF, b & 0xFF));
        // The result carries no alpha byte; pass it through argb before drawing with it.
        return r << 16 | g << 8 | bl;
    }

    /** A plate at any edge profile and color, optionally bordered. */
    public static void plate(GuiGraphicsExtractor g, int x, int y, int w, int h, int rgb, float alpha, int corner, boolean border) {
        int c565 = rgb565(rgb);
        // Two bits of edge profile and the border flag at bit 2 fill the three-bit flag field. The
        // 565 color goes high byte in red and low byte in green.
        shape(g, PLATE_MODE, (corner & 0b11) | (border ? 1 << 2 : 0), x, y, w, h, c565 >> 8, c565, alpha8(alpha));
    }

    /** A drop shadow extending 8px (16px when wide) past the plate. */
    public static void shadow(GuiGraphicsExtractor g, int x, int y, int w, int h, int rgb, float alpha, int corner, boolean wide) {
        // The quad grows by m on every side of the plate.
        int m = wide ? 16 : 8;
        int c565 = rgb565(rgb);
        shape(g, SHADOW_MODE, (corner & 0b11) | (wide ? 1 << 2 : 0), x - m, y - m, w + 2 * m, h + 2 * m,
                c565 >> 8, c565, alpha8(alpha));
    }

    /** A circle of diameter {@code d} in the given style. */
    public static void disc(GuiGraphicsExtractor g, int x, int y, int d, int rgb, float alpha, int style) {
        int c565 = rgb565(rgb);
        shape(g, DISC_MODE, style, x, y, d, d, c565 >> 8, c565, alpha8(alpha));
    }

    /** A ring arc covering {@code fraction} of a circle of diameter {@code d}. */
    public static void arc(GuiGraphicsExtractor g, int x, int y, int d, int rgb, float fraction, float alpha) {
        // This return is needed because eighths maps zero alpha to code 0, which means one eighth,
        // not nothing.
        if (alpha <= 0f) {
            return;
        }
        int c565 = rgb565(rgb);
        // Here alpha rides the flag bits and blue carries the fraction, so a zero fraction still
        // draws.
        shape(g, ARC_MODE, eighths(alpha), x, y, d, d, c565 >> 8, c565, alpha8(fraction));
    }

    /** A full-screen wipe at the given progress. */
    public static void wipe(GuiGraphicsExtractor g, int w, int h, float reveal, float alpha) {
        // 16-bit precision, split over two color channels
        int p = Math.round(Mth.clamp(reveal, 0, 1) * 65535f);
        // The high byte goes in red and the low byte in green: reveal 0.5 gives 32768, so red is
        // 0x80 and green 0x00.
        shape(g, WIPE_MODE, 0, 0, 0, w, h, p >> 8, p, alpha8(alpha));
    }

    /** A 64px shard at the origin. */
    public static void shard(GuiGraphicsExtractor g, int rgb, float alpha, int flags) {
        int c565 = rgb565(rgb);
        shape(g, SHARD_MODE, flags, 0, 0, 64, 64, c565 >> 8, c565, alpha8(alpha));
    }

    /**
     * The mirror shard: {@code cx}, {@code cy} in [0, 1] are packed ×2047 into the
     * texture coordinates, {@code tilt} rides the red byte and {@code zoom} the green.
     */
    public static void mirrorShard(GuiGraphicsExtractor g, float cx, float cy, float tilt, float zoom, float alpha,
                                   boolean cracking) {
        int px = Mth.clamp(Math.round(cx * 2047f), 0, 2047);
        int py = Mth.clamp(Math.round(cy * 2047f), 0, 2047);
        // Converts radians to a fraction of a turn, offset by half: tilt 0 gives 0.5, which
        // becomes red 128.
        float turn = Mth.positiveModulo(tilt / (Mth.PI * 2f) + 0.5f, 1f);
        int r = Mth.clamp(Math.round(turn * 255f), 0, 255);
        // Zoom 0.8 maps to 0 and 1.3 to 255; values outside that range are clamped.
        int gz = Mth.clamp(Math.round((zoom - 0.8f) / 0.5f * 255f), 0, 255);
        int a = alpha8(alpha);
        if (a <= 0) {
            return;
        }
        // Same layout as shape: the marker bit, the MIRROR and CRACKING flags in bits 4–6, then
        // the mode.
        int color = (0x80 | (MIRROR | (cracking ? CRACKING : 0)) << 4 | SHARD_MODE) << 24
                | r << 16 | gz << 8 | a;
        // Against the 128-wide texture, u runs from px + 0.25 to px + 0.75, so the whole part
        // carries px to the shader; v carries py the same way.
        g.blit(PIPELINE, WhiteSpaceMirror.ID, 0, 0, 128f * (px + 0.25f), 128f * (py + 0.25f), 64, 64, 128, 128, color);
    }

    /** A 24px reticle centered on ({@code cx}, {@code cy}). */
    public static void reticle(GuiGraphicsExtractor g, int cx, int cy, int rgb, float hover, float alpha) {
        if (alpha <= 0f) {
            return;
        }
        int c565 = rgb565(rgb);
        // The offset of 12 is half of 24, which centers the quad. Blue carries hover, and alpha is
        // quantized into the flag bits.
        shape(g, RETICLE_MODE, eighths(alpha), cx - 12, cy - 12, 24, 24, c565 >> 8, c565, alpha8(hover));
    }

    /** A section rule with no end fades. */
    public static void rule(GuiGraphicsExtractor g, int x, int y, int w, int rgb, float grow, float densityAlpha) {
        ruleSegment(g, x, y, w, rgb, grow, densityAlpha, 0);
    }

    /** A rule segment: {@code onto} mixed from white by {@code densityAlpha}, drawn
     * to {@code grow}, with {@link #RULE_IN} / {@link #RULE_OUT} / {@link #RULE_FLAT}
     * fade bits. */
    public static void ruleSegment(GuiGraphicsExtractor g, int x, int y, int w, int onto, float grow, float densityAlpha, int fade) {
        if (densityAlpha <= 0f || grow <= 0f) {
            return;
        }
        // densityAlpha 0 gives white and 1 gives onto.
        int c565 = rgb565(mix(0xFFFFFF, onto, densityAlpha));
        // A band 6 pixels tall, centered on y.
        shape(g, RULE_MODE, fade, x, y - 3, w, 6, c565 >> 8, c565, alpha8(grow));
    }

    private static int rgb565(int rgb) {
        // Keeps the top 5, 6 and 5 bits of each channel: GOLD 0xF4B63F packs to 0xF5A7.
        return (rgb >> 19 & 0x1F) << 11 | (rgb >> 10 & 0x3F) << 5 | (rgb >> 3 & 0x1F);
    }

    private static int alpha8(float a) {
        return Mth.clamp(Math.round(a * 255f), 0, 255);
    }

    /** Alpha in eighths, as 0..7 for the three flag bits. */
    private static int eighths(float alpha) {
        // Alpha 1 gives 7 and alpha 0.5 gives 3. Anything under 0.1875 gives 0, which still means
        // one eighth.
        return Mth.clamp(Math.round(alpha * 8f) - 1, 0, 7);
    }

    private static void shape(GuiGraphicsExtractor g, int mode, int flags, int x, int y, int w, int h, int r, int gr, int b) {
        // Zero-size quads never draw. Other modes are skipped when blue, their alpha, is zero; the
        // four listed modes are never skipped on blue, and arc, reticle and rule check their own
        // alpha first.
        if (w <= 0 || h <= 0 || (mode != WIPE_MODE && mode != ARC_MODE && mode != RETICLE_MODE && mode != RULE_MODE && b <= 0)) {
            return;
        }
        // In the top byte, bit 7 is always set, the flags sit in bits 4–6 and the mode in bits
        // 0–3. The low three bytes are mode-specific.
        int color = (0x80 | ((flags & 0b111) << 4 | mode)) << 24
                | (r & 0xFF) << 16 | (gr & 0xFF) << 8 | (b & 0xFF);
        // Against the 2w-wide texture, u runs from w + 0.25 to w + 0.75. The whole part hands the
        // quad width to the shader and the fraction gives the position across it; v does the same
        // for h.
        g.blit(PIPELINE, NOISE, x, y,
                2f * w * (w + 0.25f), 2f * h * (h + 0.25f),
                w, h, 2 * w, 2 * h, color);
    }
}
