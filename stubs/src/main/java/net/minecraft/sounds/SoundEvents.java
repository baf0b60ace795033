// Stand-in for Minecraft's SoundEvents: only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("ui.button.click")));

    private SoundEvents() {
    }
}
