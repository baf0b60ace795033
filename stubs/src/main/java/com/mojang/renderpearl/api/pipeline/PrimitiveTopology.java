// Stand-in for Minecraft's PrimitiveTopology: only what the mod calls.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    QUADS
}
