package dev.aek.shootingstardemo.magic;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/** One magic item, instanced per skill set. Shared behaviour lives here once. */
public class MagicItem extends Item {

    /** Client-side action on use; set by the client. */
    public static BiConsumer<Player, MagicItem> clientUseHook = (player, item) -> {};

    /** Keybind label per skill, shown in the tooltip; set by the client. */
    public static Function<Skill, String> skillKeyName = skill -> "";

    /** Menu keybind label, shown in the tooltip; set by the client. */
    public static Supplier<String> menuKeyName = () -> "?";

    public final SkillSet skills;

    public MagicItem(SkillSet skills, Properties properties) {
        super(properties);
        this.skills = skills;
    }

    /** Whichever magic item the player holds, or null. */
    public static MagicItem held(Player player) {
        // The main hand is checked first, so it wins when both hands hold magic items.
        if (player == null) return null;
        if (player.getMainHandItem().getItem() instanceof MagicItem item) return item;
        if (player.getOffhandItem().getItem() instanceof MagicItem item) return item;
        return null;
    }

    /** True when the player carries this specific skill set. */
    public static boolean holds(Player player, SkillSet skills) {
        // The set is compared by reference; either hand counts.
        return player != null && (
                player.getMainHandItem().getItem() instanceof MagicItem main && main.skills == skills
                        || player.getOffhandItem().getItem() instanceof MagicItem off && off.skills == skills);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the client runs the hook; the server side just reports success.
        if (level.isClientSide()) clientUseHook.accept(player, this);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        // The lore key is the item's description id plus ".lore".
        out.accept(Component.translatable(getDescriptionId() + ".lore")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        out.accept(Component.empty());
        for (Skill skill : skills.skills) {
            String keyName = skillKeyName.apply(skill);
            // An empty key name means no label is known; six spaces stand in for the bracketed
            // key.
            out.accept(Component.literal(keyName.isEmpty() ? "      " : "[" + keyName + "] ")
                    .withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal(skill.tier() + ": ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(skill.title()).withColor(skill.color())));
        }
        out.accept(Component.empty());
        out.accept(Component.translatable("item.shooting_star_demo.magic_item.hint", menuKeyName.get())
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
