// Stand-in for Minecraft's GpuBufferSlice: only what the mod calls.
package com.mojang.renderpearl.api.buffers;

public record GpuBufferSlice(long offset, long length) {
}
