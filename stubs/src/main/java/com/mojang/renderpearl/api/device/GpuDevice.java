// Stand-in for Minecraft's GpuDevice: only what the mod calls. Textures are real GL textures.
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.backend.opengl.GlTexture;

import java.util.function.Supplier;

public final class GpuDevice {
    // GL's default clip control keeps depth in -1..1.
    private final DeviceInfo deviceInfo = new DeviceInfo(false);

    public GpuTexture createTexture(Supplier<String> label, int usage, GpuFormat format,
                                    int width, int height, int depthOrLayers, int mipLevels) {
        return new GlTexture(format, width, height, mipLevels);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView();
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public record DeviceInfo(boolean isZZeroToOne) {
    }
}
