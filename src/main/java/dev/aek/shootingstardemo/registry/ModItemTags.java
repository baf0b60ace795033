package dev.aek.shootingstardemo.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class ModItemTags {

	/**
	 * The tag id path is needs_netherite_tool, not the field name. Which items belong to the tag
	 * is decided by tag data, not here.
	 */
	public static final TagKey<Item> TUNGSTEN_HARVESTERS = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("shooting_star_demo", "needs_netherite_tool"));

	private ModItemTags() {}
}
