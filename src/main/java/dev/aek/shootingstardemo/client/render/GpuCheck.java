/*
 * Queries the current GL context for its renderer, vendor and version strings and its limits,
 * adding a translatable problem for each unmet requirement. The checks are a software-renderer
 * name match, too few texture image units, a small maximum texture size and a failed half-float
 * framebuffer test, and a system property can force a failure. result() runs this lazily, caches
 * it and logs it once, so it must be called where a GL context is current. withBrokenShaders
 * builds a new result on top of the cached one without changing it.
 */
package dev.aek.shootingstardemo.client.render;

import dev.aek.shootingstardemo.ShootingStarDemo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Checks whether the GPU meets the minimum requirements of the effects pipeline.
 *
 * <p>Software renderers are rejected by name.
 */
public final class GpuCheck {

    /**
     * Minimum GL_MAX_TEXTURE_IMAGE_UNITS; below it run() adds a problem naming both numbers.
     */
    static final int UNITS_NEEDED = 16;
    static final int TEXTURE_SIZE_NEEDED = 4096;

    /**
     * Lowercase fragments matched as substrings of the lowercased renderer; the loop breaks on the
     * first match, so at most one software problem is added.
     */
    private static final String[] SOFTWARE = {
            "llvmpipe", "softpipe", "swiftshader", "microsoft basic render",
            "gdi generic", "software rasterizer", "lavapipe"
    };

    /** Cached after the first check. */
    private static Result result;

    /**
     * An empty problems list means compatible; both builders store unmodifiable copies.
     */
    public record Result(String renderer, String vendor, String version,
                         List<Component> problems) {

        public boolean compatible() {
            return problems.isEmpty();
        }
    }

    private GpuCheck() {
    }

    /**
     * Later calls return the same instance without querying GL again or logging.
     */
    public static Result result() {
        if (result == null) {
            result = run();
            if (result.compatible()) {
                ShootingStarDemo.LOGGER.info("GPU check passed: {} ({}, {})",
                        result.renderer, result.vendor, result.version);
            } else {
                ShootingStarDemo.LOGGER.warn("GPU check failed on {} ({}, {}): {}",
                        result.renderer, result.vendor, result.version,
                        result.problems.stream().map(Component::getString).toList());
            }
        }
        return result;
    }

    /**
     * The check result with an extra problem listing the shader programs that failed to build.
     *
     * @param broken names of the shader programs that failed to build
     */
    public static Result withBrokenShaders(List<String> broken) {
        // Builds a fresh Result on each call; the cached one keeps its original problems, so
        // result() never shows the broken shaders.
        Result base = result();
        List<Component> problems = new ArrayList<>(base.problems);
        problems.add(Component.translatable("gui.shooting_star_demo.gpu.shaders",
                broken.size(), String.join(", ", broken)));
        return new Result(base.renderer, base.vendor, base.version, List.copyOf(problems));
    }

    private static Result run() {
        String renderer = string(GL11.GL_RENDERER);
        String vendor = string(GL11.GL_VENDOR);
        String version = string(GL11.GL_VERSION);
        List<Component> problems = new ArrayList<>();

        // Locale.ROOT keeps the match independent of the user's locale.
        String lower = renderer.toLowerCase(Locale.ROOT);
        for (String software : SOFTWARE) {
            if (lower.contains(software)) {
                problems.add(Component.translatable("gui.shooting_star_demo.gpu.software", renderer));
                break;
            }
        }

        int units = GL11.glGetInteger(GL20.GL_MAX_TEXTURE_IMAGE_UNITS);
        if (units < UNITS_NEEDED) {
            problems.add(Component.translatable("gui.shooting_star_demo.gpu.units",
                    units, UNITS_NEEDED));
        }

        int size = GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE);
        if (size < TEXTURE_SIZE_NEEDED) {
            problems.add(Component.translatable("gui.shooting_star_demo.gpu.texture",
                    size, TEXTURE_SIZE_NEEDED));
        }

        if (!halfFloatTargets()) {
            problems.add(Component.translatable("gui.shooting_star_demo.gpu.float"));
        }

        // Forces a failure so the incompatibility screen can be tested.
        if ("fail".equals(System.getProperty("shooting_star_demo.gpucheck"))) {
            problems.add(Component.translatable("gui.shooting_star_demo.gpu.forced"));
        }

        return new Result(renderer, vendor, version, List.copyOf(problems));
    }

    /**
     * Tests whether an RGBA16F texture can be attached as a complete framebuffer, restoring
     * the previous GL bindings afterwards.
     */
    private static boolean halfFloatTargets() {
        // Saves the active unit, unit 0's 2D binding and both framebuffer bindings for the finally
        // block; unit 0 is selected first because GL_TEXTURE_BINDING_2D reads the active unit.
        int activeUnit = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        int boundTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int drawFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int readFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int texture = GL11.glGenTextures();
        int fbo = GL30.glGenFramebuffers();
        try {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            // A 4x4 texture with a 0L data pointer allocates storage without uploading pixels;
            // only whether the format can be rendered to matters.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, 4, 4, 0,
                    GL11.GL_RGBA, GL11.GL_FLOAT, 0L);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                    GL11.GL_TEXTURE_2D, texture, 0);
            // The status is read before finally runs, so restoring the bindings and deleting the
            // objects cannot change it.
            return GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER)
                    == GL30.GL_FRAMEBUFFER_COMPLETE;
        } finally {
            // Draw and read targets are restored separately because they were saved separately and
            // may differ.
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFbo);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFbo);
            GL30.glDeleteFramebuffers(fbo);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, boundTexture);
            GL11.glDeleteTextures(texture);
            GL13.glActiveTexture(activeUnit);
            // Clear any GL errors raised by the test.
            while (GL11.glGetError() != GL11.GL_NO_ERROR) {
                // drain
            }
        }
    }

    private static String string(int name) {
        String value = GL11.glGetString(name);
        // glGetString can return null; "?" keeps the log and screen text non-null.
        return value == null ? "?" : value;
    }
}
