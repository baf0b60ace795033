// Stand-in for Minecraft's NoDataSpecialModelRenderer: only what the mod calls.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;

public interface NoDataSpecialModelRenderer extends SpecialModelRenderer<Void> {
    void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, boolean glint, int outline);

    @Override
    default void submit(Void argument, PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, boolean glint, int outline) {
        submit(poseStack, collector, light, overlay, glint, outline);
    }

    interface Unbaked extends SpecialModelRenderer.Unbaked {
        @Override
        NoDataSpecialModelRenderer bake(SpecialModelRenderer.BakingContext context);
    }
}
