/*
 * Draws the uplink HUD for a scripted sequence, driven entirely by the sequence time ct and a fade
 * alpha. render fades the whole overlay, hides it between ct 292 and 362, draws a common frame
 * (corner brackets, header, elapsed time, impact countdown, target coordinates) and then picks one
 * scene helper by ct band. Colours are packed ARGB built once per call from the faded alpha and
 * passed down to the helpers. World-anchored labels come from GungnirPath's scripted camera shot,
 * projected by the private project method, not from the live game camera.
 */
package dev.aek.shootingstardemo.client.fx;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Gungnir's uplink overlay. It is laid out on the shared {@link Overlay}
 * frame, and all text goes through {@link StarHud}.
 */
final class GungnirHud {
    /**
     * Plain RGB with no alpha byte; the alpha is ORed into the top byte at draw time.
     */
    private static final int EMBER = 0xFF5A1F;
    private static final int PALE = 0xFFE2CC;
    private static final int CYAN = 0x7FE2FF;
    private static final int WHITE = 0xFFFFFF;
    /**
     * Order matters: entry i shows ONLINE once activation reaches (i + 0.5) / 7, so the list
     * lights top to bottom.
     */
    private static final String[] SYSTEMS = {"MAGNETOSPHERE TAP", "COIL BANK A",
        "COIL BANK B", "COIL BANK C", "COIL BANK D", "BREECH", "TRACK SYNC"};

    private GungnirHud() {
    }

    static void render(GuiGraphicsExtractor g, Frame f, GungnirFx fx, float ct, float alpha) {
        Minecraft mc = f.minecraft();
        Font font = mc.font;
        int w = Overlay.width(g), h = Overlay.height(g);
        // Remaps alpha so readouts appear late and saturate early, e.g. alpha 0.1875 gives 0, 0.5
        // gives 0.5, and anything from 0.8125 up gives 1.
        float a = Mth.clamp(alpha * 1.6F - 0.3F, 0F, 1F);
        if (a <= 0.01F) {
            return;
        }
        // No readouts at all during this stretch of the sequence.
        if (ct >= 292F && ct < 362F) {
            return;
        }
        // Alpha byte 0..255 shared by every colour built below.
        int ai = (int) (a * 255);
        // True when floor(ct * 3) is a multiple of 13, giving a brief header colour swap at
        // irregular-looking intervals.
        boolean flicker = (int) (ct * 3F) % 13 == 0;
        int ember = (ai << 24) | EMBER;
        // Pale text runs at 55% of the current alpha; the shift binds before the OR, so the RGB
        // bits stay intact.
        int pale = (int) (ai * 0.55F) << 24 | PALE;
        int white = (ai << 24) | WHITE;
        // m is the margin from each frame edge and arm the length of each corner bracket arm.
        int m = 12, arm = 22;
        // The two sign arguments point each bracket's arms inward from its corner.
        StarHud.corner(g, m, m, arm, 1, 1, ember);
        StarHud.corner(g, w - m, m, arm, -1, 1, ember);
        StarHud.corner(g, m, h - m, arm, 1, -1, ember);
        StarHud.corner(g, w - m, h - m, arm, -1, -1, ember);
        StarHud.text(g, font, "UPLINK // SS-03 > GUNGNIR", m + 6, m + 6, flicker ? pale : ember, 1);
        // ct / 20 is shown as seconds, e.g. ct 100 prints "T+05.00".
        StarHud.text(g, font, String.format(Locale.ROOT, "T+%05.2f", ct / 20F), m + 6, m + 17, pale, 1);

        // Counts down to ct 322, e.g. ct 300 gives (322 - 300) / 20 = 1.1 and prints "IMPACT
        // T-01.10".
        String impact = ct < 322F
            ? String.format(Locale.ROOT, "IMPACT T-%05.2f",
            Math.max(0F, (322F - ct) / 20F))
            : "IMPACT CONFIRMED";
        StarHud.right(g, font, impact, w - m - 6, m + 6, ember, 1);
        Vec3 target = fx.target();
        StarHud.right(g, font, String.format(Locale.ROOT, "TARGET %d / %d / %d",
                Mth.floor(target.x), Mth.floor(target.y), Mth.floor(target.z)),
            w - m - 6, h - m - 14, pale, 1);

        // Scene bands by ct: lock below 54, space to 110, jupiter to 146, load to 168, laps to
        // 252, release to 262 and flight to 292; from 362 the confirmation shows.
        if (ct < 54F) {
            if (ct >= 9F) {
                // The aim point is lifted half a block above the target; when no screen point
                // comes back, the lock box is skipped.
                float[] p = FxManager.project(target.add(0, 0.5, 0), g);
                if (p != null) {
                    // The lock box shrinks onto the target over eight ticks.
                    float lock = Mth.clamp((ct - 9F) / 8F, 0F, 1F);
                    // Half-size goes from 60 to 9, e.g. ct 13 gives lock 0.5 and a half-size of
                    // 34.
                    int hs = (int) Mth.lerp(lock, 60F, 9F);
                    StarHud.box(g, (int) p[0], (int) p[1], hs, ember);
                    StarHud.text(g, font, "KINETIC LOCK", (int) p[0] + hs + 4, (int) p[1] - 9, ember, 1);
                    StarHud.text(g, font, String.format(Locale.ROOT, "ZONE \u00d8%d \u00b7 PLANE TO GROUND",
                        800), (int) p[0] + hs + 4, (int) p[1] + 1, pale, 1);
                }
            }
        } else if (ct < 110F) {
            space(g, font, ct, w, h, ai, ember, pale);
        } else if (ct < 146F) {
            jupiter(g, font, ct, w, h, ai, ember, pale, white);
        } else if (ct < 168F) {
            load(g, font, ct, w, h, ai, ember, pale, white);
        } else if (ct < 252F) {
            laps(g, font, ct, w, h, ai, ember, pale, white);
        } else if (ct < 262F) {
            // Toggles colour every 1.5 units of ct.
            boolean blink = (int) (ct / 1.5F) % 2 == 0;
            StarHud.bracketed(g, font, "RELEASE", w / 2, h / 2 - 70, blink ? white : ember, 3F);
        } else if (ct < 292F) {
            flight(g, font, ct, w, h, ai, ember, pale, white);
        } else if (ct >= 362F) {
            // Fades the confirmation in over ct 362 to 372, e.g. ct 367 gives half of ai.
            int confirmAlpha = (int) (ai * Mth.clamp((ct - 322F - 40F) / 10F, 0F, 1F));
            StarHud.bracketed(g, font, "IMPACT CONFIRMED", w / 2, h - m - 52, (confirmAlpha << 24) | EMBER, 2F);
            StarHud.centered(g, font, String.format(Locale.ROOT,
                    "ZONE \u00d8%d PLANED \u00b7 SPIRE STANDING \u00b7 %d M",
                    800, 384),
                w / 2, h - m - 28, (confirmAlpha << 24) | PALE, 1.25F);
        }
    }

    // === World-anchored telemetry ===

    private static int[] project(GungnirPath.Shot c, StarPath.V rel, int w, int h) {
        // Depth along the shot's forward axis; points at or behind the camera plane are rejected.
        double z = rel.dot(c.fwd());
        if (z <= 1e-12) {
            return null;
        }
        // Dividing by depth times the half-FOV tangent maps the vertical FOV edge to ±1.
        double t = Math.tan(Math.toRadians(c.fov()) * 0.5);
        double x = rel.dot(c.right()) / (z * t);
        double y = rel.dot(c.up()) / (z * t);
        // Horizontal limit 1.9 admits frames up to about 1.9 times wider than tall; the vertical
        // limit allows a small overhang.
        if (Math.abs(x) > 1.9 || Math.abs(y) > 1.05) {
            return null;
        }
        // Both axes scale by h / 2 so pixels stay square, e.g. x 0.5 on a 1262 by 710 frame lands
        // at 631 + 177.5, stored as 808.
        return new int[] {(int) (w / 2.0 + x * h / 2.0), (int) (h / 2.0 - y * h / 2.0)};
    }

    private static void tags(GuiGraphicsExtractor g, Font font,
                             float ct, int w, int h, int a, int ember, int pale) {
        GungnirPath.Shot cam = GungnirPath.shot(ct);
        // Each tag's rel vector is relative to the shot, matching what project expects.
        for (GungnirPath.Tag tag : GungnirPath.tags(ct)) {
            int[] p = project(cam, tag.rel(), w, h);
            if (p == null) {
                continue;
            }
            // Target, breech and anything mentioning SS-03 are drawn in ember; all other tags are
            // cyan.
            boolean hot = tag.name().equals("TARGET") || tag.name().equals("BREECH")
                || tag.detail().contains("SS-03");
            int col = hot ? ember : (a << 24) | CYAN;
            StarHud.box(g, p[0], p[1], 7, col);
            StarHud.text(g, font, tag.name(), p[0] + 11, p[1] - 9, col, 1);
            StarHud.text(g, font, tag.detail(), p[0] + 11, p[1] + 1, pale, 1);
        }
    }

    // === Scene readouts ===

    private static void space(GuiGraphicsExtractor g, Font font,
                              float ct, int w, int h, int a, int ember, int pale) {
        tags(g, font, ct, w, h, a, ember, pale);
        // Log-scale readout, e.g. 25,000 km gives power 4 and frac 0.398, so the bar fills about
        // 47 of 120 units; ranges under 1 km clamp to power 0.
        double km = GungnirPath.rangeKm(ct);
        int power = (int) Math.floor(Math.log10(Math.max(km, 1)));
        StarHud.text(g, font, String.format(Locale.ROOT, "SCALE 10^%d KM", power), 18, h - 40, ember, 1.5F);
        StarHud.text(g, font, String.format(Locale.ROOT, "RANGE %,.0f KM", km), 18, h - 24, pale, 1);
        float frac = (float) (Math.log10(Math.max(km, 1)) - power);
        // A one-unit pale track with a three-unit ember fill drawn over it.
        g.fill(18, h - 46, 138, h - 45, pale);
        g.fill(18, h - 48, 18 + (int) (120 * frac), h - 45, ember);
        if (ct >= 84F && ct < 100F) {
            boolean blink = (int) (ct / 2F) % 2 == 0;
            StarHud.bracketed(g, font, "RELAY \u00b7 JUPITER 5.2 AU",
                w / 2, 30, blink ? ember : pale, 1.5F);
        }
    }

    private static void jupiter(GuiGraphicsExtractor g, Font font,
                                float ct, int w, int h, int a, int ember, int pale, int white) {
        tags(g, font, ct, w, h, a, ember, pale);
        // Title fades in over ct 113 to 116 and out over 130 to 136.
        float title = window(ct, 113F, 116F, 130F, 136F);
        if (title > 0.01F) {
            int b = (int) (a * title);
            // Horizontal shake of up to 6 units until ct 119, then steady.
            int jitter = ct < 119F ? (int) (Math.sin(ct * 91.0) * 6) : 0;
            StarHud.centered(g, font, "THE SHOOTING STAR", w / 2 + jitter, h / 2 - 96,
                (b << 24) | EMBER, 4F);
            StarHud.centered(g, font,
                "SS-03 GUNGNIR \u00b7 MASS DRIVER \u00b7 JUPITER \u00b7 RING 1.22 RJ \u00b7 536,000 KM ROUND",
                w / 2, h / 2 - 54, (b << 24) | PALE, 1.25F);
        }
        if (ct >= 124F) {
            // Activation is treated as 0..1; it drives the banner, the coil count and the
            // checklist together.
            float act = GungnirPath.activation(ct);
            StarHud.bracketed(g, font,
                act < 0.999F ? "ACCELERATOR WAKING" : "ACCELERATOR ONLINE",
                w / 2, 30, act < 0.999F && (int) (ct / 2F) % 2 == 0 ? pale : ember, 1.5F);
            StarHud.centered(g, font,
                String.format(Locale.ROOT, "COILS %,d / 670,000", (int) (act * 670000)),
                w / 2, h - 60, white, 1.25F);
            // Boot sequence checklist.
            int x0 = w - 170, y0 = h / 2 - 50;
            StarHud.text(g, font, "SYSTEMS", x0, y0 - 14, pale, 1);
            for (int i = 0; i < SYSTEMS.length; i++) {
                // First entry lights at act 1/14, about 0.071, and the last at 13/14, about 0.929.
                boolean on = act >= (i + 0.5F) / SYSTEMS.length;
                StarHud.text(g, font, SYSTEMS[i], x0, y0 + i * 11, on ? ((a << 24) | CYAN) : pale, 1);
                StarHud.right(g, font, on ? "ONLINE" : "\u00b7 \u00b7 \u00b7",
                    x0 + 150, y0 + i * 11, on ? ((a << 24) | CYAN) : pale, 1);
            }
        }
    }

    private static void load(GuiGraphicsExtractor g, Font font,
                             float ct, int w, int h, int a, int ember, int pale, int white) {
        int x0 = 24, y0 = h / 2 - 40;
        StarHud.text(g, font, "PAYLOAD", x0, y0, pale, 1);
        StarHud.text(g, font, "GUNGNIR", x0, y0 + 12, ember, 2F);
        StarHud.text(g, font, "LENGTH 1,020 M \u00b7 \u00d8 36 M", x0, y0 + 34, white, 1);
        StarHud.text(g, font, "MASS 9.1E10 KG \u00b7 W-OS LATTICE", x0, y0 + 45, white, 1);
        StarHud.text(g, font, "CORE: INERT \u00b7 NO WARHEAD", x0, y0 + 56, pale, 1);
        boolean locked = ct >= 160F;
        boolean blink = (int) (ct / 2F) % 2 == 0;
        StarHud.bracketed(g, font, locked ? "BREECH LOCKED" : "LOADING",
            w / 2, 30, locked || blink ? ember : pale, 1.5F);
    }

    private static void laps(GuiGraphicsExtractor g, Font font,
                             float ct, int w, int h, int a, int ember, int pale, int white) {
        double laps = GungnirPath.laps(ct);
        // Shown lap is the one in progress, capped at 7, e.g. laps 2.05 gives lap 3.
        int lap = Math.min(7, (int) Math.floor(laps) + 1);
        double into = laps - Math.floor(laps);
        // The banner flashes white during the first 0.12 of each lap after the first.
        boolean justPassed = into < 0.12 && laps >= 1;
        StarHud.bracketed(g, font, String.format(Locale.ROOT, "LAP %d / %d", lap, 7),
            w / 2, 30, justPassed ? white : ember, 2F);
        double c = GungnirPath.speedC(ct);
        StarHud.centered(g, font, String.format(Locale.ROOT, "VELOCITY %.4f c", c),
            w / 2, h - 64, white, 1.5F);
        // Velocity bar.
        int bw = 220;
        g.fill(w / 2 - bw / 2, h - 44, w / 2 + bw / 2, h - 43, pale);
        // Fill width is bw times the speed fraction, e.g. 0.5 c fills 110 of 220.
        g.fill(w / 2 - bw / 2, h - 46, w / 2 - bw / 2 + (int) (bw * c), h - 43, ember);
        // Lap pips.
        for (int i = 1; i <= 7; i++) {
            // Seven pips spaced 20 apart from w / 2 - 60; pip i fills once laps reaches i.
            int x = w / 2 - 60 + (i - 1) * 20;
            boolean done = laps >= i;
            g.fill(x, h - 34, x + 12, h - 30, done ? ember : pale);
        }
    }

    private static void flight(GuiGraphicsExtractor g, Font font,
                               float ct, int w, int h, int a, int ember, int pale, int white) {
        tags(g, font, ct, w, h, a, ember, pale);
        double km = GungnirPath.rangeKm(ct);
        StarHud.centered(g, font, String.format(Locale.ROOT, "RANGE %,.0f KM", km),
            w / 2, h - 64, white, 1.5F);
        StarHud.centered(g, font, String.format(Locale.ROOT, "VELOCITY %.4f c", GungnirPath.speedC(ct)),
            w / 2, h - 44, pale, 1);
        // Debris banner blinks over ct 264 to 277; from 282 the terminal banner holds steady.
        if (ct >= 264F && ct < 277F) {
            boolean blink = (int) (ct / 1.5F) % 2 == 0;
            StarHud.bracketed(g, font, "DEBRIS FIELD \u00b7 MAIN BELT",
                w / 2, 30, blink ? ember : pale, 1.5F);
        } else if (ct >= 282F) {
            StarHud.bracketed(g, font, "TERMINAL \u00b7 SOL-3", w / 2, 30, ember, 1.5F);
        }
    }

    private static float window(float t, float in0, float in1, float out0, float out1) {
        // Product of a rising ramp over in0..in1 and a falling ramp over out0..out1, e.g.
        // window(133, 113, 116, 130, 136) is 1 × 0.5 = 0.5.
        return Mth.clamp((t - in0) / (in1 - in0), 0F, 1F)
            * (1F - Mth.clamp((t - out0) / (out1 - out0), 0F, 1F));
    }
}
