// Stand-in for Minecraft's GpuSampler: only what the mod calls.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(boolean clampToEdge, FilterMode filter) {
}
