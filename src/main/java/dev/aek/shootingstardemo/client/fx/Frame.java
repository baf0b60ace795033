package dev.aek.shootingstardemo.client.fx;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/** Per-frame context handed to every spell's rendering. */
public record Frame(Minecraft minecraft, float partial, Vec3 camera) {

    /** A world position relative to the camera. */
    public Vec3 rel(Vec3 world) {
        // The camera position maps to zero, so every position in a frame must be taken relative to
        // the same camera.
        return world.subtract(camera);
    }
}
