package dev.aek.shootingstardemo.client.magic;

import dev.aek.shootingstardemo.magic.Skill;
import dev.aek.shootingstardemo.magic.SkillSet;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;

/**
 * Shared drawing helpers for skill cards: art, recharge shade, key caps, the
 * corner jewel and fading rules.
 */
final class SkillArt {
    private SkillArt() {}

    static final int ART_W = 64;
    static final int ART_H = 32;
    static int argb(int alpha, int rgb) {
        // Clamped, so a computed alpha outside 0–255 cannot spill into the sign bit or the color
        // bytes.
        return Math.max(0, Math.min(255, alpha)) << 24 | (rgb & 0x00FFFFFF);
    }
    static final int CLASH = 0xff5a5a;

    /** The skill's art, dimmed while it recharges. */
    static void art(GuiGraphicsExtractor graphics, SkillSet set, Skill skill, int x, int y) {
        boolean ready = ClientSkills.remaining(skill) <= 0;
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                set.art(skill), x, y, ART_W, ART_H, ready ? 0xffffffff : 0xff7a7480);
    }

    /** The recharge shade: rising from the base in proportion to the time left,
     * topped with the skill's color, with the remaining seconds over it. */
    static void recharge(GuiGraphicsExtractor graphics, Font font, Skill skill, int x, int y) {
        int remaining = ClientSkills.remaining(skill);
        if (remaining <= 0) {
            return;
        }
        // At least one row is shaded while recharging, so a nearly ready skill still shows it;
        // half recharged fills 16 of 32 rows.
        int lift = Math.max(1, Math.round(ART_H * ClientSkills.recharging(skill)));
        graphics.fill(x, y + ART_H - lift, x + ART_W, y + ART_H, 0x9a05020a);
        // A one-pixel line in the skill's color marks the top of the shade.
        graphics.fill(x, y + ART_H - lift, x + ART_W, y + ART_H - lift + 1, argb(0xc0, skill.color()));
        // Ticks are rounded up to whole seconds at 20 per second: 1 and 20 ticks show 1s, and 21
        // shows 2s.
        String secs = (remaining + 19) / 20 + "s";
        graphics.text(font, secs,
                x + (ART_W - font.width(secs)) / 2 + 1, y + 12 + 1, 0xffffffff, true);
    }

    /** A key label in a small box whose right and bottom edges sit at
     * {@code right} and {@code bottom}. */
    static void keyCap(GuiGraphicsExtractor graphics, Font font, String name, int right, int bottom, int accent) {
        // The box is five pixels wider than the text, with three pixels of left padding.
        int w = font.width(name) + 5;
        int x = right - w;
        int y = bottom - 11;
        graphics.fill(x, y, right, bottom, 0xf0120a18);
        graphics.outline(x, y, w, 11, argb(0xe0, accent));
        graphics.text(font, name, x + 3, y + 2, argb(0xff, accent), false);
    }

    /** The card's corner jewel: a small diamond in the given color with a pale center. */
    static void jewel(GuiGraphicsExtractor graphics, int cx, int cy, int color) {
        // A 5×1 bar, a 3×3 square and a 1×5 bar overlap to form the diamond; the last fill is the
        // pale center pixel.
        graphics.fill(cx - 2, cy,     cx + 3, cy + 1, argb(0xff, color));
        graphics.fill(cx - 1, cy - 1, cx + 2, cy + 2, argb(0xff, color));
        graphics.fill(cx,     cy - 2, cx + 1, cy + 3, argb(0xff, color));
        graphics.fill(cx,     cy,     cx + 1, cy + 1, 0xfffff6d8);
    }

    /** A horizontal rule, brightest in the middle and fading toward both ends. */
    static void rule(GuiGraphicsExtractor graphics, int x, int y, int w, int rgb, int alpha) {
        for (int s = 0; s < 6; s++) {
            // Six nested layers, each inset a further w/12 at each end, so alpha stacks toward the
            // middle. Alpha 120 gives layers of 20 through 70, and the last one spans the middle
            // sixth.
            int inset = w * s / 12;
            graphics.fill(x + inset, y, x + w - inset, y + 1, argb(alpha / 6 + alpha * s / 12, rgb));
        }
    }

    /** {@link #rule}'s vertical sibling. */
    static void column(GuiGraphicsExtractor graphics, int x, int y, int h, int rgb, int alpha) {
        for (int s = 0; s < 6; s++) {
            int inset = h * s / 12;
            graphics.fill(x, y + inset, x + 1, y + h - inset, argb(alpha / 6 + alpha * s / 12, rgb));
        }
    }

}
