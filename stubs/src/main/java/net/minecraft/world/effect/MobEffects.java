// Stand-in for Minecraft's MobEffects: only what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    /** Each level takes 20% off the damage: level V (amplifier 4) takes it all. */
    public static final Holder<MobEffect> RESISTANCE = Holder.direct(new MobEffect("resistance"));
    public static final Holder<MobEffect> FIRE_RESISTANCE = Holder.direct(new MobEffect("fire_resistance"));
    /** A falling entity sinks at most 0.01 blocks a tick faster each tick. */
    public static final Holder<MobEffect> SLOW_FALLING = Holder.direct(new MobEffect("slow_falling"));

    private MobEffects() {
    }
}
