package dev.aek.shootingstardemo.client;

import dev.aek.shootingstardemo.ShootingStarDemo;
import dev.aek.shootingstardemo.client.render.GpuCheck;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Collects client-side effect failures and reports them to the player in chat —
 * once per distinct failure, naming the graphics card.
 */
public final class EffectProblems {
    private static final Set<String> REPORTED = new LinkedHashSet<>();
    private static final List<String> PENDING = new ArrayList<>();

    private EffectProblems() {}

    /** Records a failure. Safe to call from render code; reporting is deferred to a tick. */
    public static void report(String what, String detail) {
        // Report exactly once per distinct failure.
        Minecraft.getInstance().execute(() -> {
            // This runs on the client thread, as tick does, so the two collections are only
            // touched there. The key is 'what' alone: a repeat with a different detail is dropped.
            if (!REPORTED.add(what)) return;
            ShootingStarDemo.LOGGER.warn("Spell effect problem: {} ({})", what, detail);
            PENDING.add(what);
        });
    }

    public static void tick(Minecraft client) {
        // Failures wait in PENDING until a player exists. All of them then go out in one chat
        // message and the list is emptied.
        if (PENDING.isEmpty() || client.player == null) return;
        String gpu = GpuCheck.result().renderer();
        client.player.sendSystemMessage(Component
            .translatable("gui.shooting_star_demo.effects_failed", gpu, String.join(", ", PENDING))
            .withStyle(ChatFormatting.GOLD));
        PENDING.clear();
    }
}
