// Stand-in for Fabric API's KeyMappingHelper: only what the mod calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MODDED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    /** Adds the mapping to the options' list, now if the options exist, else when they are made. */
    public static KeyMapping registerKeyMapping(KeyMapping key) {
        MODDED.add(key);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null) minecraft.options.addKeyMapping(key);
        return key;
    }

    public static List<KeyMapping> registered() {
        return MODDED;
    }
}
