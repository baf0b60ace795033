/*
 * Wires the client side once at startup: key bindings, cutscenes, the menu UI, the remote's
 * special renderer, receivers for the two server-to-client payloads, the HUD layers and per-tick
 * input handling. Incoming effect and cooldown payloads are moved onto the client thread with
 * execute before FxManager or ClientSkills touch them. Each client tick drains the key bindings
 * and sends presses to cutscenes, the menu or skill selection. Using a MagicItem either cycles its
 * selected skill or sends a CastSkillPayload. The CutsceneDirector.hideHud flag gates both the
 * mod's own HUD and a list of vanilla HUD elements.
 */
package dev.aek.shootingstardemo.client;

import dev.aek.shootingstardemo.ShootingStarDemo;
import dev.aek.shootingstardemo.client.cinematic.CutsceneDirector;
import dev.aek.shootingstardemo.client.fx.CastTitles;
import dev.aek.shootingstardemo.client.fx.FxManager;
import dev.aek.shootingstardemo.client.item.RemoteRenderer;
import dev.aek.shootingstardemo.client.magic.ClientSkills;
import dev.aek.shootingstardemo.client.magic.SaoUi;
import dev.aek.shootingstardemo.client.magic.SkillHud;
import dev.aek.shootingstardemo.client.magic.SkillKeys;
import dev.aek.shootingstardemo.client.magic.WhiteSpace;
import dev.aek.shootingstardemo.client.render.GpuCheck;
import dev.aek.shootingstardemo.client.render.GpuIncompatibleScreen;
import dev.aek.shootingstardemo.client.render.ShaderWarmup;
import dev.aek.shootingstardemo.client.render.ShaderWarmupScreen;
import dev.aek.shootingstardemo.magic.MagicItem;
import dev.aek.shootingstardemo.magic.SkillSet;
import dev.aek.shootingstardemo.net.CastSkillPayload;
import dev.aek.shootingstardemo.net.CooldownPayload;
import dev.aek.shootingstardemo.net.SpellFxPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.SwingAnimation;

/**
 * Client bootstrap: the skill keys and menu, skill selection on the held remote,
 * cooldown display and the spell effects.
 */
public final class ShootingStarDemoClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Key bindings are registered first, since tick and the MagicItem key-name hooks read
        // them.
        SkillKeys.register();
        CutsceneDirector.load();
        SaoUi.init();

        // Special model renderer for the remote.
        SpecialModelRenderers.ID_MAPPER.put(RemoteRenderer.ID, RemoteRenderer.MAP_CODEC);

        // Server → client: spell effects + per-skill cooldowns
        ClientPlayNetworking.registerGlobalReceiver(SpellFxPayload.TYPE,
            (payload, context) -> context.client().execute(() -> FxManager.start(payload)));
        // Networking handlers run off the main client thread, so execute defers apply to the
        // thread that also runs tick and the HUD.
        ClientPlayNetworking.registerGlobalReceiver(CooldownPayload.TYPE,
            (payload, context) -> context.client().execute(() -> ClientSkills.apply(payload)));
        // Running effects and the menu state are dropped on disconnect.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            FxManager.clear();
            WhiteSpace.clear();
        });
        // A single end-of-tick handler runs all per-tick client logic in tick().
        ClientTickEvents.END_CLIENT_TICK.register(ShootingStarDemoClient::tick);
        // On the title screen: warn about an incompatible GPU, otherwise offer
        // the shader warmup.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // The GPU check comes first: an incompatible card gets the warning screen, and because
            // of the else-if, ShaderWarmup.offer is then never called.
            if (screen instanceof TitleScreen && !GpuCheck.result().compatible()) {
                client.gui.setScreen(new GpuIncompatibleScreen(GpuCheck.result()));
            } else if (screen instanceof TitleScreen && ShaderWarmup.offer()) {
                // The warmup screen receives the title screen instance that triggered it.
                client.gui.setScreen(new ShaderWarmupScreen(screen));
            }
        });

        // Effects HUD, cast titles, skill HUD and the cutscene caption on top.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(ShootingStarDemo.MOD_ID, "skills"), (graphics, deltaTracker) -> {
            var delta = deltaTracker.getGameTimeDeltaPartialTick(true);
            // While hideHud is true, the cast titles and the skill HUD are skipped, but the
            // caption is still drawn.
            if (CutsceneDirector.hideHud()) {
                // During a cutscene only the film HUD and the caption are drawn.
                FxManager.renderFilmHud(graphics, delta);
                CutsceneDirector.renderHud(graphics, delta);
                return;
            }
            // Drawn back to front: effects, cast titles, skill HUD, then the caption on top.
            FxManager.renderHud(graphics, delta);
            CastTitles.render(graphics, delta);
            SkillHud.render(graphics, delta);
            CutsceneDirector.renderHud(graphics, delta);
        });
        // The menu's own layer, drawn above the skills HUD.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(ShootingStarDemo.MOD_ID, "white_space"), (graphics, deltaTracker) -> {
            // addLast puts this layer after the skills layer, so the menu draws over it.
            WhiteSpace.render(graphics, deltaTracker.getGameTimeDeltaPartialTick(true));
        });

        // Vanilla HUD elements hidden while a cutscene hides the HUD.
        for (var element : new net.minecraft.resources.Identifier[]{
            VanillaHudElements.HOTBAR, VanillaHudElements.CROSSHAIR, VanillaHudElements.ARMOR_BAR,
            VanillaHudElements.HEALTH_BAR, VanillaHudElements.FOOD_BAR, VanillaHudElements.AIR_BAR,
            VanillaHudElements.MOUNT_HEALTH, VanillaHudElements.INFO_BAR, VanillaHudElements.EXPERIENCE_LEVEL,
            VanillaHudElements.HELD_ITEM_TOOLTIP, VanillaHudElements.MOB_EFFECTS, VanillaHudElements.CHAT,
            VanillaHudElements.OVERLAY_MESSAGE, VanillaHudElements.SCOREBOARD, VanillaHudElements.BOSS_BAR,
        }) {
            // Each listed vanilla element is wrapped, not removed: the original renders unchanged
            // unless a cutscene hides the HUD.
            HudElementRegistry.replaceElement(element, original -> (graphics, deltaTracker) -> {
                if (!CutsceneDirector.hideHud()) original.extractRenderState(graphics, deltaTracker);
            });
        }

        // The remote's client-side hooks
        MagicItem.clientUseHook = ShootingStarDemoClient::onUse;
        // MagicItem reads key labels through these static suppliers rather than from SkillKeys
        // directly.
        MagicItem.skillKeyName = SkillKeys::label;
        MagicItem.menuKeyName = () -> SkillKeys.name(SkillKeys.menu).getString();

        // Using the remote on an entity casts instead of interacting; FAIL stops
        // the vanilla interaction.
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            // Only the client side acts here, and spectators fall through; PASS leaves the
            // interaction to other handlers and vanilla.
            if (!level.isClientSide() || player.isSpectator()) return InteractionResult.PASS;
            Item held = player.getItemInHand(hand).getItem();
            if (!(held instanceof MagicItem item)) return InteractionResult.PASS;
            onUse(player, item);
            player.swing(hand, SwingAnimation.DEFAULT, false);
            // FAIL ends the event, so the entity never receives the interaction and the remote
            // casts instead.
            return InteractionResult.FAIL;
        });

        ShootingStarDemo.LOGGER.info("The Stellar Remote answers to its wielder.");
    }

    /**
     * Runs once per client tick, even while paused; only the cutscene and effect updates are
     * skipped on pause.
     */
    private static void tick(Minecraft client) {
        ClientSkills.tick();
        WhiteSpace.tick(client);
        EffectProblems.tick(client);
        // Cutscenes don't advance while the game is paused.
        boolean paused = client.isPaused();
        // Key presses below are still drained while paused, so clicks do not pile up and fire on
        // resume.
        if (!paused) CutsceneDirector.tick();

        // The cutscene key toggles or skips cutscenes.
        while (SkillKeys.cutscenes.consumeClick()) {
            // toggleOrSkip returns a message or null; nothing is shown when either the message or
            // the player is null.
            String notice = CutsceneDirector.toggleOrSkip();
            if (notice != null && client.player != null) {
                client.player.sendOverlayMessage(Component.literal(notice).withStyle(ChatFormatting.GOLD));
            }
        }
        // Effects don't advance while the game is paused.
        if (!paused) FxManager.tick(client);
        // player is null when no world is loaded; the menu guard checks for null, and
        // MagicItem.holds receives the value as it is.
        var player = client.player;
        // Every queued click is consumed even when it cannot open the menu, so presses made while
        // a screen is open are not replayed later.
        while (SkillKeys.menu.consumeClick()) {
            if (player != null && client.gui.screen() == null) openMenu(client, player);
        }
        // Each skill of each set has its own key; a press selects that skill only when no screen
        // is open and MagicItem.holds accepts the player for that set.
        for (var set : SkillSet.all()) {
            for (var skill : set.skills) {
                var key = SkillKeys.of(skill);
                while (key.consumeClick()) {
                    if (client.gui.screen() == null && MagicItem.holds(player, set)) {
                        ClientSkills.select(skill);
                    }
                }
            }
        }
    }

    /**
     * Called only from tick, after the checks that the player is present and no screen is open.
     */
    private static void openMenu(Minecraft client, Player player) {
        WhiteSpace.open(client);
    }

    /** Cast the selected skill (or cycle with Shift+use). */
    private static void onUse(Player player, MagicItem item) {
        var skill = ClientSkills.selected(item.skills);
        // Shift+use moves the selection to the next skill of this item and casts nothing.
        if (player.isShiftKeyDown()) {
            ClientSkills.select(ClientSkills.next(item.skills));
            return;
        }
        int remaining = ClientSkills.remaining(skill);
        if (remaining > 0) {
            // Remaining ticks are rounded up to whole seconds at 20 ticks per second: 1 tick shows
            // 1s, 20 ticks show 1s, and 21 ticks show 2s.
            player.sendOverlayMessage(Component.literal(skill.title() + " is recharging — " + ((remaining + 19) / 20) + "s")
                .withStyle(ChatFormatting.DARK_PURPLE));
            return;
        }
        // Only the skill's index in SkillSet is sent; the server's handler passes payload.skill()
        // and the sender to Casting.request.
        ClientPlayNetworking.send(new CastSkillPayload(SkillSet.indexOf(skill)));
    }
}
