package dev.aek.shootingstardemo.client.fx;

import dev.aek.shootingstardemo.magic.Skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3x2fStack;

/**
 * On-screen titles for cast skills: a gilded, letter-spaced tier line above the skill's name,
 * which settles in from a larger scale, holds for a moment and then fades. A gradient rule sweeps
 * out from the centre under each name.
 */
public final class CastTitles {

    /**
     * The age sits in a one-element array so tick() can advance it in place inside the immutable
     * record.
     */
    private record Title(Skill skill, boolean empowered, int[] age) {}

    private static final int LIFE = 70; // 3.5s
    private static final List<Title> TITLES = new ArrayList<>();

    private CastTitles() {}

    public static void show(Skill skill, boolean empowered, Vec3 at) {
        Minecraft mc = Minecraft.getInstance();
        // Casts more than 160 blocks from the player, or with no player at all, show no title.
        if (mc.player == null || mc.player.position().distanceTo(at) > 160) return;
        // Removing by skill identity means a recast replaces the old title and its age restarts at
        // zero.
        TITLES.removeIf(t -> t.skill == skill); // re-activating the same one restarts, never stacks
        TITLES.add(new Title(skill, empowered, new int[1]));
        while (TITLES.size() > 2) TITLES.removeFirst(); // at most two on screen
    }

    static void tick() {
        // Ages by one per tick and drops a title once it passes LIFE, so each title lasts 70
        // ticks.
        TITLES.removeIf(t -> ++t.age[0] > LIFE);
    }

    public static void render(GuiGraphicsExtractor g, float partial) {
        Overlay.begin(g);
        draw(g, partial);
        Overlay.end(g);
    }

    private static void draw(GuiGraphicsExtractor g, float partial) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int cx = Overlay.width(g) / 2;
        int y = Overlay.height(g) / 4 + 6;

        for (Title t : TITLES) {
            float age = t.age[0] + partial;
            // Fast in, long hold, gentle out.
            float in = Mth.clamp(age / 7f, 0f, 1f);
            // Holds at 1 until age 54, then falls linearly to 0 at age 70.
            float out = 1f - Mth.clamp((age - (LIFE - 16f)) / 16f, 0f, 1f);
            float a = in * out;
            // A skipped title doesn't advance y, so the next title takes its slot.
            if (a < 0.03f) continue;
            int ai = (int) (a * 255);

            // 1) The gilded tier line, letter-spaced.
            String tier = t.skill.tier();
            // The gap starts at 4 spaces and closes to 1 once `in` reaches 1 at age 7.
            String spaced = spaced(tier.toUpperCase(), 1 + (int) ((1f - in) * 3)); // closes up as it arrives
            g.centeredText(font, spaced, cx, y, (ai << 24) | 0xE8C66A);

            // 2) The name — large, haloed, tinted by its skill colour, shrinking to size as it settles in.
            String name = t.skill.title();
            // Fits the name to 55% of the screen width; max(1, …) avoids dividing by zero for an
            // empty name.
            float fit = Overlay.width(g) * 0.55f / Math.max(1, font.width(name));
            // Capped at 2.6x, and the name starts 1.45x its final scale, shrinking over the first
            // 7 ticks.
            float ns = Math.min(2.6f, fit) * (1f + (1f - in) * 0.45f);
            int c = t.skill.color();
            Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            pose.translate(cx, y + 14);
            pose.scale(ns, ns);
            int w = font.width(name);
            // soft glow halo
            int glow = (int) (ai * 0.28f);
            // Eight one-pixel offsets around the name, drawn at 28% of the title's alpha.
            for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++)
                if (dx != 0 || dy != 0)
                    g.text(font, name, -w / 2 + dx, dy, (glow << 24) | (c & 0xFFFFFF), false);
            g.text(font, name, -w / 2, 0, (ai << 24) | 0xFFFFFF, false); // crisp white core
            // The skill colour at 55% alpha over the white core tints it without hiding it.
            g.text(font, name, -w / 2, 0, ((int) (ai * 0.55f) << 24) | (c & 0xFFFFFF), false);
            pose.popMatrix();

            // 3) The rule: a sweep out from the centre under the name.
            int ruleW = (int) (w * ns * 0.55f * Mth.clamp(age / 14f, 0f, 1f));
            int ry = y + 14 + (int) (10 * ns) + 3;
            for (int x = 0; x < 6; x++) { // gradient bands
                // Bands narrow from the full rule width to 1/6 of it. Alpha rises from 25% to
                // 100%, so overlapping bands make the centre brightest.
                int w0 = ruleW * (6 - x) / 6;
                int ra = (int) (ai * (0.25f + 0.15f * x));
                g.fill(cx - w0, ry, cx + w0, ry + 1, (ra << 24) | 0xE8C66A);
            }
            // The next title stacks below this one, with the step set by this name's scale.
            y += (int) (10 * ns) + 26;
        }
    }

    /**
     * Inserts `gap` spaces between characters but none after the last. An empty string stays
     * empty.
     */
    private static String spaced(String s, int gap) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            b.append(s.charAt(i));
            if (i < s.length() - 1) b.append(" ".repeat(gap));
        }
        return b.toString();
    }
}
