// Stand-in for Minecraft's RenderTarget: only what the mod calls. Colour and depth are real GL textures.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;

public class RenderTarget {
    public int width;
    public int height;
    private final GpuTexture colorTexture;
    private final GpuTexture depthTexture;

    /** Needs a current GL context. */
    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        colorTexture = RenderSystem.getDevice().createTexture(() -> "Main / Color", 15, GpuFormat.RGBA8_UNORM, width, height, 1, 1);
        depthTexture = RenderSystem.getDevice().createTexture(() -> "Main / Depth", 15, GpuFormat.DEPTH32_FLOAT, width, height, 1, 1);
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTexture getDepthTexture() {
        return depthTexture;
    }
}
