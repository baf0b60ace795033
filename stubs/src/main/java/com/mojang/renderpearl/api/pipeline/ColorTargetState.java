// Stand-in for Minecraft's ColorTargetState: only what the mod calls.
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(BlendFunction blendFunction) {
}
