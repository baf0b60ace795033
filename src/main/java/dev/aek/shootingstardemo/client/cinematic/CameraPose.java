package dev.aek.shootingstardemo.client.cinematic;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** A fully specified camera: where it is, where it looks, and the lens. */
public record CameraPose(Vec3 position, Vec3 look, float fov, float roll) {
    /** Minecraft yaw (+Z forward). */
    public float yaw() {
        Vec3 d = look.subtract(position);
        // atan2(-x, z) puts yaw 0 at +Z and 90 at -X. A look straight up or down has no horizontal
        // part, so it gives 0.
        return (float) Math.toDegrees(Math.atan2(-d.x, d.z));
    }

    /** Minecraft pitch: positive looks down. */
    public float pitch() {
        Vec3 d = look.subtract(position);
        double horizontal = Math.sqrt(d.x * d.x + d.z * d.z);
        // The sign is flipped so that a target below the eye (negative d.y) gives positive pitch,
        // which looks down.
        return (float) -Math.toDegrees(Math.atan2(d.y, horizontal));
    }

    /**
     * k = 0 gives this pose and k = 1 gives the other. Nothing clamps k.
     */
    public CameraPose lerp(CameraPose other, float k) {
        return new CameraPose(position.lerp(other.position, k),
                look.lerp(other.look, k),
                Mth.lerp(k, fov, other.fov),
                Mth.lerp(k, roll, other.roll));
    }
}
