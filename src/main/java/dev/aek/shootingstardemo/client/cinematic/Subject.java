package dev.aek.shootingstardemo.client.cinematic;

import net.minecraft.world.phys.Vec3;

/**
 * The staged actor the camera rigs frame. Every framing in the cutscenes reads the world
 * through this.
 */
public interface Subject {

    /** Where the subject stands, interpolated. */
    Vec3 feet(float partial);

    /** The point the camera watches. */
    Vec3 target();

    /** Horizontal unit vector the subject faces. */
    Vec3 forward();

    /**
     * A fixed offset above the feet, regardless of the subject's pose.
     */
    default Vec3 eye(float partial) { return feet(partial).add(0, 1.62, 0); }

    /**
     * Forward turned 90 degrees in the horizontal plane. Forward (0, 0, 1) gives right (-1, 0, 0).
     */
    default Vec3 right() {
        Vec3 f = forward();
        return new Vec3(-f.z, 0, f.x);
    }

    /**
     * Offset from an anchor using the subject's own frame: right/up/ahead, so "over the
     * shoulder" survives the player turning around.
     */
    default Vec3 frame(Vec3 anchor, double right, double up, double ahead) {
        // Only right and ahead follow the facing; up is added as is. A negative ahead places the
        // point behind.
        Vec3 f = forward();
        Vec3 r = right();
        return anchor.add(
                r.x * right + f.x * ahead,
                up,
                r.z * right + f.z * ahead);
    }

    /**
     * A position around the target, oriented by the subject's horizontal direction to it.
     * Falls back to the subject's own facing on top of the target.
     */
    default Vec3 aroundTarget(float partial, double right, double up, double back) {
        Vec3 target = target();
        Vec3 h = target.subtract(feet(partial));
        h = new Vec3(h.x, 0, h.z);
        // A squared length under 1e-4 means within 0.01 blocks. forward() is used as-is, so it
        // must already be unit length.
        h = (h.lengthSqr() < 1e-4 ? forward() : h.normalize());
        Vec3 r = new Vec3(-h.z, 0, h.x);
        // h points toward the target, so a positive back pulls the point toward the subject's
        // side.
        return target.add(
                r.x * right - h.x * back,
                up,
                r.z * right - h.z * back);
    }

    /** Orbit a point around a vertical axis through another point. */
    static Vec3 orbit(Vec3 point, Vec3 around, double degrees) {
        // Positive degrees turn +x toward +z. Example: a point 10 blocks east at 90 degrees lands
        // 10 blocks south (+z).
        double rad = Math.toRadians(degrees);
        double dx = point.x - around.x;
        double dz = point.z - around.z;
        return new Vec3(
                around.x + dx * Math.cos(rad) - dz * Math.sin(rad),
                point.y,
                around.z + dx * Math.sin(rad) + dz * Math.cos(rad));
    }
}
