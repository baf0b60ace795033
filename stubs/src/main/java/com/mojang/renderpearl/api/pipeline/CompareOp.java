// Stand-in for Minecraft's CompareOp: only what the mod calls.
package com.mojang.renderpearl.api.pipeline;

public enum CompareOp {
    LESS_THAN_OR_EQUAL,
    GREATER_THAN_OR_EQUAL
}
