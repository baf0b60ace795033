// Stand-in for Minecraft's Fluid: only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final TagKey<Fluid> tag;
    private final FluidState state = new FluidState(this);

    /** A fluid in the given tag, or the empty fluid when the tag is null. */
    public Fluid(TagKey<Fluid> tag) {
        this.tag = tag;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tag.equals(this.tag);
    }

    public boolean isEmpty() {
        return tag == null;
    }

    public FluidState defaultFluidState() {
        return state;
    }
}
