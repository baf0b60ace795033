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
    default Vec3 eye(float partial) { return feet(partial).m_82520_(0, 1.62, 0); }

    /**
     * Forward turned 90 degrees in the horizontal plane. Forward (0, 0, 1) gives right (-1, 0, 0).
     */
    default Vec3 right() {
        Vec3 f = forward();
        return new Vec3(-f.f_82481_, 0, f.f_82479_);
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
        return anchor.m_82520_(
                r.f_82479_ * right + f.f_82479_ * ahead,
                up,
                r.f_82481_ * right + f.f_82481_ * ahead);
    }

    /**
     * A position around the target, oriented by the subject's horizontal direction to it.
     * Falls back to the subject's own facing on top of the target.
     */
    default Vec3 aroundTarget(float partial, double right, double up, double back) {
        Vec3 target = target();
        Vec3 h = target.m_82546_(feet(partial));
        h = new Vec3(h.f_82479_, 0, h.f_82481_);
        // A squared length under 1e-4 means within 0.01 blocks. forward() is used as-is, so it
        // must already be unit length.
        h = (h.m_82556_() < 1e-4 ? forward() : h.m_82541_());
        Vec3 r = new Vec3(-h.f_82481_, 0, h.f_82479_);
        // h points toward the target, so a positive back pulls the point toward the subject's
        // side.
        return target.m_82520_(
                r.f_82479_ * right - h.f_82479_ * back,
                up,
                r.f_82481_ * right - h.f_82481_ * back);
    }

    /** Orbit a point around a vertical axis through another point. */
    static Vec3 orbit(Vec3 point, Vec3 around, double degrees) {
        // Positive degrees turn +x toward +z. Example: a point 10 blocks east at 90 degrees lands
        // 10 blocks south (+z).
        double rad = Math.toRadians(degrees);
        double dx = point.f_82479_ - around.f_82479_;
        double dz = point.f_82481_ - around.f_82481_;
        return new Vec3(
                around.f_82479_ + dx * Math.cos(rad) - dz * Math.sin(rad),
                point.f_82480_,
                around.f_82481_ + dx * Math.sin(rad) + dz * Math.cos(rad));
    }
}
