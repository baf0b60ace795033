// Stand-in for Minecraft's SoundType: only what the mod calls.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType NETHERITE_BLOCK = new SoundType("netherite_block");
    public static final SoundType AMETHYST = new SoundType("amethyst");

    public final String name;

    private SoundType(String name) {
        this.name = name;
    }
}
