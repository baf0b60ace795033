// Stand-in for Minecraft's BlockEntity: only what the mod calls (the flat world has none).
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
