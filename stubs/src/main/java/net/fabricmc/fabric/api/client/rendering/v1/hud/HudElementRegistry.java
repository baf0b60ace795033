// Stand-in for Fabric API's HudElementRegistry: the HUD layers in drawing order, the game's own first.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        // Only these fifteen game layers are put in the map, so replaceElement on another game
        // layer's id, such as the player list, throws here, while Fabric API also knows those
        // layers.
        for (Identifier id : new Identifier[]{
            VanillaHudElements.CROSSHAIR, VanillaHudElements.HOTBAR, VanillaHudElements.ARMOR_BAR,
            VanillaHudElements.HEALTH_BAR, VanillaHudElements.FOOD_BAR, VanillaHudElements.AIR_BAR,
            VanillaHudElements.MOUNT_HEALTH, VanillaHudElements.INFO_BAR, VanillaHudElements.EXPERIENCE_LEVEL,
            VanillaHudElements.HELD_ITEM_TOOLTIP, VanillaHudElements.MOB_EFFECTS, VanillaHudElements.BOSS_BAR,
            VanillaHudElements.SCOREBOARD, VanillaHudElements.OVERLAY_MESSAGE, VanillaHudElements.CHAT,
        }) {
            ELEMENTS.put(id, (graphics, deltaTracker) -> Minecraft.getInstance().gui.extractVanilla(id, graphics));
        }
    }

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) throw new IllegalArgumentException("HUD element " + id + " already exists");
    }

    /** Wraps or swaps the element under the id; the function gets the current one. */
    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        if (ELEMENTS.computeIfPresent(id, (key, old) -> replacer.apply(old)) == null) {
            throw new IllegalArgumentException("No HUD element " + id);
        }
    }

    /** The layers in the order they draw. */
    public static Map<Identifier, HudElement> elements() {
        // Fabric API's public registry has no accessor like this one.
        return Collections.unmodifiableMap(ELEMENTS);
    }
}
