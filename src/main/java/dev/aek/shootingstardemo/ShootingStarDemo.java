/*
 * Sets up the server side of the mod once at load: it registers game content, then the three
 * network payload types, then hooks for cast requests, player joins, ticks and shutdown. A cast
 * request arrives as a CastSkillPayload and goes to Casting.request together with the player who
 * sent it. Each joining player gets a cooldown sync. SpellEngine and Erasure run at the end of
 * every server tick, and SpellEngine.clear and Casting.clear run when the server stops.
 */
package dev.aek.shootingstardemo;

import dev.aek.shootingstardemo.magic.Casting;
import dev.aek.shootingstardemo.magic.SkillSet;
import dev.aek.shootingstardemo.net.CastSkillPayload;
import dev.aek.shootingstardemo.net.CooldownPayload;
import dev.aek.shootingstardemo.net.SpellFxPayload;
import dev.aek.shootingstardemo.registry.ModBlocks;
import dev.aek.shootingstardemo.registry.ModItems;
import dev.aek.shootingstardemo.registry.ModSkills;
import dev.aek.shootingstardemo.registry.ModSounds;
import dev.aek.shootingstardemo.spell.SpellEngine;
import dev.aek.shootingstardemo.star.Erasure;
import dev.aek.shootingstardemo.star.Gungnir;
import dev.aek.shootingstardemo.star.SevenStars;
import dev.aek.shootingstardemo.star.ShootingStar;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Server bootstrap: registers sounds, blocks, skills, items and spells, the
 * network payloads, and the server tick and shutdown hooks.
 */
public final class ShootingStarDemo implements ModInitializer {
    public static final String MOD_ID = "shooting_star_demo";
    /**
     * Shared with the client classes, which log through it too.
     */
    public static final ModLog LOGGER = new ModLog();

    // Demo notice stored as base64.
    public static final String DEMO_NOTICE = decoded(
        "RGVtbyBtYWRlIGJ5IHRpa3Rvay5jb20vQHJpbXVydS5kZXYgLSBBbGwgcmlnaHRzIHJlc2VydmVk");
    /**
     * Decoded once, at class initialization, by decoded(); malformed base64 would make the decoder
     * throw IllegalArgumentException and fail class loading.
     */
    public static final String DEMO_HANDLE = decoded("dGlrdG9rLmNvbS9AcmltdXJ1LmRldg==");

    @Override
    public void onInitialize() {
        // Content is registered before any network or event hook below is attached.
        ModSounds.init();
        ModBlocks.init();
        ModSkills.init();
        ModItems.init();
        ShootingStar.init();
        Gungnir.init();
        SevenStars.init();

        // Network: client casting, server replication
        PayloadTypeRegistry.serverboundPlay()
            .register(CastSkillPayload.TYPE, CastSkillPayload.CODEC);
        // Two clientbound types, spell effects and cooldowns, whose TYPEs the client registers
        // receivers for.
        PayloadTypeRegistry.clientboundPlay()
            .register(SpellFxPayload.TYPE, SpellFxPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay()
            .register(CooldownPayload.TYPE, CooldownPayload.CODEC);

        // The client supplies only the skill; the caster is taken from the connection context, not
        // from the payload.
        ServerPlayNetworking.registerGlobalReceiver(CastSkillPayload.TYPE,
            (payload, context) -> Casting.request(context.player(), payload.skill()));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
            Casting.syncCooldowns(handler.getPlayer()));

        // Fabric invokes listeners in registration order, so SpellEngine ticks before Erasure each
        // tick.
        ServerTickEvents.END_SERVER_TICK.register(SpellEngine::tick);
        ServerTickEvents.END_SERVER_TICK.register(Erasure::tick);
        // Both are cleared when the server stops.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            SpellEngine.clear();
            Casting.clear();
        });

        LOGGER.info("The Shooting Star demo is armed with {} skills. {}",
            SkillSet.skillCount(), DEMO_NOTICE);
    }

    /**
     * Decodes standard base64 and reads the bytes as UTF-8; used only for the two constants above.
     */
    private static String decoded(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
