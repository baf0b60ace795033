// Stand-in for Minecraft's GpuTextureView: only what the mod calls.
package com.mojang.renderpearl.api.textures;

public final class GpuTextureView implements AutoCloseable {
    @Override
    public void close() {
    }
}
