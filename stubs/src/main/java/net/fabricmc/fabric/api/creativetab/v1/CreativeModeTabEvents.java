// Stand-in for Fabric API's CreativeModeTabEvents: only what the mod calls.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;

public final class CreativeModeTabEvents {
    private static final Map<ResourceKey<CreativeModeTab>, Event<ModifyOutput>> EVENTS = new HashMap<>();

    private CreativeModeTabEvents() {
    }

    /** Fired by CreativeModeTab.getDisplayItems after the tab's own items. */
    public static Event<ModifyOutput> modifyOutputEvent(ResourceKey<CreativeModeTab> tab) {
        return EVENTS.computeIfAbsent(tab, k -> new Event<>(callbacks -> output -> {
            for (ModifyOutput c : callbacks) c.modifyOutput(output);
        }));
    }

    @FunctionalInterface
    public interface ModifyOutput {
        void modifyOutput(CreativeModeTab.Output output);
    }
}
