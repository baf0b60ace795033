package dev.aek.shootingstardemo.client.magic;

import dev.aek.shootingstardemo.magic.Skill;
import dev.aek.shootingstardemo.magic.SkillSet;
import dev.aek.shootingstardemo.net.CooldownPayload;
import dev.aek.shootingstardemo.registry.ModSounds;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * The client's view of skill state: which power is selected on each staff (client-only)
 * and each skill's recharge clock (pushed via {@link CooldownPayload}, stored per
 * {@link SkillSet#indexOf global skill index}).
 */
public final class ClientSkills {
    /**
     * Keyed by identity, so a selection belongs to each SkillSet instance; a set with no entry
     * falls back to its first skill.
     */
    private static final Map<SkillSet, Skill> SELECTED = new IdentityHashMap<>();
    /** Remaining ticks per global skill index. */
    private static int[] remaining = new int[0];
    /** Last issued duration per index, for fill fractions. */
    private static int[] total = new int[0];
    /** Ticks since the last selection change — drives the HUD card's select flash. */
    private static int sinceSelect = Integer.MAX_VALUE / 2;

    private ClientSkills() {}

    /** The skill selected on this weapon (its first skill by default). */
    public static Skill selected(SkillSet set) {
        // The default is built on every call, so a set must hold at least one skill even after a
        // selection exists.
        return SELECTED.getOrDefault(set, set.skills.getFirst());
    }

    /** Select a power and confirm it: a select tone with a per-skill pitch and the
     * title shown on the action bar. */
    public static void select(Skill skill) {
        SkillSet set = SkillSet.of(skill);
        SELECTED.put(set, skill);
        sinceSelect = 0;
        Player player = Minecraft.getInstance().player;
        if (player != null) {
            player.level().playLocalSound(
                    player.getX(), player.getY(), player.getZ(), ModSounds.STAFF_SELECT,
                    SoundSource.PLAYERS, 0.8f, 0.9f + 0.05f * set.skills.indexOf(skill), false);
            player.sendOverlayMessage(Component.literal("✦ " + skill.title())
                    .withColor(skill.color()));
        }
    }

    /** The skill after the selected one on this set, wrapping. */
    public static Skill next(SkillSet set) {
        // Wraps to the start: with three skills and the last one selected, (2 + 1) % 3 = 0.
        return set.skills.get(
                (set.skills.indexOf(selected(set)) + 1) % set.skills.size());
    }

    /** Ticks until this skill can be cast again; 0 = ready. */
    public static int remaining(Skill skill) {
        int i = SkillSet.indexOf(skill);
        // Indices past the last payload read as ready, and so does every index before the first
        // payload arrives.
        return i < remaining.length ? remaining[i] : 0;
    }

    /** Recharge progress for a gauge: 1 just cast → 0 ready. */
    public static float recharging(Skill skill) {
        int i = SkillSet.indexOf(skill);
        // apply keeps every total at least 1, so this never divides by zero; min caps the fraction
        // at 1 if remaining exceeds the issued length.
        return i < remaining.length ? Math.min(1f, remaining[i] / (float) total[i]) : 0;
    }

    /** The recharge length, as last issued by the server. */
    public static int rechargeTicks(Skill skill) {
        int i = SkillSet.indexOf(skill);
        // Until the server has reported this index, the skill's own cooldown is returned.
        return i < total.length ? total[i] : skill.cooldown();
    }

    public static int sinceSelect() {
        return sinceSelect;
    }

    public static void apply(CooldownPayload payload) {
        // Cloned because tick counts this array down in place.
        remaining = payload.remaining().clone();
        total = new int[remaining.length];
        for (int i = 0; i < total.length; i++) {
            // A missing or zero total becomes 1, so recharging always has a nonzero divisor.
            // Totals are sized to remaining, not to the payload's totals.
            total[i] = Math.max(1, i < payload.total().length ? payload.total()[i] : 1);
        }
    }

    /** Once per client tick: age the recharge clocks. */
    public static void tick() {
        for (int i = 0; i < remaining.length; i++) {
            if (remaining[i] > 0) remaining[i]--;
        }
        // Stops at its starting value, so the counter never overflows and a finished flash stays
        // finished.
        if (sinceSelect < Integer.MAX_VALUE / 2) sinceSelect++;
    }
}
