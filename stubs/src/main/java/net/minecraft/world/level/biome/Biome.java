// Stand-in for Minecraft's Biome: only what the mod calls (a section's biomes are passed along, never read).
package net.minecraft.world.level.biome;

public record Biome(String name) {
}
