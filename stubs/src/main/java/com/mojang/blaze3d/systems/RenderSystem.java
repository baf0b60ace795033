// Stand-in for Minecraft's RenderSystem: only what the mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.device.GpuDevice;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class RenderSystem {
    private static GpuDevice device;
    private static Thread renderThread;
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    private RenderSystem() {}

    /** The thread that asks for the device first is the render thread: the one with the GL context. */
    public static GpuDevice getDevice() {
        if (device == null) {
            device = new GpuDevice();
            renderThread = Thread.currentThread();
        }
        return device;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }

    public static void assertOnRenderThread() {
        if (Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static void setModelViewMatrix(Matrix4fc matrix) {
        MODEL_VIEW.set(matrix);
    }

    public static Matrix4f getModelViewMatrixCopy() {
        return new Matrix4f(MODEL_VIEW);
    }
}
