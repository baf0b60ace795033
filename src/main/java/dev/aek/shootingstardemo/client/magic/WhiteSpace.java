/*
 * Runs a client-side skill picker as a state machine kept entirely in static fields. open records
 * the player's facing, health and hurt counter, builds the item lists and starts a warp-in. tick
 * advances a clock, eases the hover springs, refreshes which magic items are carried, and moves
 * the state on by timers, by damage (shatter) or by another screen opening (leave). key and click
 * take a plate from the renderer and open a set, show a detail panel, rebind a skill key or select
 * a skill. Both exits turn the player back to the facing captured at open, and finish restores the
 * HUD and toggle keys.
 */
package dev.aek.shootingstardemo.client.magic;

import com.mojang.blaze3d.platform.InputConstants;

import dev.aek.shootingstardemo.magic.MagicItem;
import dev.aek.shootingstardemo.magic.Skill;
import dev.aek.shootingstardemo.magic.SkillSet;
import dev.aek.shootingstardemo.registry.ModSounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * White Space: an overlay in which the player picks skills from the sets of
 * the magic items. It warps in, stays open while it captures input, and
 * leaves either by warping out or by shattering when the player is hurt.
 */
public final class WhiteSpace {
    /**
     * Lengths in ticks of the clock. tick checks the warp and shatter lengths against clock -
     * stateAt. FIRST_OPEN is the clock value at which the first set's gold and content begin, so
     * it appears after the 10-tick warp-in, and the open sound in tick plays at clock 13.
     */
    static final int WARP_IN_TICKS = 10;
    static final int WARP_OUT_TICKS = 8;
    static final int SHATTER_TICKS = 14;
    static final int FIRST_OPEN = 13;
    static final int INFO_OPEN_TICKS = 8;
    static final int INFO_CLOSE_TICKS = 5;

    /**
     * A session moves CLOSED, WARP_IN, OPEN, then WARP_OUT or SHATTER, then CLOSED again. Only
     * WARP_IN and OPEN capture input, so a hit can shatter the overlay during the warp-in as well.
     */
    enum State { CLOSED, WARP_IN, OPEN, WARP_OUT, SHATTER }

    /**
     * ITEMS and STACKS are filled together by items(), so index i in each, and in carried, refers
     * to the same magic item. The indices kept in open, prev and Info.item point into these lists.
     */
    static final List<MagicItem> ITEMS = new ArrayList<>();
    static final List<ItemStack> STACKS = new ArrayList<>();
    /**
     * Starts empty, so the fill in updateCarried does nothing until items() has sized it.
     */
    static boolean[] carried = new boolean[0];

    static State state = State.CLOSED;
    /**
     * clock is reset to 0 by open and counts ticks from there. stateAt is the clock value when the
     * current state began, so clock - stateAt is the time spent in that state.
     */
    static int clock;
    static int stateAt;

    /** Facing captured at open. */
    static float yaw0;
    /**
     * Absolute pitch at open; restoreRotation puts the player back to it on exit.
     */
    static float pitch0;
    /**
     * frozenYaw is relative to yaw0 and wrapped, while frozenPitch is absolute, which matches what
     * view returns while input is captured. freezeView sets both at leave or shatter, so the exit
     * animation keeps the last view after the real rotation is restored.
     */
    static float frozenYaw;
    static float frozenPitch;

    /** Index of the open set, -1 when none is open. */
    static int open = -1;
    /**
     * Clock times, possibly fractional, at which the open set's highlight and its content begin.
     */
    static float goldAt;
    static float contentAt;
    /**
     * The set that was open before the last switch and the time of that switch; -1 when there was
     * none.
     */
    static int prev = -1;
    static float prevAt;

    /**
     * info is the panel on screen and closing is the one animating out. tick drops closing
     * INFO_CLOSE_TICKS after its closedAt.
     */
    static Info info;
    static Info closing;

    /**
     * While set, the next key or mouse press rebinds this skill instead of being handled normally,
     * and that press always clears it.
     */
    static Skill binding;

    /**
     * Plate ids take the forms "item:<set path>", "skill:<skill id>" and "info:...", as parsed in
     * leftClick and rightClick.
     */
    static String hovered;
    private static String lastHovered;
    /**
     * tick plays the hover sound only when hovered changes and at least 2 ticks have passed; -10
     * lets the first one play at once.
     */
    private static int hoverSoundAt = -10;

    /**
     * A detail panel. A null skill means it describes the whole set of item. from, fromW and fromH
     * are the centre and size of the plate it was opened from, or a point straight ahead with 40
     * by 20 when that plate is not found. closedAt stays -1 while the panel is shown.
     */
    final static class Info {
        final Skill skill;
        final int item;
        final String source;
        final Vector3f from;
        final int fromW;
        final int fromH;
        final float x;
        final float y;
        final int openedAt;
        int closedAt = -1;

        Info(final Skill skill, final int item, final String source, final Vector3f from, final int fromW, final int fromH, final float x, final float y, final int openedAt) {
            this.skill = skill; this.item = item; this.source = source; this.from = from; this.fromW = fromW; this.fromH = fromH; this.x = x; this.y = y; this.openedAt = openedAt;
        }
    }

    /** Per-plate cursor springs, target 0 or 1, eased each tick. */
    static final Map<String, float[]> SPRINGS = new HashMap<>();

    /** Last pressed plate and the tick it was pressed. */
    static String pressed;
    /**
     * The -100 start makes clock - pressedAt large in the first ticks, so nothing reads as freshly
     * pressed.
     */
    static int pressedAt = -100;

    /** Plate whose skill was chosen; White Space leaves shortly after. */
    static String chosen;
    static int chosenAt = -100;
    /**
     * The clock value at which tick leaves after a selection; -1 means no exit is pending. choose
     * sets it 4 ticks ahead.
     */
    private static int outAt = -1;

    /** Plate whose selection was refused because its item is not carried. */
    static String denied;
    static int deniedAt = -100;

    /**
     * Captured at open; if tick finds a different player object or level, it calls clear with no
     * exit animation.
     */
    private static ClientLevel level;
    private static LocalPlayer player;
    /**
     * Baselines for damage detection, refreshed at the end of every tick.
     */
    private static float lastHealth;
    private static int lastHurt;
    /**
     * The HUD hidden flag from before open. open forces the HUD visible, and finish and clear put
     * the flag back.
     */
    private static boolean hideGuiWas;

    /** Side of the hit, from -0.5 to 0.5; set by the shatter. */
    static float impact;

    /** Limits of the turn ellipse, in degrees. */
    private static final float YAW_LIMIT = 55F;
    /**
     * The semi-axes of the turn ellipse. For example, yaw 55 with pitch 0, or pitch 45 with yaw 0,
     * lies on its edge.
     */
    private static final float PITCH_LIMIT = 45F;

    private WhiteSpace() {}

    public static boolean capturesInput() {
        return state == State.WARP_IN || state == State.OPEN;
    }

    public static boolean active() {
        return state != State.CLOSED;
    }

    /**
     * True while open and for the first 3 ticks of the warp-out, but never during the warp-in or
     * the shatter.
     */
    public static boolean covered() {
        return state == State.OPEN || (state == State.WARP_OUT && clock - stateAt < 3);
    }

    /**
     * Enters White Space; does nothing if it is not closed or the player is
     * missing or dying.
     */
    public static void open(final Minecraft minecraft) {
        final LocalPlayer p = minecraft.player;
        if (p == null || state != State.CLOSED || p.isDeadOrDying()) { return; }
        // items() must run before updateCarried, because it sizes carried; firstOpen then reads
        // carried.
        items();
        updateCarried(p);
        state = State.WARP_IN;
        clock = 0;
        stateAt = 0;
        yaw0 = p.getYRot();
        pitch0 = p.getXRot();
        level = minecraft.level;
        player = p;
        lastHealth = p.getHealth();
        lastHurt = p.hurtTime;
        open = firstOpen(p);
        // The first set appears at FIRST_OPEN rather than at once. openItem uses the current clock
        // instead.
        goldAt = FIRST_OPEN;
        contentAt = FIRST_OPEN;
        prev = -1;
        info = null;
        closing = null;
        binding = null;
        hovered = null;
        lastHovered = null;
        hoverSoundAt = -10;
        SPRINGS.clear();
        pressed = null;
        chosen = null;
        denied = null;
        outAt = -1;
        WhiteSpaceRenderer.reset();
        // Releases held keys, so a key that was down at open does not keep acting in the world.
        KeyMapping.releaseAll();
        hideGuiWas = minecraft.gui.hud.isHidden();
        minecraft.gui.hud.isHidden = false;
        play(ModSounds.WS_WARP_IN, 1F, 0.65F);
    }

    static void leave() {
        // Does nothing during an exit or when closed, so repeated calls are harmless.
        if (!capturesInput()) { return; }
        // Must come before restoreRotation, so the frozen view records where the player was
        // looking rather than the restored facing.
        freezeView();
        state = State.WARP_OUT;
        stateAt = clock;
        binding = null;
        restoreRotation();
        play(ModSounds.WS_WARP_OUT, 1F, 0.6F);
    }

    /**
     * Breaks out of White Space when the player is hurt; the impact side
     * follows the direction of the hit.
     */
    private static void shatter(final LocalPlayer p) {
        freezeView();
        state = State.SHATTER;
        stateAt = clock;
        binding = null;
        final float dir = p.getHurtDir();
        // Example: a hurt direction of 90 degrees gives sin 1, which is negated and halved to
        // -0.5, and a direction of 0 gives 0. The clamp only bounds a sine that is already in
        // range.
        impact = Mth.clamp((float)-Math.sin(Math.toRadians(dir)), -1F, 1F) * 0.5F;
        restoreRotation();
        play(ModSounds.WS_SHATTER, 1F, 0.85F);
    }

    public static void clear() {
        // Unlike finish, this plays nothing and leaves toggle keys alone. The HUD flag is restored
        // only when a session was active, so a call while closed does not apply an old hideGuiWas.
        final boolean wasActive = state != State.CLOSED;
        state = State.CLOSED;
        info = null;
        closing = null;
        binding = null;
        level = null;
        player = null;
        if (wasActive) { Minecraft.getInstance().gui.hud.isHidden = hideGuiWas; }
    }

    private static void finish(final Minecraft minecraft) {
        state = State.CLOSED;
        info = null;
        closing = null;
        level = null;
        player = null;
        KeyMapping.restoreToggleStatesOnScreenClosed();
        minecraft.gui.hud.isHidden = hideGuiWas;
    }

    private static void freezeView() {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            // Example: a view yaw of 350 with yaw0 at 10 gives 340, which wraps to -20.
            frozenYaw = Mth.wrapDegrees(minecraft.player.getViewYRot(1F) - yaw0);
            frozenPitch = minecraft.player.getViewXRot(1F);
        }
    }

    private static void restoreRotation() {
        final LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) { return; }
        // The previous-tick, head and bob fields are set along with the rotation, so interpolation
        // between ticks does not swing the view or arm back toward the old look.
        p.setYRot(yaw0);
        p.setXRot(pitch0);
        p.yRotO = yaw0;
        p.xRotO = pitch0;
        p.yHeadRot = yaw0;
        p.yHeadRotO = yaw0;
        p.yBob = yaw0;
        p.yBobO = yaw0;
        p.xBob = pitch0;
        p.xBobO = pitch0;
    }

    // Ticking

    public static void tick(final Minecraft minecraft) {
        if (state == State.CLOSED) { return; }
        final LocalPlayer p = minecraft.player;
        // A respawn or level change ends the session at once, without an exit animation.
        if (p == null || p != player || minecraft.level != level) { clear(); return; }

        clock++;
        // v[0] holds last tick's value and v[1] the current one, which moves half the remaining
        // distance each tick. Toward 1 from 0 that gives 0.5, 0.75, 0.875; spring() interpolates
        // between the two by partial.
        for (final Map.Entry<String, float[]> spring : SPRINGS.entrySet()) {
            final float[] v = spring.getValue();
            v[0] = v[1];
            final float target = spring.getKey().equals(hovered) && capturesInput() ? 1F : 0F;
            v[1] += (target - v[1]) * 0.5F;
        }
        // A new entry is added after the easing, so it starts at 0 and first moves on the next
        // tick.
        if (hovered != null && capturesInput()) { SPRINGS.computeIfAbsent(hovered, k -> new float[2]); }
        // Entries stay while input is captured, even at rest. After that they go only once both
        // values have settled near zero.
        SPRINGS.values().removeIf(v -> v[0] < 0.002F && v[1] < 0.002F && !capturesInput());
        updateCarried(p);

        if (capturesInput()) {
            // Rising hurtTime, a health drop of more than 0.01 or dying counts as a hit, and
            // shatter wins over any other screen.
            final boolean hurt = p.hurtTime > lastHurt || p.getHealth() < lastHealth - 0.01F || p.isDeadOrDying();
            if (hurt || minecraft.gui.screen() instanceof DeathScreen) {
                shatter(p);
            } else if (minecraft.gui.screen() != null) {
                // Any other screen opening ends White Space.
                leave();
            } else if (outAt >= 0 && clock >= outAt) {
                leave();
            }
        }
        // Refreshed after the check, so the next tick compares against this tick's values.
        lastHealth = p.getHealth();
        lastHurt = p.hurtTime;

        if (hovered != null && !hovered.equals(lastHovered) && capturesInput()
                && clock - hoverSoundAt >= 2 && !hovered.equals("info")) {
            play(ModSounds.WS_HOVER, 1F, 0.25F);
            hoverSoundAt = clock;
        }
        lastHovered = hovered;

        // Plays on the tick where clock equals goldAt rounded up, for example clock 13 for the
        // first set.
        if (open >= 0 && capturesInput() && clock == (int)Math.ceil(goldAt)) {
            play(ModSounds.WS_OPEN, 1F, 0.45F);
        }
        if (closing != null && clock - closing.closedAt >= INFO_CLOSE_TICKS) { closing = null; }

        // The warp-in becomes OPEN after 10 ticks; the exits call finish after 8 or 14 ticks.
        if (state == State.WARP_IN && clock - stateAt >= WARP_IN_TICKS) {
            state = State.OPEN;
            stateAt = clock;
        } else if ((state == State.WARP_OUT && clock - stateAt >= WARP_OUT_TICKS)
                || (state == State.SHATTER && clock - stateAt >= SHATTER_TICKS)) {
            finish(minecraft);
        }
    }

    // Input

    public static void key(final KeyEvent event) {
        if (!capturesInput()) { return; }
        if (binding != null) {
            // These two key codes unbind the skill at a lower volume, Escape cancels with no
            // change, and any other key becomes the binding.
            if (event.key() == 42 || event.key() == 76) {
                SkillKeys.rebind(binding, InputConstants.UNKNOWN);
                play(ModSounds.WS_BOUND, 0.8F, 0.45F);
            } else if (!event.isEscape()) {
                SkillKeys.rebind(binding, InputConstants.getKey(event));
                play(ModSounds.WS_BOUND, 1F, 0.45F);
            }
            binding = null;
            return;
        }
        // Once a skill is chosen, keys are ignored until the pending leave.
        if (chosen != null) { return; }
        if (event.isEscape()) {
            // With a panel open, the first Escape closes only the panel and a second one leaves.
            if (info != null) { closeInfo(); } else { leave(); }
            return;
        }
        // The menu key closes it too.
        if (SkillKeys.menu.matches(event)) { leave(); return; }
        if (open < 0) { return; }
        // The open set's skills are checked in order, and the first whose key matches is chosen
        // along with its plate id.
        for (final Skill skill : set(open).skills) {
            final KeyMapping key = SkillKeys.of(skill);
            if (key != null && key.matches(event)) { choose(skill, "skill:" + skill.id()); return; }
        }
    }

    public static void click(final MouseButtonInfo button) {
        if (!capturesInput()) { return; }
        // On macOS, button 1 with modifiers 0xC0 counts as button 3.
        int b = button.button();
        if (b == 1 && Util.getPlatform() == Util.OS.OSX
                && (button.modifiers() & 0xC0) != 0) { b = 3; }
        if (binding != null) {
            // While binding, only buttons above 3 can be bound; any other press cancels the
            // binding.
            if (b > 3) {
                SkillKeys.rebind(binding, InputConstants.Type.MOUSE.getOrCreate(b));
                play(ModSounds.WS_BOUND, 1F, 0.45F);
            }
            binding = null;
            return;
        }
        if (chosen != null) { return; }
        // The event is built at position 0, 0 only so the button can be matched against the menu
        // binding.
        final MouseButtonEvent pointer = new MouseButtonEvent(0D, 0D, button);
        if (SkillKeys.menu.matchesMouse(pointer)) { leave(); return; }
        // Pick the plate from the current view rather than the cursor.
        final Minecraft minecraft = Minecraft.getInstance();
        final String id = WhiteSpaceRenderer.pick(
                minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight(), 1F);
        // The picked plate becomes hovered, so tick and the renderer see the same plate as the
        // press.
        hovered = id;
        pressed = id;
        pressedAt = clock;
        // Button 1 goes to leftClick and button 3 to rightClick; any other button is only recorded
        // as a press.
        if (b == 1) { leftClick(id); }
        else if (b == 3) { rightClick(id); }
    }

    private static void leftClick(final String id) {
        // A click on empty space only closes the panel.
        if (id == null) {
            if (info != null) { closeInfo(); }
        } else if (id.startsWith("item:")) {
            final int i = itemIndex(id.substring(5));
            // A click on the set that is already open is ignored unless prev also equals it.
            if (i < 0 || (i == open && prev != i)) { return; }
            openItem(i);
        } else if (id.startsWith("skill:")) {
            final Skill skill = skillOf(id.substring(6));
            if (skill != null) { choose(skill, id); }
        } else if (id.equals("info:setkey") && info != null && info.skill != null) {
            binding = info.skill;
            play(ModSounds.WS_BIND, 1F, 0.45F);
        } else if (id.equals("info:select") && info != null && info.skill != null) {
            choose(info.skill, id);
        } else if (id.equals("info:close")) {
            closeInfo();
        }
    }

    private static void rightClick(final String id) {
        if (id == null) {
            if (info != null) { closeInfo(); }
        } else if (id.startsWith("item:")) {
            final int i = itemIndex(id.substring(5));
            // An item plate opens a panel for the whole set, with no skill.
            if (i >= 0) { openInfo(null, i, id); }
        } else if (id.startsWith("skill:")) {
            final Skill skill = skillOf(id.substring(6));
            // A skill panel records the open set as its item, since skillOf searches only that
            // set.
            if (skill != null) { openInfo(skill, open, id); }
        }
    }

    /** Switches to another set, delaying its content when one was already open. */
    private static void openItem(final int i) {
        final float now = clock;
        prev = open;
        prevAt = now;
        open = i;
        goldAt = now;
        // Example: switching from set 0 at clock 20 gives prev 0, goldAt 20 and contentAt 23. With
        // no previous set, the content starts at once.
        contentAt = prev >= 0 ? now + 3F : now;
    }

    /**
     * Selects a skill if its item is carried and leaves shortly after;
     * otherwise marks the plate as denied.
     */
    private static void choose(final Skill skill, final String id) {
        // The item owning the skill's set is found by identity; a skill whose set has no item
        // gives -1 and is denied.
        final int i = ITEMS.indexOf(itemOf(SkillSet.of(skill)));
        if (i >= 0 && carried[i]) {
            ClientSkills.select(skill);
            chosen = id;
            chosenAt = clock;
            // tick calls leave once clock reaches outAt, 4 ticks later.
            outAt = clock + 4;
        } else {
            denied = id;
            deniedAt = clock;
            play(ModSounds.WS_DENY, 1F, 0.5F);
        }
    }

    // Details

    private static void openInfo(final Skill skill, final int item, final String source) {
        final WhiteSpaceView.Plate from = WhiteSpaceRenderer.plate(source);
        final Vector3f centre = from != null ? new Vector3f(from.centre) : WhiteSpaceView.onSphere(0F, 0F, WhiteSpaceView.R);
        final int fw = from != null ? from.w : 40;
        final int fh = from != null ? from.h : 20;
        final Minecraft minecraft = Minecraft.getInstance();
        final float yaw = Mth.wrapDegrees(minecraft.player.getViewYRot(1F) - yaw0);
        final float pitch = minecraft.player.getViewXRot(1F);
        // Example: a relative yaw of 20 gives 14, and one of 50 gives 35, which is clamped to 24.
        // Pitch is negated and held to plus or minus 10, and both are divided by
        // WhiteSpaceView.DEG.
        final float x = Mth.clamp(yaw * 0.7F, -24F, 24F) / WhiteSpaceView.DEG;
        final float y = Mth.clamp(-pitch * 0.7F, -10F, 10F) / WhiteSpaceView.DEG;
        // A panel already shown moves to closing and replaces any older panel still closing there.
        if (info != null) { info.closedAt = clock; closing = info; }
        info = new Info(skill, item, source, centre, fw, fh, x, y, clock);
        play(ModSounds.WS_INFO_OPEN, 1F, 0.45F);
    }

    private static void closeInfo() {
        if (info == null) { return; }
        info.closedAt = clock;
        closing = info;
        info = null;
        // Binding is cleared because it is started from the panel's set-key button.
        binding = null;
        play(ModSounds.WS_INFO_CLOSE, 1F, 0.4F);
    }

    // Rendering

    public static void render(final GuiGraphicsExtractor graphics, final float partial) {
        if (state == State.CLOSED) { return; }
        WhiteSpaceRenderer.render(graphics, partial);
    }

    /** Yaw relative to the facing at open, and pitch, in degrees; frozen once input is released. */
    static float[] view(final float partial) {
        final LocalPlayer p = Minecraft.getInstance().player;
        // After input is released, or with no player, the values frozen at exit are returned.
        if (!capturesInput() || p == null) { return new float[] { frozenYaw, frozenPitch }; }
        return new float[] { Mth.wrapDegrees(p.getViewYRot(partial) - yaw0), p.getViewXRot(partial) };
    }

    /**
     * Limits a mouse turn so the view stays inside the yaw and pitch ellipse
     * around the facing at open.
     */
    public static double[] limitTurn(final double dx, final double dy) {
        final LocalPlayer p = Minecraft.getInstance().player;
        if (p == null || !capturesInput()) { return new double[] { dx, dy }; }
        // Uses the current rotation, not an interpolated one, since the turn is applied to it.
        final float yaw = Mth.wrapDegrees(p.getYRot() - yaw0);
        final float pitch = p.getXRot();
        // The view turns 0.15 degrees per unit; aim toward the implied
        // point and pull it back inside the allowed ellipse.
        double toYaw = yaw + dx * 0.15D;
        double toPitch = pitch + dy * 0.15D;
        final double reach = Math.sqrt(
                (toYaw * toYaw) / (YAW_LIMIT * YAW_LIMIT) + (toPitch * toPitch) / (PITCH_LIMIT * PITCH_LIMIT));
        // Example: yaw 50 with pitch 0 and dx 100 aims at 65; reach is 65 / 55, about 1.18, so
        // toYaw becomes 55 and the returned dx is (55 - 50) / 0.15, about 33.3. The point is
        // scaled toward the centre, not to the nearest point on the edge.
        if (reach > 1D) {
            toYaw /= reach;
            toPitch /= reach;
        }
        return new double[] { (toYaw - yaw) / 0.15D, (toPitch - pitch) / 0.15D };
    }

    static float spring(final String id, final float partial) {
        final float[] v = SPRINGS.get(id);
        // Returns 0 for an id that has no spring.
        return v == null ? 0F : Mth.lerp(partial, v[0], v[1]);
    }

    // Registry

    static List<MagicItem> items() {
        // Filled once, in registry order, which fixes every index. If no MagicItem is registered,
        // the lists stay empty and the scan repeats on each call.
        if (ITEMS.isEmpty()) {
            for (final Item item : BuiltInRegistries.ITEM) {
                if (item instanceof MagicItem magic) {
                    ITEMS.add(magic);
                    STACKS.add(new ItemStack(magic));
                }
            }
            carried = new boolean[ITEMS.size()];
        }
        return ITEMS;
    }

    static SkillSet set(final int i) {
        // Throws on an index outside ITEMS; openSet checks the range before calling it.
        return ITEMS.get(i).skills;
    }

    private static MagicItem itemOf(final SkillSet set) {
        for (final MagicItem item : ITEMS) { if (item.skills == set) { return item; } }
        return null;
    }

    static int itemIndex(final String setPath) {
        // Matches the path of each set's id against the text after "item:".
        for (int i = 0; i < ITEMS.size(); ++i) { if (set(i).id.getPath().equals(setPath)) { return i; } }
        return -1;
    }

    private static Skill skillOf(final String id) {
        if (open < 0) { return null; }
        // Looks only in the open set, so a skill id from another set gives null.
        for (final Skill skill : set(open).skills) { if (skill.id().equals(id)) { return skill; } }
        return null;
    }

    private static void updateCarried(final LocalPlayer p) {
        // Reset on every call, so an item that has left the inventory stops counting.
        Arrays.fill(carried, false);
        for (int slot = 0; slot < p.getInventory().getContainerSize(); ++slot) {
            final ItemStack stack = p.getInventory().getItem(slot);
            if (!(stack.getItem() instanceof MagicItem magic)) { continue; }
            final int i = ITEMS.indexOf(magic);
            if (i >= 0) { carried[i] = true; }
        }
    }

    private static int firstOpen(final LocalPlayer p) {
        // Main hand first, then off hand, then the first carried item, and 0 when none of these
        // match.
        for (final ItemStack stack : new ItemStack[] { p.getMainHandItem(), p.getOffhandItem() }) {
            if (stack.getItem() instanceof MagicItem magic && ITEMS.contains(magic)) { return ITEMS.indexOf(magic); }
        }
        for (int i = 0; i < ITEMS.size(); ++i) { if (carried[i]) { return i; } }
        return 0;
    }

    static void play(final SoundEvent sound, final float pitch, final float volume) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    // Seams

    /** Absolute yaw and pitch that aim at the plate {@code id}, or null if it has no target. */
    public static float[] aim(final String id) {
        final Vector3f target = WhiteSpaceRenderer.target(id);
        if (target == null) { return null; }
        final float[] view = WhiteSpaceView.aim(target);
        // yaw0 is added because WhiteSpaceView.aim gives yaw relative to the facing at open; the
        // pitch is already absolute.
        return new float[] { yaw0 + view[0], view[1] };
    }

    public static String hovered() { return hovered; }
    public static SkillSet openSet() { return open >= 0 && open < ITEMS.size() ? set(open) : null; }
    public static Skill info() { return info == null ? null : info.skill; }
    public static Skill binding() { return binding; }
    public static String state() { return state.name(); }
}
