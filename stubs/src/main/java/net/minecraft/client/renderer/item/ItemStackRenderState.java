// Stand-in for Minecraft's ItemStackRenderState: only what the mod calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemDisplayContext;

public class ItemStackRenderState {
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    private SpecialModelRenderer<?> specialRenderer;

    public void clear() {
        displayContext = ItemDisplayContext.NONE;
        specialRenderer = null;
    }

    public void setupSpecialModel(SpecialModelRenderer<?> renderer) {
        specialRenderer = renderer;
    }

    /** The special model, if any, submits its geometry; plain models have none here. */
    @SuppressWarnings("unchecked")
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outline) {
        if (specialRenderer != null) {
            ((SpecialModelRenderer<Object>) specialRenderer).submit(null, poseStack, collector, light, overlay, false, outline);
        }
    }
}
