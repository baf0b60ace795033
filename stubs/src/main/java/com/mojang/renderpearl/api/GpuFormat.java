// Stand-in for Minecraft's GpuFormat: only what the mod calls.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM,
    DEPTH32_FLOAT
}
