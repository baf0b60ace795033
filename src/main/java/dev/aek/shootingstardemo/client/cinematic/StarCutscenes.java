package dev.aek.shootingstardemo.client.cinematic;

import dev.aek.shootingstardemo.client.fx.StarFx;
import dev.aek.shootingstardemo.star.StarSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Direction for {@link StarSkill#THE_SHOOTING_STAR}: the camera starts at the
 * caster's hand, follows the climb, holds high above the target, then watches
 * the star come down and the aftermath before returning to the caster.
 */
public final class StarCutscenes {

    private static final double R = 200.0;

    private StarCutscenes() {
    }

    private static double lerp(float t, double a, double b) {
        return a + (b - a) * t;
    }

    /** Horizontal direction from the target out to the caster. */
    private static Vec3 home(Subject subject, float partial) {
        // Falls back to the reverse of forward when the caster stands within one block
        // horizontally of the target.
        Vec3 d = subject.feet(partial).subtract(subject.target());
        Vec3 flat = new Vec3(d.x, 0, d.z);
        return flat.lengthSqr() < 1 ? subject.forward().scale(-1) : flat.normalize();
    }

    /** Sideways, horizontal -- the same frame {@link #home} sits in. */
    private static Vec3 side(Vec3 dir) {
        return new Vec3(-dir.z, 0, dir.x);
    }

    /**
     * Windows abut: 0-8, 8-30, 30-46, 46-72, 72-342, 342-352, 352-374, 374-422, 422-462, 462-494,
     * 494-530 and 530-564. Poses are used as computed, with no render-distance clamp or terrain
     * lift.
     */
    public static Cutscene theShootingStar(Subject s, StarFx fx) {
        StarSkill skill = StarSkill.THE_SHOOTING_STAR;
        List<Shot> shots = new ArrayList<>();

        int climbEnd = 72;
        int impact = 352;

        // 1. Close on the caster's raised hand.
        shots.add(Shot.cut(0, 8, (subject, partial, progress) -> {
            Vec3 feet = subject.feet(partial);
            Vec3 hand = subject.frame(feet, 0.36, 1.38, 0.62);
            return new CameraPose(subject.frame(feet, lerp(progress, 1.35, 1.2),
                    lerp(progress, 1.7, 1.6), lerp(progress, 2.1, 1.85)),
                    hand, 40f, 0f);
        }));

        // 2. Over the caster's shoulder, the view drops onto the target and narrows.
        shots.add(Shot.cut(8, 30, (subject, partial, progress) -> {
            Vec3 feet = subject.feet(partial);
            Vec3 at = subject.target().add(0, lerp(progress, 30.0, 4.0), 0);
            return new CameraPose(subject.frame(feet, 1.1, 2.1, -3.2), at,
                    (float) lerp(progress, 58.0, 30.0), 0f);
        }));

        // 3. Close to the target, the look rises ahead of the lift-off.
        shots.add(Shot.cut(30, 46, (subject, partial, progress) -> {
            Vec3 t = subject.target();
            Vec3 h = home(subject, partial);
            Vec3 pos = t.add(h.scale(lerp(progress, 7.5, 6.0)))
                    .add(side(h).scale(2.8))
                    .add(0, lerp(progress, 1.0, 1.4), 0);
            // Squared progress holds the look near the ground, then lifts it to 24 blocks.
            return new CameraPose(pos, t.add(0, lerp(progress * progress, 0.3, 24.0), 0),
                    (float) lerp(progress, 64.0, 70.0), (float) lerp(progress, 0, 4));
        }));

        // 4. The ascent: the camera climbs and pulls back while looking down at the target.
        shots.add(Shot.sweep(46, climbEnd, 3, (subject, partial, progress) -> {
            Vec3 t = subject.target();
            Vec3 h = home(subject, partial);
            // Height goes from 6 to 476. The horizontal pull-back 4 + up * 0.04 goes from 4.24 to
            // 23.04.
            double up = 6.0 + 470.0 * progress * progress;
            return new CameraPose(t.add(h.scale(4 + up * 0.04)).add(0, up, 0), t,
                    (float) lerp(progress, 70, 64), 0f);
        }));

        // 5. Held high above the target.
        shots.add(Shot.cut(climbEnd, 342, (subject, partial, progress) -> {
            Vec3 above = subject.target().add(0, 480, 0);
            // Offsetting the look 10 blocks towards the caster keeps it from being straight up.
            return new CameraPose(above, above.add(home(subject, partial).scale(10)).add(0, 40, 0),
                    70f, 0f);
        }));

        // 6. Low and far out, watching the star come down.
        shots.add(Shot.cut(342, impact, (subject, partial, progress) -> {
            Vec3 t = subject.target();
            Vec3 h = home(subject, partial);
            Vec3 pos = t.add(h.scale(lerp(progress, 150, 135))).add(side(h).scale(22))
                    .add(0, 2.5, 0);
            // The square root drops the look early: at progress 0.25 it is already down to 180.
            return new CameraPose(pos,
                    t.add(0, lerp((float) Math.sqrt(progress), 330, 30), 0),
                    (float) lerp(progress, 62, 56), (float) lerp(progress, 2, -2));
        }));

        // 7. The impact, from high and far out.
        shots.add(Shot.cut(impact, impact + 22, (subject, partial, progress) -> {
            Vec3 t = subject.target();
            Vec3 h = home(subject, partial);
            // Between 350 and 340 blocks out from the target.
            Vec3 pos = t.add(h.scale(200 + lerp(progress, 150, 140))).add(side(h).scale(40))
                    .add(0, lerp(progress, 150, 138), 0);
            return new CameraPose(pos, t.add(0, lerp(progress, 70, 90), 0),
                    84f, (float) lerp(progress, -3, 0));
        }));

        // 8. An orbit around the target while the view rises.
        shots.add(Shot.sweep(impact + 22, impact + 70, 6, (subject, partial, progress) -> {
            Vec3 t = subject.target();
            Vec3 h = home(subject, partial);
            // Starts 375 blocks out; orbit swings it from -18 to 16 around the target.
            Vec3 from = t.add(h.scale(375)).add(0, lerp(progress, 95, 175), 0);
            return new CameraPose(Subject.orbit(from, t, lerp(progress, -18, 16)),
                    t.add(0, lerp(progress, 130, 230), 0),
                    (float) lerp(progress, 76, 80), 0f);
        }));

        // 9. A low pass along the edge.
        shots.add(Shot.cut(impact + 70, 462, (subject, partial, progress) -> {
            Vec3 t = subject.target();
            Vec3 h = home(subject, partial);
            Vec3 edge = t.add(h.scale(216.0));
            // The camera slides one way along the edge while the look slides the other, so the
            // view pans across. The roll turns from 6 to -6 with it.
            Vec3 pos = edge.add(side(h).scale(lerp(progress, -24, 24))).add(0, 4, 0);
            Vec3 look = t.add(h.scale(170.0))
                    .add(side(h).scale(lerp(progress, 30, -30)))
                    .add(0, lerp(progress, 30, 90), 0);
            return new CameraPose(pos, look, 74f, (float) lerp(progress, 6, -6));
        }));

        // 10. High view back onto the target.
        shots.add(Shot.cut(462, 494, (subject, partial, progress) -> {
            Vec3 t = subject.target();
            Vec3 h = home(subject, partial);
            Vec3 pos = t.add(h.scale(200 + lerp(progress, 90, 70))).add(side(h).scale(30))
                    .add(0, lerp(progress, 300, 270), 0);
            return new CameraPose(pos, t.add(0, lerp(progress, 40, 0), 0),
                    72f, (float) lerp(progress, 0, 6));
        }));

        // 11. Descending, looking down below the target.
        shots.add(Shot.sweep(494, 530, 8, (subject, partial, progress) -> {
            Vec3 t = subject.target();
            Vec3 h = home(subject, partial);
            Vec3 pos = t.add(h.scale(200 + lerp(progress, 60, 30)))
                    .add(side(h).scale(lerp(progress, 20, -10)))
                    .add(0, lerp(progress, 150, 60), 0);
            // The look sinks from 40 to 110 blocks below the target while drawing in from 40
            // blocks out to directly under it.
            return new CameraPose(pos, t.add(h.scale(lerp(progress, 40, 0))).add(0, lerp(progress, -40, -110), 0),
                    (float) lerp(progress, 78, 72), 0f);
        }));

        // 12. Back beside the caster, looking towards the target.
        shots.add(Shot.sweep(530, 564, 10, (subject, partial, progress) -> {
            Vec3 feet = subject.feet(partial);
            Vec3 h = home(subject, partial);
            // Here h is not flipped, so the camera sits on the caster's side away from the target.
            Vec3 pos = feet.add(h.scale(lerp(progress, 3.2, 5.0))).add(side(h).scale(lerp(progress, 1.4, 2.2)))
                    .add(0, lerp(progress, 1.9, 2.8), 0);
            return new CameraPose(pos, subject.target().add(0, -70, 0),
                    (float) lerp(progress, 64, 72), 0f);
        }));

        return new Cutscene(s, skill.tier, skill.title, skill.color, 0, shots)
                .hardCut().fullFrame().priority(2);
    }
}
