// Stand-in for Minecraft's GpuTexture: only what the mod calls.
package com.mojang.renderpearl.api.textures;

/**
 * Width and height halve per mip level, floored at 1.
 */
public abstract class GpuTexture implements AutoCloseable {
    private final int width;
    private final int height;

    protected GpuTexture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth(int mipLevel) {
        return Math.max(1, width >> mipLevel);
    }

    public int getHeight(int mipLevel) {
        return Math.max(1, height >> mipLevel);
    }

    public abstract boolean isClosed();

    @Override
    public abstract void close();
}
