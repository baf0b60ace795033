// Stand-in for Minecraft's SoundType: only what the mod calls.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType NETHERITE_BLOCK = new SoundType();
    public static final SoundType AMETHYST = new SoundType();

    private SoundType() {
    }
}
