// Stand-in for Minecraft's Relative: only what the mod calls.
package net.minecraft.world.entity;

/** Which parts of a teleport are added to the current value instead of replacing it. */
public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}
