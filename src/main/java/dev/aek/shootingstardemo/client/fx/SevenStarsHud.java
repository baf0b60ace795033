package dev.aek.shootingstardemo.client.fx;

import dev.aek.shootingstardemo.star.Dipper;
import dev.aek.shootingstardemo.star.SevenStars;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The uplink console for the Seven Stars preset (SS-04).
 *
 * <p>Two distinct displays. In-world it is a targeting array locking onto the seven
 * star-nodes, followed by impact callouts and the link count. In space it is a navigation
 * readout: parallax tags on the fixed stars, the range, the title card, and the launcher
 * status board showing which array is online and which has fired.
 */
final class SevenStarsHud {

    private static final int VIOLET = 0xB8A8FF;
    private static final int PALE = 0xE8E2FF;
    private static final int CYAN = 0x7FE2FF;
    private static final int WHITE = 0xFFFFFF;

    private SevenStarsHud() {}

    static void render(GuiGraphicsExtractor g, Frame frame, SevenStarsFx fx, float ct, float weight) {
        Minecraft minecraft = frame.minecraft();
        Font font = minecraft.font;
        int w = Overlay.width(g);
        int h = Overlay.height(g);
        // Opacity ramps with weight: nothing is drawn below about 0.19, and it is full from 0.8125
        // up. A weight of 0.5 gives 0.5, so a is 127.
        float fade = Mth.clamp(weight * 1.6F - 0.3F, 0f, 1f);
        if (fade <= 0.01F) {
            return;
        }
        int a = (int) (fade * 255.0F);
        // The header flickers on a fixed tick pattern.
        boolean flicker = ((int) (ct * 3)) % 13 == 0;
        int ink = (a << 24) | VIOLET;
        int dim = ((int) (a * 0.55F) << 24) | PALE;
        int bright = (a << 24) | WHITE;

        // Uplink frame + chrome.
        int m = 12;
        StarHud.corner(g, m, m, 22, +1, +1, ink);
        StarHud.corner(g, w - m, m, 22, -1, +1, ink);
        StarHud.corner(g, m, h - m, 22, +1, -1, ink);
        StarHud.corner(g, w - m, h - m, 22, -1, -1, ink);

        StarHud.text(g, font, "UPLINK // SS-04 > SEVEN STARS", m + 6, m + 6, flicker ? dim : ink, 1f);
        // Ticks are shown as seconds at 20 per second, so tick 290 reads T+14.50.
        StarHud.text(g, font, String.format(Locale.ROOT, "T+%05.2f", ct / 20f), m + 6, m + 17, dim, 1f);

        int landed = 0;
        for (int i = 0; i < 7; i++) {
            if (ct >= SevenStars.landTick(i)) {
                landed++;
            }
        }
        String clock = ct < 290.0F
                ? String.format(Locale.ROOT, "FIRST IMPACT T-%05.2f", (290.0F - ct) / 20f)
                : landed < 7
                        ? String.format(Locale.ROOT, "IMPACTS %d / 7", landed)
                        : ct < 440.0F ? "LINKING" : "URSA MAJOR BURNED";
        StarHud.right(g, font, clock, w - m - 6, m + 6, ink, 1f);

        Vec3 target = fx.target();
        StarHud.right(g, font,
                String.format(Locale.ROOT, "FIGURE %d / %d / %d",
                        Mth.floor(target.x), Mth.floor(target.y), Mth.floor(target.z)),
                w - m - 6, h - m - 14, dim, 1f);

        // The targeting array shows before tick 62 and from tick 272 on. Everything between is
        // drawn as the space console.
        if (ct < 62.0F || ct >= 272.0F) {
            world(g, font, fx, ct, w, h, a, ink, dim, bright);
        } else {
            space(g, font, fx, ct, w, h, a, ink, dim, bright);
        }
    }

    // -----------------------------------------------------------------------------------
    // IN WORLD — the targeting array
    // -----------------------------------------------------------------------------------

    private static void world(GuiGraphicsExtractor g, Font font, SevenStarsFx fx, float ct, int w, int h,
                              int a, int ink, int dim, int bright) {
        // Because of the split in render, this branch only runs for ticks 9 to 62 and 272 to 290.
        if (ct >= 9.0F && ct < 290.0F) {
            // Acquisition phase: reticles lock one by one, then the array declares.
            for (int i = 0; i < 7; i++) {
                float lock = SevenStarsFx.lock(ct, i);
                // Once locking, the reticle tracks the star high above its node; before that,
                // it sits on the node itself.
                Vec3 star = fx.node(i).add(0, 3600.0, 0);
                float[] at = lock > 0.01F ? FxManager.project(star, g) : FxManager.project(fx.node(i).add(0, 1, 0), g);
                if (at == null) {
                    continue;
                }
                // The reticle shrinks from 24 to 8 px as the lock completes, so a lock of 0.5
                // gives 16.
                int size = (int) Mth.lerp(lock, 24f, 8f);
                int col = lock > 0.99F ? ink : dim;
                StarHud.box(g, (int) at[0], (int) at[1], size, col);
                if (lock > 0.01F) {
                    // The star's own name tag fades in as it comes onto the array.
                    float start = 24 + i * 4;
                    // Star i's tag fades in over one tick from 24 + 4i, holds, then fades over
                    // two. Star 0 is out by 30, and the last star holds longer, fading from 62 to
                    // 64.
                    float hold = i < 6 ? 4.0F : 14.0F;
                    int b = (int) (a * window(ct, start, start + 1, start + hold, start + hold + 2));
                    if (b > 4) {
                        StarHud.text(g, font,
                                String.format(Locale.ROOT, "%s %s \u00b7 %.0f LY",
                                        Dipper.NAMES[i], Dipper.GREEK[i], Dipper.LY[i]),
                                (int) at[0] + size + 4, (int) at[1] - 4, (b << 24) | VIOLET, 1f);
                    }
                } else {
                    StarHud.text(g, font, "NODE " + (i + 1), (int) at[0] + size + 4, (int) at[1] - 4, col, 1f);
                }
            }
            if (ct >= 24.0F) {
                int locked = 0;
                for (int i = 0; i < 7; i++) {
                    // Uses the same 0.99 threshold that turns a reticle to full ink.
                    if (SevenStarsFx.lock(ct, i) > 0.99F) {
                        locked++;
                    }
                }
                StarHud.bracketed(g, font,
                        locked < 7
                                ? String.format(Locale.ROOT, "STELLAR LOCK %d / 7", locked)
                                : "URSA MAJOR \u00b7 ARRAY LINKED",
                        w / 2, 30, ink, 1.5F);
            }
            return;
        }
        // Arrival phase: per-impact callouts, the sequence board, and the link count.
        // Each impact callout holds for 14 ticks, fading out over the last four.
        for (int i = 0; i < 7; i++) {
            float s = ct - SevenStars.landTick(i);
            if (s >= 0 && s < 14) {
                // Full alpha until 10 ticks after landing, then linear to zero at 14. At s = 12 it
                // is half.
                int b = (int) (a * Mth.clamp(1f - (s - 10f) / 4f, 0f, 1f));
                // Shakes by up to 5 px only for the first 5 ticks after impact.
                int jitter = s < 5 ? (int) (Math.sin(ct * 91) * 5) : 0;
                StarHud.centered(g, font, "IMPACT " + (i + 1) + " \u00b7 " + Dipper.NAMES[i],
                        w / 2 + jitter, h / 2 - 80, (b << 24) | VIOLET, 3f);
                StarHud.centered(g, font,
                        String.format(Locale.ROOT, "%s URSAE MAJORIS \u00b7 %.0f LY \u00b7 CRATER \u00d8%d",
                                Dipper.GREEK[i], Dipper.LY[i], (int) (Dipper.craterRadius(i) * 2)),
                        w / 2, h / 2 - 46, (b << 24) | PALE, 1.25F);
            }
        }
        if (ct >= 290.0F && ct < 398.0F) {
            // The sequence board: seven slots, lit as each star lands.
            for (int i = 0; i < 7; i++) {
                boolean done = ct >= SevenStars.landTick(i);
                // Each slot is 12 px wide on a 20 px pitch, spanning w/2 - 70 to w/2 + 62.
                g.fill(w / 2 - 70 + i * 20, h - 40, w / 2 - 58 + i * 20, h - 36, done ? ink : dim);
            }
        }
        if (ct >= 398.0F && ct < 440.0F) {
            // One link is added every 5 ticks from 1 at tick 398, reaching 7 at 428. The clamp
            // holds it at 7 until 440.
            int links = Mth.clamp((int) ((ct - 398.0F) / 5.0F) + 1, 0, 7);
            StarHud.bracketed(g, font, String.format(Locale.ROOT, "LINK %d / 7", links), w / 2, 30, bright, 2f);
        }
        if (ct >= 470.0F) {
            // Fades in over ticks 470 to 480.
            int b = (int) (a * Mth.clamp((ct - 440.0F - 30.0F) / 10f, 0f, 1f));
            StarHud.bracketed(g, font, "CONSTELLATION BURNED", w / 2, h - 64, (b << 24) | VIOLET, 2f);
            StarHud.centered(g, font,
                    String.format(Locale.ROOT, "URSA MAJOR \u00b7 7 STARS \u00b7 7 LINES \u00b7 %.0f BLOCKS", 1440.0),
                    w / 2, h - 40, (b << 24) | PALE, 1.25F);
        }
    }

    // -----------------------------------------------------------------------------------
    // IN SPACE — the manoeuvre console
    // -----------------------------------------------------------------------------------

    /**
     * Project a world-frame offset from the meteor through the shot camera's frame. Returns
     * {@code [x, y]} in pixels, or {@code null} when it is behind the camera or far off-axis.
     */
    private static int[] project(SevenStarsPath.Shot cam, StarPath.V rel, int w, int h) {
        double z = rel.dot(cam.fwd());
        // A point on or behind the camera plane is dropped, and this also keeps the division below
        // away from zero.
        if (z <= 1e-18) {
            return null;
        }
        double t = Math.tan(Math.toRadians(cam.fov()) * 0.5);
        // Both axes are divided by the same half-height scale, so x is in half-heights. The 1.9
        // limit lets tags sit a little past the edge of a 16:9 screen, whose half-width is about
        // 1.78 half-heights.
        double x = rel.dot(cam.right()) / (z * t);
        double y = rel.dot(cam.up()) / (z * t);
        if (Math.abs(x) > 1.9 || Math.abs(y) > 1.05) {
            return null;
        }
        // Screen y grows downward, so y is subtracted from the centre.
        return new int[]{(int) (w / 2.0 + x * h / 2.0), (int) (h / 2.0 - y * h / 2.0)};
    }

    private static void space(GuiGraphicsExtractor g, Font font, SevenStarsFx fx, float ct, int w, int h,
                              int a, int ink, int dim, int bright) {
        SevenStarsPath.Shot cam = SevenStarsPath.shot(ct, fx.turn());
        // The title is fully up from tick 135 to 148. The tags use the complement, so they vanish
        // while it shows.
        float title = window(ct, 132.0F, 135.0F, 148.0F, 152.0F);
        float tags = 1f - title;

        // Parallax tags on the fixed stars, hidden while the title card is up.
        for (SevenStarsPath.Tag tag : tags > 0.02F ? SevenStarsPath.tags(ct, fx.turn()) : List.<SevenStarsPath.Tag>of()) {
            int[] p = project(cam, tag.rel(), w, h);
            if (p == null) {
                continue;
            }
            int col = fade(tag.name().equals("SOL") ? (a << 24) | CYAN : ink, tags);
            StarHud.box(g, p[0], p[1], 7, col);
            StarHud.text(g, font, tag.name(), p[0] + 11, p[1] - 9, col, 1f);
            StarHud.text(g, font, tag.detail(), p[0] + 11, p[1] + 1, fade(dim, tags), 1f);
        }

        // Range, in light-years until it drops below one light-year.
        double km = SevenStarsPath.rangeKm(ct, fx.turn());
        // Uses 9.4607e12 km per light-year, so 1.89214e14 km reads as 20.0 LY.
        String range = km > 9.4607e12
                ? String.format(Locale.ROOT, "RANGE %,.1f LY", km / 9.4607e12)
                : String.format(Locale.ROOT, "RANGE %,.0f KM", km);
        StarHud.text(g, font, range, 18, h - 24, dim, 1f);

        // Parallax reveal callout.
        if (ct >= 96.0F && ct < 130.0F) {
            // Toggles between ink and dim every 2 ticks.
            boolean blink = ((int) (ct / 2)) % 2 == 0;
            StarHud.bracketed(g, font, "PARALLAX \u00b7 THE FIGURE ONLY HOLDS FROM SOL", w / 2, 30,
                    blink ? ink : dim, 1.5F);
        }

        // The title card, then its facts line.
        if (title > 0.01F) {
            int b = (int) (a * title);
            int jitter = ct < 138.0F ? (int) (Math.sin(ct * 91) * 6) : 0;
            StarHud.centered(g, font, "THE SHOOTING STAR", w / 2 + jitter, h / 2 - 96, (b << 24) | VIOLET, 4f);
            StarHud.centered(g, font, "SS-04 SEVEN STARS \u00b7 STELLAR ARRAY \u00b7 URSA MAJOR \u00b7 79-123 LY",
                    w / 2, h / 2 - 54, (b << 24) | PALE, 1.25F);
        }

        // Launcher status board: online / waiting / fired.
        if ((ct >= 150.0F && ct < 192.0F)
                || (ct >= 208.0F && ct < 236.0F)) {
            int x0 = w - 170;
            int y0 = h / 2 - 50;
            StarHud.text(g, font, "ARRAYS", x0, y0 - 14, dim, 1f);
            for (int i = 0; i < 7; i++) {
                boolean on = SevenStarsPath.awake(ct, i) > 0.5F;
                // A value of zero or above counts as fired, and fired takes priority over online.
                boolean fired = SevenStarsPath.fired(ct, i) >= 0;
                int col = fired ? bright : (on ? (a << 24) | CYAN : dim);
                StarHud.text(g, font, Dipper.NAMES[i], x0, y0 + i * 11, col, 1f);
                StarHud.right(g, font, fired ? "FIRED" : (on ? "ONLINE" : "\u00b7 \u00b7 \u00b7"),
                        x0 + 150, y0 + i * 11, col, 1f);
            }
        }
        if (ct >= 208.0F && ct < 236.0F) {
            // One shot is counted every 4 ticks from 1 at tick 208, reaching 7 at 232.
            int n = Mth.clamp((int) ((ct - 208.0F) / 4f) + 1, 1, 7);
            StarHud.bracketed(g, font, String.format(Locale.ROOT, "FIRE %d / 7", n), w / 2, 30, bright, 2f);
        }
        if (ct >= 192.0F && ct < 208.0F) {
            StarHud.bracketed(g, font, "URSA MAJOR \u00b7 7 ARMED \u00b7 SOL-3", w / 2, 30, ink, 1.5F);
        }
    }

    /**
     * Scales only the alpha byte and keeps the colour. The unsigned shift stops alpha 0x80 and
     * above from turning negative, so 0xFF at k 0.5 gives 0x7F.
     */
    private static int fade(int argb, float k) {
        return ((int) ((argb >>> 24) * k) << 24) | (argb & 0xFFFFFF);
    }

    /**
     * Rises from 0 to 1 between in0 and in1, falls back to 0 between out0 and out1, and is the
     * product of the two. The in and out edges must differ, or the division is by zero.
     */
    private static float window(float t, float in0, float in1, float out0, float out1) {
        return Mth.clamp((t - in0) / (in1 - in0), 0f, 1f)
                * (1f - Mth.clamp((t - out0) / (out1 - out0), 0f, 1f));
    }
}
