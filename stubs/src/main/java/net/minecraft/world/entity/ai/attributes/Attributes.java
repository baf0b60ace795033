// Stand-in for Minecraft's Attributes: only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    /** Blocks a tick of downward speed gained each tick. */
    public static final Holder<Attribute> GRAVITY = Holder.direct(new Attribute(0.08));
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute(20.0));

    private Attributes() {
    }
}
