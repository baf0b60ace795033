package dev.aek.shootingstardemo.client.fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Holes punched through the cloud layer, as plain math.
 * <p>
 * Both the hole's centre and its edge ride the clouds' eastward drift of 0.03 blocks per tick.
 */
public final class CloudHoles {

    private static final long OPEN = 3600L;    // ticks a hole stays open before it starts closing
    private static final long CLOSE = 1800L;   // ticks the closing takes
    private static final double DRIFT = 0.03;  // cloud drift, blocks per tick

    /**
     * born is the game time of the punch; ring is the age in ticks when tearing to `radius`
     * begins.
     */
    private record Hole(double x, double z, long born, long ring, double radius, float seed) {}

    private static final List<Hole> HOLES = new ArrayList<>();
    /** Game time of the last rebuild reported by {@link #rebuild}. */
    private static long lastRebuild = -1000L;

    private CloudHoles() {}

    public static void hole(Vec3 at, long gameTime, long ring, double radius, float seed) {
        // Beyond eight holes, the oldest is dropped.
        HOLES.add(new Hole(at.x, at.z, gameTime, ring, radius, seed));
        while (HOLES.size() > 8) HOLES.remove(0); // keep at most eight, dropping the oldest
    }

    public static void clear() {
        HOLES.clear();
    }

    /**
     * Should the clouds be rebuilt now? Always when holes expire; every tick while a hole is still
     * tearing open; every ten ticks while a hole is closing; otherwise not.
     */
    public static boolean rebuild(long gameTime) {
        if (HOLES.isEmpty()) return false;
        int before = HOLES.size();
        // Drops holes older than OPEN + CLOSE (5400 ticks), and holes more than 200 ticks in the
        // future after game time went backwards.
        HOLES.removeIf(h -> gameTime - h.born > OPEN + CLOSE || gameTime < h.born - 200);
        long every = Long.MAX_VALUE;
        for (Hole h : HOLES) {
            long age = gameTime - h.born;
            // Every tick until 80 ticks after the tear begins, and every 10 once closing. The
            // steady open phase needs no rebuild. The smallest interval across holes wins.
            every = Math.min(every, age < h.ring + 80 ? 1 : age > OPEN ? 10 : Long.MAX_VALUE);
        }
        boolean due = HOLES.size() != before
                || every != Long.MAX_VALUE && (gameTime - lastRebuild >= every || gameTime < lastRebuild);
        if (due) lastRebuild = gameTime;
        return due;
    }

    public static boolean any() {
        return !HOLES.isEmpty();
    }

    /** Whether a horizontal position lies inside any hole at the given time. */
    public static boolean cleared(double x, double z, double now) {
        for (Hole h : HOLES) {
            double age = now - h.born;
            // Holes born in the future don't exist yet.
            if (age < 0) continue;
            // Shrinks from 1 to 0 over CLOSE ticks once a hole is older than OPEN.
            double close = age > OPEN ? 1.0 - Mth.clamp((age - OPEN) / CLOSE, 0, 1) : 1.0;
            // the hole rides the drift
            double cx = x + age * DRIFT - h.x;
            double cz = z - h.z;
            double r = Math.sqrt(cx * cx + cz * cz);
            // A 30-block core opens within the first 3 ticks.
            double punched = 30.0 * Mth.clamp(age / 3.0, 0, 1);
            // Grows to `radius` over 70 ticks; the 0.55 power front-loads it, so halfway (35
            // ticks) gives about 0.68 of the radius.
            double torn = age > h.ring ? h.radius * Math.pow(Mth.clamp((age - h.ring) / 70.0, 0, 1), 0.55) : 0;
            double edge = Math.max(punched, torn) * close;
            // seeded wobble of the edge by angle
            double a = Math.atan2(cz, cx);
            // floor(a * 9) splits the angle into 9 sectors per radian. Each sector shifts the edge
            // by up to ±9 blocks, scaled down for edges under 80 blocks.
            edge += (hash(Math.floor(a * 9.0) + h.seed * 7.0) - 0.5) * 18.0 * Mth.clamp(edge / 80.0, 0, 1);
            if (r < edge) return true;
        }
        return false;
    }

    /**
     * Returns the fractional part, in [0, 1).
     */
    private static double hash(double p) {
        double x = Math.sin(p * 127.1 + 311.7) * 43758.5453;
        return x - Math.floor(x);
    }
}
