package dev.aek.shootingstardemo.client.cinematic;

import dev.aek.shootingstardemo.client.fx.SevenStarsFx;
import dev.aek.shootingstardemo.star.Dipper;
import dev.aek.shootingstardemo.star.SevenStars;
import dev.aek.shootingstardemo.star.StarSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/**
 * Director for {@link StarSkill#SEVEN_STARS}: an authored {@link Cutscene}
 * that opens on the caster, rises over the constellation, follows each of the
 * seven stars down to its crater and ends back beside the caster.
 */
public final class SevenStarsCutscenes {

    /**
     * Only used as the first frame offset of the high view in shot 2.
     */
    private static final double HIGH_VIEW_RIGHT = 4.0;

    private SevenStarsCutscenes() {
    }

    /**
     * Not clamped: t = 0 gives a, t = 1 gives b, and lerp(0.5, 28, 44) = 36.
     */
    private static double lerp(float t, double a, double b) {
        return a + (b - a) * t;
    }

    /** Horizontal direction from {@code from} out to the caster. */
    private static Vec3 home(Subject subject, float partial, Vec3 from) {
        Vec3 d = subject.feet(partial).subtract(from);
        Vec3 flat = new Vec3(d.x, 0, d.z);
        // Under one block of horizontal separation the direction is unstable, so the reverse of
        // the caster's forward is used instead.
        return flat.lengthSqr() < 1 ? subject.forward().scale(-1) : flat.normalize();
    }

    /** Sideways step, horizontal -- the same frame {@link #home} sits inside. */
    private static Vec3 side(Vec3 dir) {
        // Turns dir a quarter turn in the horizontal plane and keeps its length, e.g. (1, 0, 0)
        // becomes (0, 0, 1).
        return new Vec3(-dir.z, 0, dir.x);
    }

    /**
     * Keep a free-fly camera's spot inside what the client has actually built:
     * its horizontal distance to the caster is pulled in to just short of the
     * render distance, and the result is lifted above the terrain.
     */
    private static Vec3 near(Subject subject, float partial, Vec3 pos) {
        Vec3 feet = subject.feet(partial);
        Vec3 d = new Vec3(pos.x - feet.x, 0, pos.z - feet.z);
        double len = d.length();
        // With 12 chunks this gives 12 * 16 - 26 = 166 blocks; below 8 chunks the 96-block floor
        // takes over.
        double reach = Math.max(96.0, Minecraft.getInstance().options.getEffectiveRenderDistance() * 16.0 - 26.0);
        // len == 0 always takes the first branch, so the division never sees zero. Only x and z
        // are pulled in; y is kept.
        Vec3 kept = len <= reach ? pos
                : new Vec3(feet.x + d.x / len * reach, pos.y, feet.z + d.z / len * reach);
        // The lift runs after the clamp because the clamp can move the spot onto another column.
        return Terrain.above(kept, 2.5);
    }

    private static CameraPose seen(Vec3 pos, Vec3 look, float fov, float roll) {
        // The position may rise up to 160 blocks until the sight line to look is clear.
        return new CameraPose(Terrain.sighted(pos, look, 160.0), look, fov, roll);
    }

    /** The average of the seven star nodes. */
    private static Vec3 centre(SevenStarsFx fx) {
        Vec3 c = Vec3.ZERO;
        // Expects fx to hold nodes 0 to 6.
        for (int i = 0; i < 7; i++) c = c.add(fx.node(i));
        return c.scale(1.0 / 7.0);
    }

    /**
     * Windows abut: 0-8, 8-24, 24-52, 52-70, 70-272, then one fall and one landing per star, then
     * linkFrom-440, 440-476, 476-526 and 526-556.
     */
    public static Cutscene sevenStars(Subject s, SevenStarsFx fx) {
        StarSkill skill = StarSkill.SEVEN_STARS;
        List<Shot> shots = new ArrayList<>();
        int dissolve = 58;
        int back = 272;

        // 1. Close on the caster's raised hand.
        shots.add(Shot.cut(0, 8, (subject, partial, progress) -> {
            Vec3 feet = subject.feet(partial);
            Vec3 hand = subject.frame(feet, 0.36, 1.38, 0.62);
            return new CameraPose(subject.frame(feet, lerp(progress, 1.35, 1.2),
                    lerp(progress, 1.7, 1.6), lerp(progress, 2.1, 1.85)),
                    hand, 40f, 0f);
        }));

        // 2. High over the caster, looking down below the target.
        shots.add(Shot.cut(8, 24, (subject, partial, progress) -> {
            Vec3 feet = subject.feet(partial);
            Vec3 pos = subject.frame(feet,
                    HIGH_VIEW_RIGHT, lerp(progress, 28.0, 44.0), -lerp(progress, 20.0, 28.0));
            return new CameraPose(pos, subject.target().add(0, -12, 0),
                    (float) lerp(progress, 74.0, 80.0), 0f);
        }));

        // 3. Beside the caster, looking up towards the sky over the constellation.
        shots.add(Shot.sweep(24, dissolve - 6, 4, (subject, partial, progress) -> {
            Vec3 feet = subject.feet(partial);
            Vec3 pos = subject.frame(feet, 1.2, 1.9, -1.6);
            // The look point rises from 2160 to 3600 blocks above the centre.
            Vec3 look = centre(fx).add(0, 3600.0 * lerp(progress, 0.6, 1.0), 0);
            return new CameraPose(pos, look,
                    (float) lerp(progress, 84.0, 76.0), (float) lerp(progress, -4.0, 6.0));
        }));

        // 4. The camera climbs fast above the centre.
        shots.add(Shot.sweep(dissolve - 6, dissolve + 12, 3, (subject, partial, progress) -> {
            Vec3 c = centre(fx);
            // Quadratic climb from 20 to 440 blocks, slow at first and fastest at the end.
            Vec3 pos = near(subject, partial,
                    c.add(0, 20.0 + 420.0 * progress * progress, 0));
            // The +12 in z keeps the look from being exactly vertical.
            return new CameraPose(pos, pos.add(0, 100, 12), 76f, 0f);
        }));

        // 5. Held high above the centre, looking further up.
        shots.add(Shot.cut(dissolve + 12, back, (subject, partial, progress) -> {
            // Sits 20 blocks above where shot 4 ends. Shot 5 is a cut, so the jump shows.
            Vec3 above = near(subject, partial, centre(fx).add(0, 460, 0));
            return new CameraPose(above, above.add(0, 40, 10), 70f, 0f);
        }));

        // Per star: first the fall onto its node, then a three-quarter view of the landing.
        for (int i = 0; i < 7; i++) {
            int land = SevenStars.landTick(i);
            // Each later fall starts when the previous star's landing view ends. This assumes
            // landTick rises by at least 6 per star.
            int fallFrom = i == 0 ? back : SevenStars.landTick(i - 1) + 6;
            // Effectively final copy of i for the lambdas.
            int ii = i;
            shots.add(Shot.cut(fallFrom, land, (subject, partial, progress) -> {
                Vec3 node = fx.node(ii);
                Vec3 h = home(subject, partial, node);
                double r = Dipper.craterRadius(ii);
                Vec3 pos = near(subject, partial, node.add(h.scale(r + 48.0))
                        .add(side(h).scale(40))
                        .add(0, 3, 0));
                // Falls from 3600 at progress 0 to 0 at progress 1; at 0.5 it is about 2141. The
                // max keeps pow off a negative base if progress overshoots.
                double up = 3600.0 * Math.pow(Math.max(1.0 - progress, 0.0), 0.75);
                return seen(pos,
                        node.add(0, Math.max(up * 0.85, 56.0), 0),
                        (float) lerp(progress, 72.0, 66.0), (float) lerp(progress, 2.0, -2.0));
            }));
            // The last landing gets 10 ticks so it ends exactly at linkFrom.
            int until = i < 6 ? land + 6 : land + 10;
            shots.add(Shot.cut(land, until, (subject, partial, progress) -> {
                Vec3 node = fx.node(ii);
                Vec3 h = home(subject, partial, node);
                double r = Dipper.craterRadius(ii);
                Vec3 pos = near(subject, partial, node.add(h.scale(r * 1.25 + 30))
                        .add(side(h).scale(-60))
                        .add(0, 30.0 + r * 0.35, 0));
                return seen(pos, node.add(0, 24, 0),
                        (float) lerp(progress, 76.0, 80.0), (float) lerp(progress, -3.0, 0.0));
            }));
        }

        // An orbit over the whole constellation, then a low view looking up over it.
        int linkFrom = SevenStars.landTick(6) + 10;
        shots.add(Shot.sweep(linkFrom, 440, 4, (subject, partial, progress) -> {
            Vec3 c = centre(fx);
            Vec3 h = home(subject, partial, c);
            Vec3 from = c.add(h.scale(lerp(progress, 260.0, 220.0)))
                    .add(0, lerp(progress, 150.0, 180.0), 0);
            return seen(near(subject, partial, Subject.orbit(from, c, lerp(progress, -14.0, 14.0))),
                    c.add(0, -40, 0), 78f, 0f);
        }));
        shots.add(Shot.cut(440, 476, (subject, partial, progress) -> {
            Vec3 c = centre(fx);
            Vec3 h = home(subject, partial, c);
            Vec3 pos = near(subject, partial, c.add(h.scale(lerp(progress, 300.0, 260.0)))
                    .add(side(h).scale(80))
                    .add(0, lerp(progress, 110.0, 140.0), 0));
            // The look climbs from 600 to 1040 blocks above the centre.
            return seen(pos, c.add(0, lerp(progress, 150.0, 260.0) * 4.0, 0),
                    88f, (float) lerp(progress, -3.0, 3.0));
        }));

        // Inside the crater of star 4, looking up.
        shots.add(Shot.sweep(476, 526, 8, (subject, partial, progress) -> {
            Vec3 node = fx.node(4);
            Vec3 h = home(subject, partial, node);
            double r = Dipper.craterRadius(4);
            Vec3 pos = near(subject, partial, node.add(h.scale(r * lerp(progress, 0.8, 0.6)))
                    .add(side(h).scale(lerp(progress, 30, 50)))
                    .add(0, lerp(progress, 24, 48), 0));
            // Squared progress keeps the look low at first: 40 blocks above the node at the start,
            // 880 at the end.
            return seen(pos, node.add(0, lerp(progress * progress, 10.0, 220.0) * 4.0, 0),
                    (float) lerp(progress, 70.0, 80.0), 0f);
        }));
        // Back beside the caster, looking up over the constellation.
        shots.add(Shot.sweep(526, 556, 10, (subject, partial, progress) -> {
            Vec3 feet = subject.feet(partial);
            // Flipped to point from the caster to the centre, so the negative scale below puts the
            // camera behind the caster, away from the constellation.
            Vec3 h = home(subject, partial, centre(fx)).scale(-1);
            Vec3 pos = feet.add(h.scale(-lerp(progress, 3.2, 5.0)))
                    .add(side(h).scale(lerp(progress, 1.4, 2.2)))
                    .add(0, lerp(progress, 1.9, 2.8), 0);
            // Not passed through near or seen, because the spot stays within a few blocks of the
            // caster.
            return new CameraPose(pos, centre(fx).add(0, 240, 0),
                    (float) lerp(progress, 64.0, 72.0), 0f);
        }));

        return new Cutscene(s, skill.tier, skill.title, skill.color, 0, shots)
                .hardCut().fullFrame().priority(2);
    }
}
