// Stand-in for Minecraft's CreativeModeTabs: only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> COMBAT = ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("combat"));

    static {
        // The combat tab is built from an empty builder, so it has no title, icon or items, unlike
        // Minecraft's combat tab.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, COMBAT, new CreativeModeTab.Builder().build());
    }

    private CreativeModeTabs() {
    }
}
