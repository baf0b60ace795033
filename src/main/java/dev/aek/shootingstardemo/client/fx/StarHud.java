package dev.aek.shootingstardemo.client.fx;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The film HUDs' drawing helpers, in the {@link Overlay} frame with ARGB colours, and the
 * SS-01 uplink overlay of The Shooting Star. Text is placed by its top edge.
 */
public final class StarHud {
    private static final int RED = 0xFF3348;
    private static final int PALE = 0xFFD6DC;

    private StarHud() {
    }

    /** Text with its left edge at x. */
    public static void text(GuiGraphicsExtractor g, Font font, String s, int x, int y, int argb, float scale) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(font, s, 0, 0, argb, false);
        g.pose().popMatrix();
    }

    /** Text centred on x. */
    public static void centered(GuiGraphicsExtractor g, Font font, String s, int x, int y, int argb, float scale) {
        text(g, font, s, x - Math.round(font.width(s) * scale / 2F), y, argb, scale);
    }

    /** Text with its right edge at x. */
    public static void right(GuiGraphicsExtractor g, Font font, String s, int x, int y, int argb, float scale) {
        text(g, font, s, x - Math.round(font.width(s) * scale), y, argb, scale);
    }

    /** Centred text between four small corner brackets. */
    public static void bracketed(GuiGraphicsExtractor g, Font font, String s, int x, int y, int argb, float scale) {
        centered(g, font, s, x, y, argb, scale);
        int half = Math.round(font.width(s) * scale / 2F) + 6;
        int top = y - 3, bottom = y + Math.round(font.lineHeight * scale) + 2;
        corner(g, x - half, top, 4, 1, 1, argb);
        corner(g, x + half, top, 4, -1, 1, argb);
        corner(g, x - half, bottom, 4, 1, -1, argb);
        corner(g, x + half, bottom, 4, -1, -1, argb);
    }

    /** A one-pixel L whose arms run arm pixels from (x, y) along dx and dy (each +1 or -1). */
    public static void corner(GuiGraphicsExtractor g, int x, int y, int arm, int dx, int dy, int argb) {
        fill(g, x, y, x + dx * arm, y + dy, argb);
        fill(g, x, y, x + dx, y + dy * arm, argb);
    }

    /** A square outline of half-size half around (cx, cy). */
    public static void box(GuiGraphicsExtractor g, int cx, int cy, int half, int argb) {
        g.outline(cx - half, cy - half, half * 2, half * 2, argb);
    }

    private static void fill(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int argb) {
        g.fill(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), argb);
    }

    /**
     * The SS-01 overlay over The Shooting Star's cutscene: StarPath's tags sized by their radius,
     * its range, and the target, faded in by the cutscene weight.
     */
    static void render(GuiGraphicsExtractor g, Frame f, StarFx fx, float ct, float weight) {
        Font font = f.minecraft().font;
        int w = Overlay.width(g), h = Overlay.height(g);
        // The same fade as GungnirHud: hidden below a weight of about 0.19, opaque from 0.81.
        float a = Mth.clamp(weight * 1.6F - 0.3F, 0F, 1F);
        if (a <= 0.01F) {
            return;
        }
        int ai = (int) (a * 255);
        int red = (ai << 24) | RED;
        int pale = (int) (ai * 0.55F) << 24 | PALE;
        int m = 12, arm = 22;
        corner(g, m, m, arm, 1, 1, red);
        corner(g, w - m, m, arm, -1, 1, red);
        corner(g, m, h - m, arm, 1, -1, red);
        corner(g, w - m, h - m, arm, -1, -1, red);
        text(g, font, "UPLINK // SS-01 > THE SHOOTING STAR", m + 6, m + 6, red, 1);
        right(g, font, String.format(Locale.ROOT, "RANGE %,.0f KM", StarPath.rangeKm(ct)), w - m - 6, m + 6, red, 1);
        Vec3 target = fx.target();
        right(g, font, String.format(Locale.ROOT, "TARGET %d / %d / %d",
                Mth.floor(target.x), Mth.floor(target.y), Mth.floor(target.z)), w - m - 6, h - m - 14, pale, 1);

        StarPath.Cam cam = StarPath.camera(ct);
        // The half-FOV tangent that Cam.project divides by, to size a radius in the same units.
        double t = Math.tan(Math.toRadians(cam.fov()) * 0.5);
        for (StarPath.Tag tag : StarPath.tags(ct)) {
            double[] p = cam.project(tag.rel());
            // As in GungnirHud: dropped behind the camera, or beyond 1.9 half-heights sideways or
            // just past the top or bottom edge. y in -1..1 spans the screen height.
            if (p == null || Math.abs(p[0]) > 1.9 || Math.abs(p[1]) > 1.05) {
                continue;
            }
            int x = (int) (w / 2.0 + p[0] * h / 2.0), y = (int) (h / 2.0 - p[1] * h / 2.0);
            // The body's apparent radius in pixels, at least the 7 of a point tag and at most the
            // screen height.
            int half = (int) Math.max(7, Math.min(h, tag.radius() / (p[2] * t) * h / 2.0));
            int col = tag.name().equals("TARGET") ? red : pale;
            box(g, x, y, half, col);
            text(g, font, tag.name(), x + half + 4, y - 9, col, 1);
            text(g, font, tag.detail(), x + half + 4, y + 1, pale, 1);
        }
    }
}
