// Stand-in for Minecraft's FluidTags: only what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

/**
 * Tag keys for water and lava in the fluid registry.
 */
public final class FluidTags {
    public static final TagKey<Fluid> WATER = TagKey.create(Registries.FLUID, Identifier.fromNamespaceAndPath("minecraft", "water"));
    public static final TagKey<Fluid> LAVA = TagKey.create(Registries.FLUID, Identifier.fromNamespaceAndPath("minecraft", "lava"));

    private FluidTags() {
    }
}
