// Stand-in for Minecraft's ParticleType: only what the mod calls.
package net.minecraft.core.particles;

public final class ParticleType<T extends ParticleOptions> {
    private final String name;

    ParticleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
