// Stand-in for Minecraft's CommandEncoder: only what the mod calls. The copy runs on GL.
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.backend.opengl.GlTexture;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public final class CommandEncoder {
    public void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mipLevel,
                                     int destX, int destY, int sourceX, int sourceY, int width, int height) {
        // Unlike Minecraft's encoder, which rejects closed textures and out-of-range mip levels or
        // regions before copying, this stub checks nothing and hands every argument to GL.
        int readFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int boundTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int fbo = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, fbo);
        GL30.glFramebufferTexture2D(GL30.GL_READ_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D,
                ((GlTexture) source).glId(), mipLevel);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, ((GlTexture) destination).glId());
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, mipLevel, destX, destY, sourceX, sourceY, width, height);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, boundTexture);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFbo);
        GL30.glDeleteFramebuffers(fbo);
    }
}
