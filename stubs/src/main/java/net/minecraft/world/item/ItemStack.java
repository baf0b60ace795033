// Stand-in for Minecraft's ItemStack: only what the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    /** Whether the item is listed in the tag's data file (data/&lt;ns&gt;/tags/item/&lt;path&gt;.json). */
    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.is(tag, getItem());
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    /** The name, then the lines the item appends. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        // The default display is always passed, and no enchantment, attribute or advanced lines
        // are added, unlike Minecraft, which adds them from the stack and the flag.
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        return lines;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
