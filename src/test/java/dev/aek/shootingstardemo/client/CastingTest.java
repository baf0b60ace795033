/*
 * Drives the client through TestGame's typed commands and checks the printed log, the screen text
 * and a few live client values. Each test opens a fresh world, gives the stellar remote and
 * selects the K skill; afterwards it reselects K on a given remote and disconnects. The tests
 * cover skill selection by key and by sneak-use, the cast request and the payloads that answer it,
 * the local cooldown refusal, the cooldown card, the tooltip's key labels and the held remote's
 * rendering.
 */
package dev.aek.shootingstardemo.client;

import static dev.aek.shootingstardemo.launch.TestGame.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.aek.shootingstardemo.client.item.RemoteRenderer;
import dev.aek.shootingstardemo.client.magic.ClientSkills;
import dev.aek.shootingstardemo.launch.TestGame;
import dev.aek.shootingstardemo.star.StarSkill;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemDisplayContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Casting from the client, the cooldown card, the remote's tooltip with the client's key labels and its renderer, from typed input. */
class CastingTest {
    @BeforeEach
    void freshWorldWithTheRemote() {
        // Disconnecting first means the world is always newly created, whatever state an earlier
        // test left behind.
        TestGame.run("disconnect");
        TestGame.world();
        TestGame.run("give stellar_remote", "key k");
    }

    @AfterEach
    void leave() {
        TestGame.run("give stellar_remote", "key k", "disconnect");
    }

    @Test
    void aSkillKeySelectsWithItsToneAndTitleInItsColour() {
        String out = TestGame.run("key i", "screen");
        assertPrinted(out, "[overlay] ✦ SS-03 · Gungnir", "[sound] play shooting_star_demo:staff_select");
        assertEquals(StarSkill.GUNGNIR.color(), ((MutableComponent) TestGame.session().minecraft.gui.overlayMessage()).getStyle().getColor());
        assertTrue(out.contains("  | SS-03 · Gungnir\n"), out);
    }

    @Test
    void useSendsTheCastAndTheEffectAndCooldownComeBack() {
        // Gungnir is skill 1. The cooldown payload that comes back gives index 1 1200 ticks, which
        // is 60 s at 20 ticks per second.
        String out = TestGame.run("key i", "use");
        assertPrinted(out, "[send] CastSkillPayload[skill=1]", "[payload] SpellFxPayload[spell=1, casterId=",
                "[payload] CooldownPayload[remaining=[0, 1200, 0]");
    }

    @Test
    void useWhileRechargingSaysHowLongAndSendsNothing() {
        // With Railgun selected, the second use is refused on the client from the cooldown it
        // already holds, so nothing is sent.
        TestGame.run("use");
        String out = TestGame.run("use");
        assertTrue(out.contains("[overlay] SS-01 · Railgun is recharging — 60s"), out);
        assertFalse(out.contains("[send]"), out);
    }

    @Test
    void sneakUseCyclesToTheNextSkillAndCastsNothing() {
        // U selects Seven Stars, the last skill. Sneak-use wraps around to the first skill,
        // Railgun, and casts nothing.
        String out = TestGame.run("key u", "sneak", "use", "sneak");
        assertTrue(out.endsWith("[overlay] ✦ SS-01 · Railgun\n[sound] play shooting_star_demo:staff_select PLAYERS volume 0.8000 pitch 0.90 at 0.5 -60.0 0.5\n[input] sneaking false\n"), out);
        assertFalse(out.contains("[send]"), out);
    }

    @Test
    void theCardShowsTitleKeyAndSecondsLeftAndIsHiddenWithTheHudForASpectatorAndWithoutAMagicItem() {
        // J skips the cast's cutscene, which hides the HUD.
        String out = TestGame.run("use", "tick 3", "key j", "tick 20", "screen");
        assertFalse(out.contains("Spell cutscenes"), out);
        assertTrue(out.contains("  | 59s\n  | K\n  | SS-01 · Railgun\n"), out);
        // Hiding the HUD with F1, spectator mode and holding star_core instead of the remote each
        // remove the card, whose K line is the marker checked.
        assertFalse(TestGame.run("key f1", "screen", "key f1").contains("  | K\n"));
        assertFalse(TestGame.run("gamemode spectator", "screen", "gamemode survival").contains("  | K\n"));
        assertFalse(TestGame.run("give star_core", "screen").contains("  | K\n"));
    }

    @Test
    void theTooltipShowsLoreSkillsWithTheirKeysAndTheMenuHint() {
        assertTrue(TestGame.run("tooltip").endsWith("""
                [tooltip] 1 shooting_star_demo:stellar_remote
                  | A remote for the guns beyond the sky.
                  |\s
                  | [K] The Shooting Star: SS-01 · Railgun
                  | [I] The Shooting Star: SS-03 · Gungnir
                  | [U] The Shooting Star: SS-04 · Seven Stars
                  |\s
                  | Press H to open the skill menu
                """));
    }

    @Test
    void theHeldRemoteSubmitsItsModelEachFrameAndLightsUpForTheCast() {
        String idle = TestGame.run("tick", "status");
        assertEquals(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, RemoteRenderer.displayContext);
        assertTrue(idle.contains("held items submitted 5 geometries, vertices {entity_cutout=768, entity_translucent_emissive=72, "
                + "shooting_star_demo_remote_screen=4, entity_translucent=96, shooting_star_demo_remote_glow=28}"), idle);
        assertTrue(idle.contains("entity_translucent_emissive=ffd0d0d0"), idle);
        String cast = TestGame.run("use", "status");
        assertTrue(cast.contains("entity_translucent_emissive=ffffffff"), cast);
    }

    // The rules the jobs rest on.

    @Test
    void skillKeysPressedWithoutTheRemoteAreDrained() {
        // Keys pressed while star_core is held are consumed with no overlay or sound, and they are
        // not applied once the remote is given. The selection stays on Railgun.
        String out = TestGame.run("give star_core", "key i", "key u", "give stellar_remote", "tick 2", "screen");
        assertFalse(out.contains("[overlay]") || out.contains("staff_select"), out);
        assertTrue(out.contains("  | SS-01 · Railgun\n"), out);
    }

    @Test
    void theSecondsLeftAreRoundedUp() {
        // Whatever remains after the cast, ticking left − 1181 leaves 1181 ticks, which is 59.05 s
        // and shows as 60s. One more tick leaves 1180, exactly 59s. So partial seconds round up.
        TestGame.run("use", "tick 3", "key j");
        int left = ClientSkills.remaining(StarSkill.THE_SHOOTING_STAR);
        assertTrue(TestGame.run("tick " + (left - 1181), "screen").contains("  | 60s\n"));
        assertTrue(TestGame.run("tick", "screen").contains("  | 59s\n"));
    }

    @Test
    void useAimedAtAnEntityCastsAtItAndCancelsTheInteraction() {
        // The zombie stands on the look line. Use cancels the interaction and sends exactly one
        // cast, aimed at the zombie's position, and the arm still swings.
        String out = TestGame.run("spawn zombie 0.5 ~ 2.5", "use");
        assertTrue(out.contains(": FAIL, the interaction and the item's use are cancelled\n[send] CastSkillPayload[skill=0]\n"), out);
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one equals
        // the number of [send] lines.
        assertEquals(1, out.split("\\[send]", -1).length - 1, out);
        assertTrue(out.contains("tx=0.5, ty=-60.0, tz=2.5"), out);
        assertTrue(TestGame.session().minecraft.player.swinging);
    }
}
