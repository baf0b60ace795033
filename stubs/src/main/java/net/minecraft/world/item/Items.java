// Stand-in for Minecraft's Items: the few vanilla items the mod and its data files name.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe");
    public static final Item NETHERITE_SWORD = register("netherite_sword");
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe");
    public static final Item NETHERITE_AXE = register("netherite_axe");
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel");
    public static final Item NETHERITE_HOE = register("netherite_hoe");

    private Items() {
    }

    private static Item register(String name) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        // Each item gets bare properties, so none has the durability or fire resistance of
        // Minecraft's item.
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
    }
}
