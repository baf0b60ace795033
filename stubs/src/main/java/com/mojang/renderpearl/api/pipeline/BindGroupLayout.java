// Stand-in for Minecraft's BindGroupLayout: only what the mod calls.
package com.mojang.renderpearl.api.pipeline;

public record BindGroupLayout(String name) {
}
