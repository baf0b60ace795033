/*
 * Builds the Gungnir cutscene as twelve back-to-back shots on a fixed tick timeline. Each shot is
 * a lambda that turns the subject, the frame's partial tick and an eased 0..1 progress into a
 * camera pose. Most shots place the camera relative to the target using home, the flat direction
 * back toward the caster, and side, its horizontal perpendicular, so the framing follows wherever
 * the caster stands. The film runs from tick 0 to 475, then fades out over 14 ticks.
 */
package dev.aek.shootingstardemo.client.cinematic;

import dev.aek.shootingstardemo.client.fx.GungnirFx;
import dev.aek.shootingstardemo.star.Gungnir;
import dev.aek.shootingstardemo.star.StarSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Gungnir's cutscene. */
public final class GungnirCutscenes {
    private GungnirCutscenes() {
    }

    /**
     * Plain linear blend with no clamp: k=0 gives a, k=1 gives b.
     */
    private static double lerp(float k, double a, double b) {
        return a + (b - a) * k;
    }

    /** Flat direction from the target back toward the caster (or behind the caster when on top of it). */
    private static Vec3 home(Subject x, float partial) {
        // Subtracting the target from the feet points from the target toward the caster, and
        // dropping y keeps the camera offsets level.
        Vec3 d = x.feet(partial).subtract(x.target());
        Vec3 flat = new Vec3(d.x, 0, d.z);
        // Within one block horizontally the direction is unstable, so it falls back to the reverse
        // of the subject's forward vector.
        return flat.lengthSqr() < 1 ? x.forward().scale(-1) : flat.normalize();
    }

    /**
     * Turns a horizontal direction a quarter turn about the vertical axis, so (1,0,0) becomes
     * (0,0,1), and keeps its length.
     */
    private static Vec3 side(Vec3 dir) {
        return new Vec3(-dir.z, 0, dir.x);
    }

    /** The full-frame, priority 2 cutscene: the cast, the throw, the fall, the impact and the aftermath. */
    public static Cutscene gungnir(Subject s, GungnirFx fx) {
        StarSkill skill = StarSkill.GUNGNIR;
        List<Shot> shots = new ArrayList<>();
        // Tick landmarks: the climb ends at 66, the high hold lasts until 300, the ground view of
        // the fall runs to impact at 322, and boom comes 19 ticks later at 341.
        int space = 62;
        int back = 300;
        int impact = 322;
        int boom = impact + 19;

        // Shot offsets scale with the effect's size, never below 0.3.
        double K = Math.max(fx.scale, 0.3);
        // Computed once, at the boom tick, so all three shots around the ring keep the camera at
        // one fixed distance from the target.
        double ringDistance = Gungnir.front(boom, fx.R);

        // Close on the caster's hand.
        shots.add(Shot.cut(0, 8, (x, p, k) -> {
            Vec3 feet = x.feet(p);
            Vec3 hand = x.frame(feet, 0.36, 1.38, 0.62);
            return new CameraPose(
                    x.frame(feet, lerp(k, 1.35, 1.2), lerp(k, 1.7, 1.6), lerp(k, 2.1, 1.85)),
                    hand, 40, 0);
        }));

        // Over the shoulder, the lens narrowing down onto the target.
        shots.add(Shot.cut(8, 28, (x, p, k) -> {
            Vec3 feet = x.feet(p);
            // The look point slides from 24 blocks above the target down to 3 while the field of
            // view narrows from 60 to 34.
            Vec3 at = x.target().add(0, lerp(k, 24, 3), 0);
            return new CameraPose(x.frame(feet, 1.1, 2.2, -3.3), at, (float) lerp(k, 60, 34), 0);
        }));

        // From beside the target, looking up.
        shots.add(Shot.cut(28, 44, (x, p, k) -> {
            Vec3 t = x.target();
            Vec3 h = home(x, p);
            Vec3 pos = t.add(h.scale(lerp(k, 8, 6.5))).add(side(h).scale(3)).add(0, lerp(k, 1, 1.3), 0);
            // Squaring k keeps the tilt slow at first, then the look point races from 2 to 160
            // blocks up.
            return new CameraPose(Terrain.above(pos, 2.5), t.add(0, lerp(k * k, 2, 160), 0),
                    (float) lerp(k, 62, 72), (float) lerp(k, 0, -3));
        }));

        // Up.
        shots.add(Shot.sweep(44, space + 4, 3, (x, p, k) -> {
            Vec3 t = x.target();
            Vec3 h = home(x, p);
            // The camera climbs quadratically, from 6 blocks at k=0 to 486 at k=1, and drifts out
            // along home by 4% of its height, about 23.4 blocks at the top.
            double up = 6 + 480.0 * k * k;
            return new CameraPose(t.add(h.scale(4 + up * 0.04)).add(0, up, 0), t,
                    (float) lerp(k, 72, 64), 0);
        }));

        // Hold high above the target.
        shots.add(Shot.cut(space + 4, back, (x, p, k) -> {
            Vec3 above = x.target().add(0, 480, 0);
            return new CameraPose(above, above.add(home(x, p).scale(10)).add(0, 40, 0), 70, 0);
        }));

        // Back on the ground, watching the fall come down.
        shots.add(Shot.cut(back, impact, (x, p, k) -> {
            Vec3 t = x.target();
            Vec3 h = home(x, p);
            float e = k * k;
            // The cap of 520 holds until (1-k)^0.75 drops below 500/9000, near k=0.979. Until then
            // the look eases only from 494 to about 416 blocks up, and at k=1 it aims 16 blocks
            // above the target.
            double fall = 20 + 9000 * Math.pow(Math.max(1.0 - k, 0), 0.75);
            Vec3 pos = t.add(h.scale(lerp(k, 160, 150) * K)).add(side(h).scale(20 * K)).add(0, 2.5, 0);
            return new CameraPose(
                    Terrain.above(pos, 2.5),
                    t.add(0, Math.min(fall, 520) * lerp(e, 0.95, 0.8), 0),
                    (float) lerp(k, 64, 58), (float) lerp(k, 2, -1));
        }));

        // Impact, seen from high above.
        shots.add(Shot.cut(impact, impact + 7, (x, p, k) -> {
            Vec3 t = x.target();
            Vec3 h = home(x, p);
            Vec3 pos = t.add(h.scale(ringDistance)).add(side(h).scale(-50 * K)).add(0, lerp(k, 390, 370) * K, 0);
            return new CameraPose(Terrain.above(pos, 2.5),
                    t.add(h.scale(50 * K)).add(0, 10, 0), (float) lerp(k, 74, 78), (float) lerp(k, -4, -6));
        }));

        // Low and to the side, looking up.
        shots.add(Shot.cut(impact + 7, impact + 13, (x, p, k) -> {
            Vec3 t = x.target();
            Vec3 h = home(x, p);
            Vec3 pos = t.add(h.scale(ringDistance + 18 * K)).add(side(h).scale(46 * K)).add(0, 3, 0);
            return new CameraPose(Terrain.above(pos, 2.5),
                    t.add(0, lerp(k, 240, 300), 0), (float) lerp(k, 76, 80), (float) lerp(k, 5, 3));
        }));

        // At the ring's edge.
        shots.add(Shot.cut(impact + 13, boom, (x, p, k) -> {
            Vec3 t = x.target();
            Vec3 h = home(x, p);
            Vec3 pos = t.add(h.scale(ringDistance)).add(side(h).scale(12 * K)).add(0, 5, 0);
            return new CameraPose(Terrain.above(pos, 2.5), t.add(0, lerp(k, 30, 20), 0), (float) lerp(k, 66, 72), 0);
        }));

        // The detonation: rising away from the ring.
        shots.add(Shot.sweep(boom, boom + 40, 2, (x, p, k) -> {
            Vec3 t = x.target();
            Vec3 h = home(x, p);
            // The camera moves 4*K blocks in toward the target while it swings out to the side and
            // rises from 5 to 48 times K.
            Vec3 pos = t.add(h.scale(ringDistance - 4 * k * K)).add(side(h).scale(lerp(k, 12, 20) * K))
                    .add(0, lerp(k * k, 5, 48) * K, 0);
            return new CameraPose(Terrain.above(pos, 2.5), t.add(0, lerp(k, 20, 70), 0),
                    (float) lerp(k, 72, 66), (float) lerp(k, -2, 0));
        }));

        // Wide pull in toward the target.
        shots.add(Shot.sweep(boom + 40, boom + 100, 8, (x, p, k) -> {
            Vec3 t = x.target();
            Vec3 h = home(x, p);
            Vec3 pos = t.add(h.scale(lerp(k, 200, 105) * K)).add(side(h).scale(lerp(k, -40, -22) * K))
                    .add(0, lerp(k, 14, 34), 0);
            return new CameraPose(Terrain.above(pos, 2.5),
                    t.add(0, lerp(k * k, 40, 300), 0), (float) lerp(k, 62, 76), 0);
        }));

        // Back behind the caster, looking at the sky over the target.
        shots.add(Shot.sweep(boom + 100, boom + 134, 10, (x, p, k) -> {
            Vec3 feet = x.feet(p);
            Vec3 h = home(x, p);
            // This shot is anchored on the caster's feet rather than the target, and its offsets
            // are not scaled by K.
            Vec3 pos = feet.add(h.scale(lerp(k, 3.2, 5))).add(side(h).scale(lerp(k, 1.4, 2.2)))
                    .add(0, lerp(k, 1.9, 2.8), 0);
            return new CameraPose(Terrain.above(pos, 2.5),
                    x.target().add(0, 90, 0), (float) lerp(k, 64, 72), 0);
        }));

        // A delay of 0 starts the film at once, and hardCut drops the fade-in so it takes the
        // camera on the first frame. fullFrame hides the bars and title card, and priority 2 stops
        // lower-priority cutscenes from interrupting it once it has started.
        return new Cutscene(s, skill.tier, skill.title, skill.color, 0, shots)
                .hardCut().fullFrame().priority(2);
    }

}
