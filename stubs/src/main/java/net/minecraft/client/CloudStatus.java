// Stand-in for Minecraft's CloudStatus: only what the mod calls.
package net.minecraft.client;

public enum CloudStatus {
    OFF,
    FANCY
}
