/*
 * Lays out, draws and handles input for a scrollable picker over the skills of the held magic
 * item's SkillSet. init derives the grid size, visible rows, wide or compact layout and every
 * panel coordinate from the screen size, and the draw methods and the hit tests tileAt and inPanel
 * read those fields, so init must run before either. Each frame features one skill (the one being
 * rebound, else the hovered or focused one, else the selected one) in the detail pane or, in
 * compact layout, a tooltip. Input either selects a skill through ClientSkills and closes, moves
 * keyboard focus and scroll, or enters a rebinding state held in binding that the next key or
 * click ends through SkillKeys.
 */
package dev.aek.shootingstardemo.client.magic;

import com.mojang.blaze3d.platform.InputConstants;

import dev.aek.shootingstardemo.magic.MagicItem;
import dev.aek.shootingstardemo.magic.Skill;
import dev.aek.shootingstardemo.magic.SkillSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * The staff's skill menu: a grid of the skills its set offers, drawn over a
 * darkened world. The scroll wheel pages the grid when the set outgrows the
 * panel; click a tile (or press a skill's key) to pick it, or move with the
 * arrow keys and pick with Enter or Space; the menu key dismisses it;
 * right-click a tile to rebind its key.
 */
public final class SkillMenuScreen extends Screen {

    // ---- metrics ------------------------------------------------------------
    private static final int TILE_W = 66;
    /**
     * One grid step is tile plus GAP, so a row advances 34 + 6 = 40 px and a column 66 + 6 = 72
     * px.
     */
    private static final int TILE_H = 34;
    /**
     * At most two tiles per row; init uses fewer only when the set has fewer skills.
     */
    private static final int COLUMNS = 2;
    private static final int GAP = 6;
    private static final int PAD = 10;
    /**
     * Height of the title band at the top of the panel; the content starts PAD below it.
     */
    private static final int HEADER = 34;
    /**
     * Width of the detail pane, which is also the width its description, rule and bar use.
     */
    private static final int DETAIL = 170;
    /**
     * Space between the grid (with its scrollbar) and the detail pane.
     */
    private static final int DIVIDER = 17;
    /**
     * Vertical step between text lines in the pane and footer, and in their height estimates.
     */
    private static final int LINE = 10;

    // ---- state --------------------------------------------------------------
    private final ItemStack stack;
    private final SkillSet set;
    /**
     * Read from the set once; tints frames, rules, key caps and the footer while rebinding.
     */
    private final int accent;

    /** Grid dimensions. */
    private int cols;
    private int rows;

    /** How many rows are visible at once, and the first one shown. */
    private int visibleRows;
    private int scroll;

    /** Wide layout (detail pane beside the grid) vs compact. */
    private boolean wide;

    /** Laid out in {@link #init} from the screen size. */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int gridX;
    private int gridY;
    private int contentY;
    private int contentH;
    private int footerH;

    /** The skill waiting for a key while rebinding. */
    private Skill binding;

    /** The tile the arrow keys have moved to, or -1. */
    private int focus = -1;

    /**
     * Ticks since the screen opened; drives the open animation, the selected tile's pulse and the
     * blink of the tile being rebound.
     */
    private int age;

    public SkillMenuScreen(ItemStack stack) {
        super(stack.getHoverName());
        this.stack = stack;
        // The stack's item must be a MagicItem, or this cast throws ClassCastException.
        this.set = ((MagicItem) stack.getItem()).skills;
        this.accent = set.accent;
    }

    @Override
    protected void init() {
        // Example with five skills: cols = 2, rows = (5 + 1) / 2 = 3, and gridW = 2 * 66 + 6 =
        // 138.
        int count = set.skills.size();
        cols = Math.min(count, COLUMNS);
        rows = (count + cols - 1) / cols;
        int gridW = cols * TILE_W + (cols - 1) * GAP;
        int detailW = DETAIL;
        int detailH = 0;
        // The tallest description sets the pane height, so the panel keeps one size whichever
        // skill is shown.
        for (Skill skill : set.skills) detailH = Math.max(detailH, detailHeight(skill));
        int footer = footerHeight(gridW + DIVIDER + detailW);
        // Wide needs the grid, divider, pane, padding and 24 px spare across, e.g. 138 + 17 + 170
        // + 20 + 24 = 369 px, and the tallest pane plus header and footer in height.
        wide = width >= gridW + DIVIDER + detailW + PAD * 2 + 24
                && height >= HEADER + PAD * 2 + detailH + footer + 8;
        footerH = wide ? footer : footerHeight(Math.max(gridW, 160));
        if (!wide) detailH = 0;

        // Fit the grid: as many whole rows as the panel has room for.
        int room = height - 16 - HEADER - PAD * 2 - footerH;
        // Each row after the first costs TILE_H + GAP, hence the added GAP: a room of 100 gives
        // (100 + 6) / 40 = 2 rows; at least one row is kept even when none fits.
        visibleRows = Mth.clamp((room + GAP) / (TILE_H + GAP), 1, rows);
        // Re-clamped on every init so a resize that shows more rows cannot leave the window past
        // the last row.
        scroll = Mth.clamp(scroll, 0, rows - visibleRows);

        int gridH = visibleRows * TILE_H + (visibleRows - 1) * GAP;
        // The scrollbar takes one GAP of width only when rows overflow.
        int scrollbar = rows > visibleRows ? GAP : 0;
        contentH = Math.max(gridH, detailH);
        panelW = PAD * 2 + (wide ? gridW + scrollbar + DIVIDER + detailW : Math.max(gridW + scrollbar, 160));
        panelH = HEADER + PAD + contentH + PAD + footerH;
        panelX = (width - panelW) / 2;
        // Centered, but never closer than 4 px to the top edge.
        panelY = Math.max(4, (height - panelH) / 2);
        contentY = panelY + HEADER + PAD;
        gridX = wide ? panelX + PAD : panelX + (panelW - gridW - scrollbar) / 2;
        // When the pane is taller than the grid, the grid is centered vertically in the content
        // area.
        gridY = contentY + (contentH - gridH) / 2;
    }

    @Override
    public void tick() {
        age++;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        // Fades in over the first five ticks; partial smooths it between ticks.
        float open = Mth.clamp((age + partial) / 5f, 0f, 1f);
        // Darken the world behind the menu as it opens.
        graphics.fillGradient(0, 0, width, height,
                SkillArt.argb((int) (112 * open), 0x07030C),
                SkillArt.argb((int) (184 * open), 0x07030C));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        float open = Mth.clamp((age + partial) / 5f, 0f, 1f);
        // Eased slide: the panel starts 12 px low and rises, e.g. at open = 0.5 the lift is
        // round(0.25 * 12) = 3.
        int lift = Math.round((1f - open) * (1f - open) * 12);

        // Mouse hover is ignored while rebinding; otherwise a hovered tile wins over keyboard
        // focus.
        Skill hover = binding == null ? tileAt(mouseX, mouseY) : null;
        if (hover == null && focus >= 0) hover = set.skills.get(focus);

        graphics.pose().pushMatrix();
        graphics.pose().translate(0f, lift);

        panel(graphics);
        header(graphics);
        grid(graphics, hover, partial);
        Skill detail = binding != null ? binding : hover != null
                ? hover : ClientSkills.selected(set);
        if (wide) detail(graphics, detail);
        footer(graphics);
        graphics.pose().popMatrix();

        // Compact layout has no detail pane, so the hovered or focused skill's details go into a
        // tooltip instead.
        if (!wide && hover != null) graphics.setTooltipForNextFrame(font, tooltip(hover), mouseX, mouseY);
    }

    private void panel(GuiGraphicsExtractor graphics) {
        int x = panelX;
        int y = panelY;
        // Drop shadow offset 3 px right and 4 px down under the panel body.
        graphics.fill(x + 3, y + 4, x + panelW + 3, y + panelH + 4, 0x70000000);
        graphics.fillGradient(x, y, x + panelW, y + panelH, 0xF41A1024, 0xF40A0612);
        // The wash behind the header, and the frame everything sits inside.
        graphics.fillGradient(x + 1, y + 1, x + panelW - 1, y + HEADER, SkillArt.argb(48, accent), 0);
        graphics.outline(x, y, panelW, panelH, SkillArt.argb(255, accent));
        graphics.outline(x + 2, y + 2, panelW - 4, panelH - 4, SkillArt.argb(80, accent));
        SkillArt.jewel(graphics, x, y, accent);
        SkillArt.jewel(graphics, x + panelW - 1, y, accent);
        SkillArt.jewel(graphics, x, y + panelH - 1, accent);
        SkillArt.jewel(graphics, x + panelW - 1, y + panelH - 1, accent);

        SkillArt.rule(graphics, x + 6, y + HEADER, panelW - 12, accent, 224);
        // This second rule marks the top edge of the footer.
        SkillArt.rule(graphics, x + 6, y + panelH - footerH, panelW - 12, accent, 112);
        SkillArt.jewel(graphics, x + panelW / 2, y + HEADER, accent);
    }

    private void header(GuiGraphicsExtractor graphics) {
        int x = panelX + PAD;
        graphics.fill(x - 1, panelY + 8, x + 19, panelY + 28, 0xC0100A16);
        graphics.outline(x - 1, panelY + 8, 20, 20, SkillArt.argb(144, accent));
        graphics.item(stack, x + 1, panelY + 10);

        // Spread the title's letters out when that fits; otherwise fall back to
        // the plain name, cut to the room available.
        String title = stack.getHoverName().getString().toUpperCase(Locale.ROOT);
        // Text width left after both paddings and the 26 px taken by the item box and its gap.
        int room = panelW - PAD * 2 - 26;
        String shown = spaced(title);
        if (font.width(shown) > room) shown = font.plainSubstrByWidth(title, room);
        graphics.text(font, shown, x + 26, panelY + 9, SkillArt.argb(255, accent), true);
        // The lore line uses the item's translation key with .lore appended, cut to the same
        // width.
        Component lore = Component.translatable(stack.getItem().getDescriptionId() + ".lore");
        graphics.text(font, font.plainSubstrByWidth(lore.getString(), room), x + 26, panelY + 20, 0xFF9A84B4, false);
    }

    private void grid(GuiGraphicsExtractor graphics, Skill hover, float partial) {
        Skill selected = ClientSkills.selected(set);
        // Swings between 0 and 1 over time for the selected tile's glow.
        float pulse = 0.5f + 0.5f * Mth.sin((age + partial) * 0.22f);
        for (int index = 0; index < set.skills.size(); index++) {
            // Row relative to the first visible row; tiles scrolled off either end are skipped.
            int row = index / cols - scroll;
            if (row < 0 || row >= visibleRows) continue;
            int x = gridX + index % cols * (TILE_W + GAP);
            int y = gridY + row * (TILE_H + GAP);
            Skill skill = set.skills.get(index);
            tile(graphics, skill, x, y, skill == hover, skill == selected, pulse);
        }
        if (rows > visibleRows) {
            // The bar sits 3 px right of the last column, inside the GAP that init reserved.
            int sx = gridX + cols * (TILE_W + GAP) - GAP + 3;
            int sh = visibleRows * (TILE_H + GAP) - GAP;
            graphics.fill(sx, gridY, sx + 2, gridY + sh, 0x60000000);
            // Thumb height is the visible share of the track, at least 8 px: rows = 5 and
            // visibleRows = 2 give sh = 74 and thumb = 74 * 2 / 5 = 29.
            int thumb = Math.max(8, sh * visibleRows / rows);
            // At scroll 3 of 3 the top is (74 - 29) * 3 / 3 = 45 px down, so the thumb ends at the
            // track's bottom; the guard above keeps the divisor positive.
            int ty = gridY + (sh - thumb) * scroll / (rows - visibleRows);
            graphics.fill(sx, ty, sx + 2, ty + thumb, SkillArt.argb(192, accent));
        }
    }

    private void tile(GuiGraphicsExtractor graphics, Skill skill, int x, int y, boolean hover, boolean selected, float pulse) {
        // This local shadows the field: true when this tile is the one being rebound.
        boolean binding = skill == this.binding;
        int color = skill.color();
        graphics.fill(x, y, x + TILE_W, y + TILE_H, 0xFF120B18);
        SkillArt.art(graphics, set, skill, x + 1, y + 1);
        // Tiles that are not hovered, selected or being rebound are dimmed.
        if (!hover && !selected && !binding) graphics.fill(x + 1, y + 1, x + TILE_W - 1, y + TILE_H - 1, 0x38000000);
        SkillArt.recharge(graphics, font, skill, x + 1, y + 1);

        // Frame color by priority: rebinding blinks between white and accent every four ticks,
        // then selected, then hover, then a dull default.
        int line = binding
                ? (age / 4 % 2 == 0 ? 0xFFFFFFFF : SkillArt.argb(255, accent))
                : selected ? SkillArt.argb(255, color)
                : hover ? SkillArt.argb(255, accent) : 0xFF4A3820;
        graphics.outline(x, y, TILE_W, TILE_H, line);
        if (hover && !selected) graphics.outline(x - 1, y - 1, TILE_W + 2, TILE_H + 2, SkillArt.argb(96, accent));
        if (selected && !binding) {
            graphics.outline(x - 1, y - 1, TILE_W + 2, TILE_H + 2, SkillArt.argb((int) (64 + 144 * pulse), color));
            graphics.outline(x - 2, y - 2, TILE_W + 4, TILE_H + 4, SkillArt.argb((int) (48 * pulse), color));
            SkillArt.jewel(graphics, x, y, color);
        }
        // An empty label draws no key cap; while rebinding a ? cap is shown.
        String key = binding ? "?" : SkillKeys.label(skill);
        if (!key.isEmpty()) {
            // The cap takes the clash color whenever SkillKeys.clashes returns any mapping.
            boolean clash = !binding && !SkillKeys.clashes(skill).isEmpty();
            SkillArt.keyCap(graphics, font, key, x + TILE_W + 2, y + TILE_H + 2, clash ? SkillArt.CLASH : accent);
        }
    }

    private void detail(GuiGraphicsExtractor graphics, Skill skill) {
        // Repeats the grid's right edge and scrollbar width from init so the pane starts just
        // past the divider.
        int x = gridX + cols * (TILE_W + GAP) - GAP + (rows > visibleRows ? GAP : 0) + DIVIDER;
        int y = contentY;
        SkillArt.column(graphics, x - 8 - 1, y - 2, contentH + 4, accent, 144);

        SkillArt.art(graphics, set, skill, x + 1, y + 1);
        graphics.outline(x, y, TILE_W, TILE_H, SkillArt.argb(255, skill.color()));

        int textX = x + TILE_W + GAP;
        // Title text fills the pane width to the right of the art tile.
        int textW = DETAIL - TILE_W - GAP;
        graphics.text(font, font.plainSubstrByWidth(skill.tier().toUpperCase(Locale.ROOT), textW),
                textX, y + 2, SkillArt.argb(255, darker(accent)), false);
        int ly = y + 13;
        for (FormattedCharSequence line : font.split(Component.literal(skill.title()), textW)) {
            graphics.text(font, line, textX, ly, SkillArt.argb(255, skill.color()), true);
            ly += LINE;
        }

        // The description starts below the art tile and wraps to the full pane width.
        ly = y + TILE_H + GAP;
        for (FormattedCharSequence line : font.split(set.description(skill), DETAIL)) {
            graphics.text(font, line, x, ly, 0xFFC8BED4, false);
            ly += LINE;
        }
        // These 5 + 2 px are the 7 that detailHeight counts around the rule.
        ly += 5;
        SkillArt.rule(graphics, x, ly - 3, DETAIL, accent, 80);
        ly += 2;

        // Ticks rounded up to whole seconds: 21 ticks give (21 + 19) / 20 = 2, 20 ticks give 1.
        int seconds = (ClientSkills.rechargeTicks(skill) + 19) / 20;
        graphics.text(font, Component.translatable("gui.shooting_star_demo.skill.recharge", seconds),
                x, ly, 0xFF8E8398, false);
        int remaining = ClientSkills.remaining(skill);
        Component state = remaining > 0
                ? Component.translatable("gui.shooting_star_demo.skill.recharging", (remaining + 19) / 20)
                : Component.translatable("gui.shooting_star_demo.skill.ready");
        // Right-aligned against the pane's right edge.
        graphics.text(font, state, x + DETAIL - font.width(state), ly,
                remaining > 0 ? 0xFFB0A8B8 : 0xFF86E6A4, false);
        if (remaining > 0) {
            // Bar length is DETAIL scaled by 1 minus ClientSkills.recharging; a value of 0.25
            // fills round(170 * 0.75) = 128 px.
            int fill = Math.round(DETAIL * (1f - ClientSkills.recharging(skill)));
            graphics.fill(x, ly + 9, x + DETAIL, ly + 10, 0x50000000);
            graphics.fill(x, ly + 9, x + fill, ly + 10, SkillArt.argb(255, skill.color()));
        }
        ly += LINE + 3;

        var bound = SkillKeys.of(skill);
        Component key = bound.isUnbound()
                ? Component.translatable("gui.shooting_star_demo.skill.no_key")
                : Component.translatable("gui.shooting_star_demo.skill.key", SkillKeys.name(bound));
        graphics.text(font, key, x, ly, bound.isUnbound() ? 0xFF6E6478 : 0xFF8E8398, false);
        // Only the first clashing mapping is named; this extra line is counted in detailHeight.
        List<KeyMapping> clashes = SkillKeys.clashes(skill);
        if (!clashes.isEmpty()) {
            ly += LINE;
            String warning = Component.translatable("gui.shooting_star_demo.skill.clash",
                    Component.translatable(clashes.get(0).getName())).getString();
            graphics.text(font, font.plainSubstrByWidth(warning, DETAIL), x, ly,
                    SkillArt.argb(255, SkillArt.CLASH), false);
        }
    }

    private int detailHeight(Skill skill) {
        int description = font.split(set.description(skill), DETAIL).size();
        // Mirrors detail(): art tile and gap, description lines, 7 px around the rule, the
        // recharge row (LINE + 3), then the key and clash rows; change both together or the pane
        // outgrows the panel.
        return TILE_H + GAP + description * LINE + 7 + LINE + 3 + LINE * 2;
    }

    private void footer(GuiGraphicsExtractor graphics) {
        int w = panelW - PAD * 2;
        // Lines wrap to the panel's inner width; the text and color switch while rebinding.
        List<FormattedCharSequence> lines = font.split(hint(binding), w);
        int ly = panelY + panelH - footerH + 5;
        for (FormattedCharSequence line : lines) {
            graphics.centeredText(font, line, panelX + panelW / 2, ly,
                    binding != null ? SkillArt.argb(255, accent) : 0xFF7F7390);
            ly += LINE;
        }
    }

    private int footerHeight(int width) {
        int lines = font.split(hint(null), width).size();
        // The rebinding hint names its skill, so every title of the set is measured.
        for (Skill skill : set.skills) lines = Math.max(lines, font.split(hint(skill), width).size());
        // Five px above the text and two below, then one LINE per wrapped line.
        return 7 + LINE * lines;
    }

    private Component hint(Skill binding) {
        // A non-null argument gives the rebinding prompt naming that skill; null gives the usual
        // hint naming the menu key.
        if (binding != null) return Component.translatable("gui.shooting_star_demo.menu.binding",
                binding.title());
        return Component.translatable("gui.shooting_star_demo.menu.hint",
                SkillKeys.name(SkillKeys.menu));
    }

    private List<FormattedCharSequence> tooltip(Skill skill) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.add(Component.literal(skill.tier())
                .withStyle(style -> style.withColor(darker(accent))).getVisualOrderText());
        lines.add(Component.literal(skill.title())
                .withStyle(style -> style.withColor(skill.color())).getVisualOrderText());
        // The description is copied before restyling, then wrapped to 200 px.
        lines.addAll(font.split(set.description(skill).copy().withStyle(ChatFormatting.GRAY), 200));
        int remaining = ClientSkills.remaining(skill);
        lines.add((remaining > 0
                ? Component.translatable("gui.shooting_star_demo.skill.recharging", (remaining + 19) / 20)
                : Component.translatable("gui.shooting_star_demo.skill.ready"))
                .withStyle(ChatFormatting.DARK_GRAY).getVisualOrderText());
        var bound = SkillKeys.of(skill);
        lines.add((bound.isUnbound() ? Component.translatable("gui.shooting_star_demo.skill.no_key")
                : Component.translatable("gui.shooting_star_demo.skill.key", SkillKeys.name(bound)))
                .withStyle(ChatFormatting.DARK_GRAY).getVisualOrderText());
        return lines;
    }

    // ---- input --------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x(), mouseY = event.y();
        int button = event.button();
        // While rebinding, every click ends it, and only buttons above 3 (past left, middle and
        // right) become the new binding; the usual three just cancel.
        if (binding != null) {
            if (button > 3) {
                SkillKeys.rebind(binding, InputConstants.Type.MOUSE.getOrCreate(button));
                // The higher pitch confirms a finished rebind; 0.8 marks the start of one.
                click(1.3f);
            }
            binding = null;
            return true;
        }
        Skill skill = tileAt(mouseX, mouseY);
        // Button 1 on a tile picks it and closes; button 3 on a tile starts rebinding it.
        if (skill != null && button == 1) return choose(skill);
        if (skill != null && button == 3) {
            binding = skill;
            click(0.8f);
            return true;
        }
        // Button 1 outside the panel closes the menu; clicks inside it but off any tile fall
        // through to Screen.
        if (button == 1 && !inPanel(mouseX, mouseY)) {
            onClose();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scroll) {
        if (rows > visibleRows && scroll != 0) {
            // One row per notch whatever the wheel's magnitude; positive scroll moves toward the
            // first row. The parameter scroll shadows the field.
            this.scroll = Mth.clamp(this.scroll - (int) Math.signum(scroll), 0, rows - visibleRows);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scroll);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // While rebinding, any key ends it: Delete or Backspace binds InputConstants.UNKNOWN,
        // Escape leaves the binding as it was, and any other key becomes the new binding.
        if (binding != null) {
            if (key == 76 || key == 42)
                SkillKeys.rebind(binding, InputConstants.UNKNOWN);
            else if (!event.isEscape()) {
                SkillKeys.rebind(binding, InputConstants.getKey(event));
                click(1.3f);
            }
            binding = null;
            return true;
        }

        // The menu key is checked before skill keys, so a skill bound to the same key closes the
        // menu instead of being picked.
        if (SkillKeys.menu.matches(event)) {
            onClose();
            return true;
        }
        // The first skill in set order whose key matches wins.
        for (Skill skill : set.skills) if (SkillKeys.of(skill).matches(event)) return choose(skill);

        int move = switch (key) {
            case 80 -> -1; // left
            case 79 -> 1; // right
            case 82 -> -cols; // up
            case 81 -> cols; // down
            default -> 0;
        };
        if (move != 0) {
            // The first arrow press only focuses the selected skill; later presses move by index,
            // so left from a row's first tile lands on the last tile of the row above.
            focus = focus < 0 ? set.skills.indexOf(ClientSkills.selected(set))
                    : Mth.clamp(focus + move, 0, set.skills.size() - 1);
            // Scrolls just enough to keep the focused row visible: with visibleRows = 2 and focus
            // in row 4, scroll is clamped to 3..4.
            scroll = Mth.clamp(scroll, focus / cols - visibleRows + 1, focus / cols);
            return true;
        }
        // Keys 40 and 44 pick only after an arrow key has set focus.
        if (focus >= 0 && (key == 40 || key == 44))
            return choose(set.skills.get(focus));
        return super.keyPressed(event);
    }

    private boolean choose(Skill skill) {
        // The selection is made through ClientSkills before the screen closes.
        ClientSkills.select(skill);
        onClose();
        return true;
    }

    private void click(float pitch) {
        // UI click at volume 0.35; only the pitch tells the events apart.
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                SoundEvents.UI_BUTTON_CLICK.value(), pitch, 0.35f));
    }

    // ---- geometry -----------------------------------------------------------

    private Skill tileAt(double mouseX, double mouseY) {
        // Uses the same tile positions as grid(), so the two must change together; edges are
        // half-open and the gaps between tiles return null.
        for (int index = 0; index < set.skills.size(); index++) {
            int row = index / cols - scroll;
            if (row < 0 || row >= visibleRows) continue;
            int x = gridX + index % cols * (TILE_W + GAP);
            int y = gridY + row * (TILE_H + GAP);
            if (mouseX >= x && mouseX < x + TILE_W && mouseY >= y && mouseY < y + TILE_H)
                return set.skills.get(index);
        }
        return null;
    }

    private boolean inPanel(double mouseX, double mouseY) {
        // Half-open bounds, like tileAt.
        return mouseX >= panelX && mouseX < panelX + panelW
                && mouseY >= panelY && mouseY < panelY + panelH;
    }

    private static int darker(int rgb) {
        // Scales each of red, green and blue by 3/4 with integer division and drops any alpha
        // byte: 0xC08040 becomes 0x906030.
        return (rgb >> 16 & 0xFF) * 3 / 4 << 16 | (rgb >> 8 & 0xFF) * 3 / 4 << 8 | (rgb & 0xFF) * 3 / 4;
    }

    private static String spaced(String text) {
        // Puts one space between letters and none at the end: ABC becomes A B C, and an empty
        // string stays empty.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            out.append(text.charAt(i));
            if (i < text.length() - 1) out.append(' ');
        }
        return out.toString();
    }
}
