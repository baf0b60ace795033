// Stand-in for Minecraft's AttackIndicatorStatus: only what the mod calls.
package net.minecraft.client;

public enum AttackIndicatorStatus {
    OFF,
    CROSSHAIR,
    HOTBAR
}
