package dev.aek.shootingstardemo.client.fx;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

/**
 * Where each of the caster's arms should be: x/y/z rotations for the right and the left arm, plus
 * a {@link #weight} for the pose.
 * <p>
 * Any part may hold {@link #KEEP} to leave that value to the vanilla animation.
 */
public record CasterPose(
        float rightX, float rightY, float rightZ,
        float leftX, float leftY, float leftZ,
        float weight) {

    /**
     * The key under which this pose is attached to the render state.
     */
    public static final RenderStateDataKey<CasterPose> KEY =
            RenderStateDataKey.create(() -> "shooting_star_demo:caster_pose");

    /** Let vanilla animate this part. */
    public static final float KEEP = Float.NaN;

    /**
     * A copy with every rotation kept and only the weight replaced.
     */
    public CasterPose withWeight(float w) {
        return new CasterPose(rightX, rightY, rightZ, leftX, leftY, leftZ, w);
    }

    /** Only the right arm; the left arm keeps its vanilla animation. */
    public static CasterPose right(float x, float y, float z) {
        // KEEP is NaN, and NaN never equals itself, so test for it with Float.isNaN rather than
        // ==.
        return new CasterPose(x, y, z, KEEP, KEEP, KEEP, 1f);
    }

    /**
     * Both arms from one vector: the left arm takes the same x rotation with y and z negated, so
     * the two arms mirror each other.
     */
    public static CasterPose both(float x, float y, float z) {
        // For example, both(1, 0.5, 0.2) gives a left arm of (1, -0.5, -0.2).
        return new CasterPose(x, y, z, x, -y, -z, 1f);
    }
}
