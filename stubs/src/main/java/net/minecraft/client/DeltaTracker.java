// Stand-in for Minecraft's DeltaTracker: only what the mod calls.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /** A frame drawn right after its tick: the whole tick has passed. */
    DeltaTracker ONE = runsNormally -> 1f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
