// Stand-in for Minecraft's Item: only what the mod calls.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * An item built from Properties, whose registry key must be set or the constructor throws; the key
 * fixes the translation id, so ns:a/b gives item.ns.a.b, or block.ns.a.b with the block prefix.
 */
public class Item implements ItemLike {
    private final ResourceKey<Item> id;
    private final String descriptionId;

    public Item(Properties properties) {
        id = Objects.requireNonNull(properties.id, "Item id not set");
        descriptionId = (properties.blockPrefix ? "block." : "item.") + id.identifier().getNamespace() + "."
                + id.identifier().getPath().replace('/', '.');
    }

    @Override
    public Item asItem() {
        return this;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(descriptionId);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        return id.identifier().toString();
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private boolean blockPrefix;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        /** The description id starts with "block." instead of "item.". */
        public Properties useBlockDescriptionPrefix() {
            blockPrefix = true;
            return this;
        }

        /** Stack size, rarity and fire resistance are read by nothing here, so they are not kept. */
        public Properties stacksTo(int size) {
            return this;
        }

        public Properties rarity(Rarity rarity) {
            return this;
        }

        public Properties fireResistant() {
            return this;
        }
    }
}
