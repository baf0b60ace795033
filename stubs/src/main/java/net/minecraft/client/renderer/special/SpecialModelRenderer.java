// Stand-in for Minecraft's SpecialModelRenderer: only what the mod calls.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;

import org.joml.Vector3fc;

public interface SpecialModelRenderer<T> {
    void submit(T argument, PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, boolean glint, int outline);

    void getExtents(Consumer<Vector3fc> output);

    interface Unbaked {
        SpecialModelRenderer<?> bake(BakingContext context);

        MapCodec<? extends Unbaked> type();
    }

    /**
     * This context carries nothing, while the game's context gives bakers the entity models and
     * materials they need.
     */
    record BakingContext() {
    }
}
