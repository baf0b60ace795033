package dev.aek.shootingstardemo.client.magic;

import dev.aek.shootingstardemo.magic.MagicItem;
import dev.aek.shootingstardemo.magic.Skill;
import dev.aek.shootingstardemo.magic.SkillSet;

import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

/**
 * The HUD card for the held staff's selected skill: its art, recharge shade, key
 * label and title, beside the hotbar.
 */
public final class SkillHud {
    private SkillHud() {}

    public static void render(GuiGraphicsExtractor graphics, float partial) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        MagicItem kit = MagicItem.held(player);
        // Nothing is drawn without a held magic item, while the HUD is hidden, or for a spectator.
        if (kit == null || minecraft.gui.hud.isHidden() || player.isSpectator()) {
            return;
        }
        SkillSet set = kit.skills;
        Skill selected = ClientSkills.selected(set);
        Font font = minecraft.font;
        int x = cardX(graphics, minecraft, player);
        int y = cardY(graphics);
        int accent = selected.color();
        // the select flash: a white wash fading out over 10 ticks
        float flash = 1f - Mth.clamp((ClientSkills.sinceSelect() + partial) / 10f, 0f, 1f);
        // The 64×32 art sits inside a one-pixel frame, hence the 66×34 card with the art at x + 1,
        // y + 1.
        graphics.fill(x, y, x + 66, y + 34, 0xff120b18);
        SkillArt.art(graphics, set, selected, x + 1, y + 1);
        SkillArt.recharge(graphics, font, selected, x + 1, y + 1);
        // With sinceSelect 5 and partial 0, flash is 0.5, which gives a wash of alpha 80.
        if (flash > 0f) {
            graphics.fill(x + 1, y + 1, x + 66 - 1, y + 34 - 1, SkillArt.argb((int) (160 * flash), SaoUi.BACKDROP));
        }
        graphics.outline(x, y, 66, 34, SkillArt.argb(255, set.accent));
        // The outer frame brightens from alpha 80 to 255 while the flash runs.
        graphics.outline(x - 1, y - 1, 68, 36, SkillArt.argb((int) (80 + 175 * flash), accent));
        SkillArt.jewel(graphics, x, y, accent);
        String key = SkillKeys.label(selected);
        if (!key.isEmpty()) {
            // The key cap's corner sits 2 pixels beyond the card's bottom-right corner.
            SkillArt.keyCap(graphics, font, key, x + 66 + 2, y + 34 + 2, set.accent);
        }
        // the title is trimmed to the room left before the screen edge
        int room = graphics.guiWidth() - x - 4;
        graphics.text(font, font.plainSubstrByWidth(selected.title(), room),
                x + 1, y - 11, SkillArt.argb(255, accent), true);
    }

    /** The card's left edge: right of the hotbar, moved further out when the
     * offhand slot or the hotbar attack indicator sits on that side. */
    static int cardX(GuiGraphicsExtractor graphics, Minecraft minecraft, Player player) {
        // 91 is half of the 182-pixel vanilla hotbar, plus an 8-pixel gap.
        int x = graphics.guiWidth() / 2 + 91 + 8;
        if (minecraft.options.mainHand().get() == HumanoidArm.LEFT) {
            // When left-handed, the offhand slot sits right of the hotbar, but it only takes room
            // when it holds an item.
            x += player.getOffhandItem().isEmpty() ? 0 : 29;
        } else if (minecraft.options.attackIndicator().get() == AttackIndicatorStatus.HOTBAR) {
            x += 22;
        }
        return x;
    }

    /** The card's top edge: its bottom one pixel above the screen's. */
    static int cardY(GuiGraphicsExtractor graphics) {
        // 34 is the card height.
        return graphics.guiHeight() - 34 - 1;
    }

}
