// Stand-in for Minecraft's ParticleTypes: only what the mod calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>("dust");
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("block");

    private ParticleTypes() {
    }
}
