package dev.aek.shootingstardemo.magic;

import dev.aek.shootingstardemo.net.CooldownPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The single casting path, with per-player cooldowns. */
public final class Casting {

    /**
     * Per player, the game tick at which each skill is ready, indexed by its global skill index;
     * entries are removed only by clear().
     */
    private static final Map<UUID, long[]> READY_AT = new HashMap<>();

    /** Casting from creative costs this many ticks instead of the skill's full cooldown. */
    private static final int CREATIVE_COOLDOWN = 20;

    private Casting() {
    }

    /** Casts a skill by its global index across all registered sets. */
    public static void request(ServerPlayer player, int skillIndex) {
        Skill skill = SkillSet.byIndex(skillIndex);
        if (skill != null) cast(player, skill);
    }

    public static void cast(ServerPlayer player, Skill skill) {
        SkillSet set = SkillSet.of(skill);
        if (set == null || !player.isAlive() || player.isSpectator()) return;
        if (!MagicItem.holds(player, set)) return;

        int slot = SkillSet.indexOf(skill);
        long now = player.level().getGameTime();
        long[] readyAt = readyAt(player);
        // A new array holds zeros, so every skill starts out ready.
        if (now < readyAt[slot]) {
            // Rounded up to whole seconds: 21 ticks left reads as 2s.
            long seconds = (readyAt[slot] - now + 19) / 20;
            deny(player, skill.title() + " is recharging — " + seconds + "s");
            return;
        }

        // A cast that did not take effect costs no cooldown.
        if (!set.cast(player, skill)) return;
        // Creative always waits 20 ticks, whatever the skill's own cooldown.
        readyAt[slot] = now + (player.isCreative() ? CREATIVE_COOLDOWN : skill.cooldown());
        syncCooldowns(player);
    }

    /** Remaining cooldown of one skill, in ticks. */
    public static int remaining(ServerPlayer player, Skill skill) {
        return (int) Math.max(0, readyAt(player)[SkillSet.indexOf(skill)] - player.level().getGameTime());
    }

    /** Shows a refusal in the player's action bar. */
    public static void deny(ServerPlayer player, String reason) {
        player.sendOverlayMessage(Component.literal(reason).withStyle(ChatFormatting.DARK_PURPLE));
    }

    /** Pushes the player's current cooldowns, remaining and total, to the client. */
    public static void syncCooldowns(ServerPlayer player) {
        long now = player.level().getGameTime();
        long[] readyAt = readyAt(player);
        int[] remaining = new int[readyAt.length];
        int[] total = new int[readyAt.length];
        for (int i = 0; i < readyAt.length; i++) {
            remaining[i] = (int) Math.max(0, readyAt[i] - now);
            // The total is what a cast made now would cost, so it follows the current game mode.
            total[i] = player.isCreative() ? CREATIVE_COOLDOWN : SkillSet.byIndex(i).cooldown();
        }
        ServerPlayNetworking.send(player, new CooldownPayload(remaining, total));
    }

    public static void clear() {
        READY_AT.clear();
    }

    private static long[] readyAt(ServerPlayer player) {
        // Sized by the skill count when the entry is first created, so every set must be
        // registered before the first cast.
        return READY_AT.computeIfAbsent(player.getUUID(), id -> new long[SkillSet.skillCount()]);
    }
}
