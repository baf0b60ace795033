// Stand-in for Minecraft's GlTexture: only what the mod calls. A real GL texture.
package com.mojang.renderpearl.backend.opengl;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class GlTexture extends GpuTexture {
    private final int id;
    private boolean closed;

    /** Allocates the texture's storage; needs a current GL context. */
    public GlTexture(GpuFormat format, int width, int height, int mipLevels) {
        super(width, height);
        id = GL11.glGenTextures();
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        // Nothing checks that mipLevels is at least 1: with 0 the max level is set to -1 and no
        // level is allocated, whereas Minecraft's device rejects such a count before making the
        // texture.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL30.GL_TEXTURE_MAX_LEVEL, mipLevels - 1);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        boolean depth = format == GpuFormat.DEPTH32_FLOAT;
        for (int level = 0; level < mipLevels; level++) {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, level, depth ? GL30.GL_DEPTH_COMPONENT32F : GL11.GL_RGBA8,
                    getWidth(level), getHeight(level), 0, depth ? GL11.GL_DEPTH_COMPONENT : GL11.GL_RGBA,
                    depth ? GL11.GL_FLOAT : GL11.GL_UNSIGNED_BYTE, 0L);
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
    }

    public int glId() {
        return id;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        GL11.glDeleteTextures(id);
    }
}
