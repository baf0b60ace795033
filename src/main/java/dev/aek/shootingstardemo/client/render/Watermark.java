/*
 * Each call runs a fixed sequence: skip unless enabled, not failed, a magic item is held and the
 * main colour texture is a live GL texture. It then reads the mask's size when its texture id
 * changes and sizes the box. `ensure` lazily builds the program, VAO, two framebuffers and the
 * scratch texture. The box is blitted into the scratch texture, then one triangle is drawn with
 * the viewport clipped to the box. All GL objects and cached sizes are static, shared across
 * frames. GL state is captured first and restored in `finally`, so a failed draw leaves the game's
 * state untouched.
 */
package dev.aek.shootingstardemo.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.backend.opengl.GlTexture;

import dev.aek.shootingstardemo.ShootingStarDemo;
import dev.aek.shootingstardemo.magic.MagicItem;

import java.io.IOException;
import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;

/**
 * Draws a faint mask-based mark over a centred box of the main frame while a magic item is held.
 * The box is copied to a scratch texture first, so the shader reads the scene it writes over.
 */
public final class Watermark {

    /** The mask texture. */
    private static final String MASK = "misc/watermark.png";

    /** One 8-bit colour level. */
    private static final float STRENGTH = 1f / 255f;

    /** Whether the mark is drawn at all. */
    public static boolean enabled = true;

    /**
     * Latched by the first RuntimeException in a draw; nothing shown here clears it, so the mark
     * stays off afterwards.
     */
    private static boolean failed;
    private static ShaderProgram program;
    /**
     * copyW and copyH start at 0, so the first `ensure` call always allocates the scratch texture.
     */
    private static int vao, mainFbo, copyFbo, copyTex, copyW, copyH;
    /**
     * maskW and maskH start at 1 so `box` never divides by zero before the mask size is read.
     */
    private static int maskId, maskW = 1, maskH = 1;

    private Watermark() {}

    /** The fixed box in framebuffer pixels, proportional to the screen's limiting dimension, and centred. */
    public static int[] box(int width, int height, int maskW, int maskH) {
        // Example: a 1920x1080 frame gives min(486, 1344) = 486 wide; a 512x256 mask then gives
        // 243 high, at (717, 418) by integer division.
        int w = Math.max(1, Math.round(Math.min(0.45000002f * height, 0.70f * width)));
        int h = Math.max(1, Math.round((float) w * maskH / maskW)); // the mask's own aspect
        return new int[] {(width - w) / 2, (height - h) / 2, w, h};
    }

    public static void draw() {
        if (!enabled || failed) return;
        if (MagicItem.held(Minecraft.getInstance().player) == null) return;

        RenderTarget main = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        // Only a GL-backed texture exposes the id the blit needs.
        if (!(main.getColorTexture() instanceof GlTexture color) || color.isClosed()) return;
        int mask = FxTextures.get(MASK);
        if (mask == 0) return;

        RenderSystem.assertOnRenderThread();
        var state = PostFxRenderer.GlState.capture();
        try {
            // The size query binds the mask to GL_TEXTURE_2D; the captured state puts the previous
            // binding back.
            if (maskId != mask) {
                maskId = mask;
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, mask);
                maskW = Math.max(1, GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH));
                maskH = Math.max(1, GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT));
            }
            int[] box = box(main.width, main.height, maskW, maskH);
            // Must run before mainFbo is bound, because it leaves GL_FRAMEBUFFER bound to copyFbo.
            ensure(box[2], box[3]);

            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, mainFbo);
            // The main colour texture is reattached on every draw, so mainFbo always targets the
            // current one.
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                    GL11.GL_TEXTURE_2D, color.glId(), 0);

            // Copy the box to the scratch texture so the shader never samples the target it draws into.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainFbo);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, copyFbo);
            // The scratch texture matches the box size, so this is a 1:1 copy to its origin.
            GL30.glBlitFramebuffer(box[0], box[1], box[0] + box[2], box[1] + box[3],
                    0, 0, box[2], box[3], GL30.GL_COLOR_BUFFER_BIT, GL30.GL_NEAREST);

            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, mainFbo);
            // The viewport confines the triangle's output to the box; the shader also receives
            // Box.
            GL11.glViewport(box[0], box[1], box[2], box[3]);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GL11.glColorMask(true, true, true, true);

            GL20.glUseProgram(program.id);
            GL30.glBindVertexArray(vao);
            // Clearing sampler objects on units 0 and 1 lets each texture's own filter settings
            // apply.
            GL33.glBindSampler(0, 0);
            GL33.glBindSampler(1, 0);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, copyTex);
            GL13.glActiveTexture(GL13.GL_TEXTURE1);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, mask);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL20.glUniform1i(program.location("DiffuseSampler"), 0);
            GL20.glUniform1i(program.location("AuxSampler"), 1);
            GL20.glUniform4f(program.location("Box"), box[0], box[1], box[2], box[3]);
            GL20.glUniform1f(program.location("Strength"), STRENGTH);
            // No vertex attributes are set up on this VAO, so the three vertices come from the
            // shader alone.
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        } catch (RuntimeException e) {
            failed = true;
            ShootingStarDemo.LOGGER.error("Frame mark disabled: {}", String.valueOf(e));
        } finally {
            state.restore();
        }
    }

    private static void ensure(int w, int h) {
        if (program == null) {
            try {
                program = ShaderProgram.compile("watermark", ShaderProgram.readSource("watermark"));
            } catch (IOException e) {
                // Rethrown unchecked so the RuntimeException handler in `draw` disables the mark.
                throw new IllegalStateException(e);
            }
            vao = GL30.glGenVertexArrays();
            mainFbo = GL30.glGenFramebuffers();
            copyFbo = GL30.glGenFramebuffers();
            copyTex = GL11.glGenTextures();
        }
        // The scratch texture is reallocated only when the box size changes.
        if (w == copyW && h == copyH) return;
        copyW = w;
        copyH = h;
        // Unbind any pixel unpack buffer so the null upload only allocates, then restore it.
        int unpack = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);
        GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, copyTex);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        // A single level keeps the texture complete without mipmaps.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);

        GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, unpack);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, copyFbo);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                GL11.GL_TEXTURE_2D, copyTex, 0);
        GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
        GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
        // Throws into `draw`'s handler, which disables the mark for good.
        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("copy target incomplete");
        }
    }
}
