/*
 * Keeps one lazily created texture, registered with the texture manager under ID, that each
 * capture call fills with a copy of the main render target's color. capture creates and registers
 * the instance on first use. fit rebuilds the GPU texture and its view only when the source size
 * changes, closing the old ones first. The copy covers the full width and height of the source's
 * first level.
 */
package dev.aek.shootingstardemo.client.magic;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTexture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;

/**
 * A texture holding a copy of the main render target's color, registered
 * under {@link #ID} and resized to match the source.
 */
final class WhiteSpaceMirror extends AbstractTexture {
    static final Identifier ID = Identifier.fromNamespaceAndPath("shooting_star_demo", "white_space/mirror");

    private static WhiteSpaceMirror instance;

    private WhiteSpaceMirror() {}

    /** Copies the main render target's color into the mirror; false when there is no usable source. */
    static boolean capture() {
        final Minecraft minecraft = Minecraft.getInstance();
        final RenderTarget main = minecraft.gameRenderer.mainRenderTarget();
        final GpuTexture source = main.getColorTexture();
        // Returns before creating or registering anything when the source is absent or already
        // closed.
        if (source == null || source.isClosed()) { return false; }

        if (instance == null) {
            instance = new WhiteSpaceMirror();
            minecraft.getTextureManager().register(ID, instance);
        }
        final int w = source.getWidth(0);
        final int h = source.getHeight(0);
        instance.fit(w, h);
        RenderSystem.getDevice().createCommandEncoder()
            .copyTextureToTexture(source, instance.texture, 0, 0, 0, 0, 0, w, h);
        return true;
    }

    private void fit(final int w, final int h) {
        // The texture is reused when it is still open and the same size, so most frames only copy.
        if (texture != null && !texture.isClosed() && texture.getWidth(0) == w && texture.getHeight(0) == h) { return; }
        if (textureView != null) { textureView.close(); }
        if (texture != null) { texture.close(); }
        final GpuDevice device = RenderSystem.getDevice();
        texture = device.createTexture(() -> "The Shooting Star demo: White Space mirror",
            5, GpuFormat.RGBA8_UNORM, w, h, 1, 1);
        textureView = device.createTextureView(texture);
        // Linear filtering with clamp-to-edge addressing for sampling the copy.
        sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
    }
}
