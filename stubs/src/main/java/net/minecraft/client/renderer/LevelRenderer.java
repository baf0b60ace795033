// Stand-in for Minecraft's LevelRenderer: only what the mod calls. The level itself is not drawn;
// the frame's view goes to the model-view matrix and the clouds are prepared.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Vector4f;

public class LevelRenderer {
    private static final float CLOUD_HEIGHT = 192f;
    private static final int CLOUD_COLOR = 0xFFFFFFFF;

    private final CloudRenderer cloudRenderer = new CloudRenderer();

    public CloudRenderer getCloudRenderer() {
        return cloudRenderer;
    }

    public void render(GraphicsResourceAllocator resourceAllocator, boolean spectator, CameraRenderState cameraState,
                       GpuBufferSlice fog, Vector4f fogColor, boolean renderOutline, boolean renderBlockOutline) {
        RenderSystem.setModelViewMatrix(cameraState.viewRotationMatrix);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) {
            // The cloud range in 12-block cells covers the render distance.
            int range = minecraft.options.getEffectiveRenderDistance() * 16 / 12;
            cloudRenderer.prepare(CLOUD_COLOR, CloudStatus.FANCY, CLOUD_HEIGHT, range, cameraState.pos,
                    minecraft.level.getGameTime(), cameraState.cameraEntityPartialTicks);
        }
    }
}
