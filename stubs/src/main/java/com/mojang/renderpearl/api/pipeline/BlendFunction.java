// Stand-in for Minecraft's BlendFunction: only what the mod calls.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFunction {
    TRANSLUCENT,
    LIGHTNING
}
