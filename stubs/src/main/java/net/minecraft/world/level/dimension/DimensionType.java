// Stand-in for Minecraft's DimensionType: only what the mod calls.
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height, int logicalHeight) {
}
