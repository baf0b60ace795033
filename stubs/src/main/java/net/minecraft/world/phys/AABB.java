// Stand-in for Minecraft's AABB: only what the mod calls.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public static AABB ofSize(Vec3 centre, double w, double h, double d) {
        return new AABB(centre.x - w / 2, centre.y - h / 2, centre.z - d / 2, centre.x + w / 2, centre.y + h / 2, centre.z + d / 2);
    }

    public AABB inflate(double v) {
        return new AABB(minX - v, minY - v, minZ - v, maxX + v, maxY + v, maxZ + v);
    }

    /** Grown on the side each component of {@code v} points to. */
    public AABB expandTowards(Vec3 v) {
        return new AABB(minX + Math.min(0, v.x), minY + Math.min(0, v.y), minZ + Math.min(0, v.z),
                maxX + Math.max(0, v.x), maxY + Math.max(0, v.y), maxZ + Math.max(0, v.z));
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    public boolean contains(Vec3 p) {
        return p.x >= minX && p.x < maxX && p.y >= minY && p.y < maxY && p.z >= minZ && p.z < maxZ;
    }

    /** Where the segment from {@code from} to {@code to} first enters this box (slab test), if it does. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] lo = { minX, minY, minZ }, hi = { maxX, maxY, maxZ };
        double[] o = { from.x, from.y, from.z }, d = { to.x - from.x, to.y - from.y, to.z - from.z };
        double t0 = 0, t1 = 1;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (o[i] < lo[i] || o[i] > hi[i]) return Optional.empty();
                continue;
            }
            double a = (lo[i] - o[i]) / d[i], b = (hi[i] - o[i]) / d[i];
            t0 = Math.max(t0, Math.min(a, b));
            t1 = Math.min(t1, Math.max(a, b));
            if (t0 > t1) return Optional.empty();
        }
        // A start point inside the box gives the start itself here, since t0 stays 0, unlike
        // Minecraft's AABB.clip, which finds no face crossed on the way in and returns empty.
        return Optional.of(from.lerp(to, t0));
    }
}
