/*
 * Drives White Space, the skill menu, through typed TestGame commands such as give, key, look,
 * click and tick. The tests then read WhiteSpace's state, the hovered plate, the inspector, the
 * key being bound and the selected skill. Before each test the world is new, every skill's key in
 * the shooting-star set is saved along with the current selection, and Railgun (THE_SHOOTING_STAR)
 * is selected. After each test, only the keys that changed are rebound and the saved selection is
 * restored. open(), lookAt() and inspect() build up the usual steps: open the menu, aim at a plate
 * by its id, and right-click a skill row.
 */
package dev.aek.shootingstardemo.client;

import static dev.aek.shootingstardemo.launch.TestGame.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import dev.aek.shootingstardemo.client.magic.ClientSkills;
import dev.aek.shootingstardemo.client.magic.SkillKeys;
import dev.aek.shootingstardemo.client.magic.WhiteSpace;
import dev.aek.shootingstardemo.launch.TestGame;
import dev.aek.shootingstardemo.magic.Skill;
import dev.aek.shootingstardemo.magic.SkillSet;
import dev.aek.shootingstardemo.star.StarSkill;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** White Space, the skill menu, from typed input: each part, then the rules it rests on. */
class WhiteSpaceTest {
    /**
     * The set of shooting-star skills that the remote carries; the open panel is checked against
     * it by identity.
     */
    private SkillSet remote;
    /**
     * Each skill's key at setup; the AfterEach compares against it with != to find the keys a test
     * rebound.
     */
    private final Map<Skill, InputConstants.Key> keys = new HashMap<>();
    /**
     * The selection before the test changed it.
     */
    private Skill selected;

    @BeforeEach
    void freshWorldWithRailgunSelected() {
        // Disconnecting first ends any menu or world left by an earlier test before the new world
        // starts.
        TestGame.run("disconnect");
        TestGame.world();
        remote = SkillSet.of(StarSkill.THE_SHOOTING_STAR);
        for (Skill skill : remote.skills) keys.put(skill, SkillKeys.of(skill).getKey());
        selected = ClientSkills.selected(remote);
        // Railgun is selected so each test starts from a known skill; the saved selection above is
        // the one restored afterwards.
        TestGame.run(() -> ClientSkills.select(StarSkill.THE_SHOOTING_STAR));
    }

    @AfterEach
    void leaveKeysAndSelectionAsFound() {
        TestGame.run("disconnect");
        TestGame.run(() -> {
            keys.forEach((skill, key) -> {
                // Only keys that changed are rebound, since binding a key writes the options file,
                // as the set-key test shows.
                if (SkillKeys.of(skill).getKey() != key) SkillKeys.rebind(skill, key);
            });
            ClientSkills.select(selected);
        });
    }

    /** Opens White Space with the remote in hand and lets it settle. */
    private static String open() {
        // The 25 ticks let the warp-in finish, so the state reads OPEN afterwards.
        return TestGame.run("give stellar_remote", "key h", "tick 25", "screen");
    }

    private static String lookAt(String plate) {
        float[] aim = WhiteSpace.aim(plate);
        // aim gives yaw and pitch for the plate. Locale.ROOT keeps a dot as the decimal sign, so
        // aim {12.5, -3.25} gives "look 12.500 -3.250" in any default locale.
        return TestGame.run(String.format(Locale.ROOT, "look %.3f %.3f", aim[0], aim[1]));
    }

    /** A right click on the skill's row opens its inspector. */
    private static String inspect(Skill skill) {
        lookAt("skill:" + skill.id());
        // The 10 ticks let the inspector open before the caller reads what was printed or
        // WhiteSpace.info().
        return TestGame.run("click 3", "tick 10");
    }

    @Test
    void hWarpsInWithTheTitleAndTheRemoteListedAndCarried() {
        String out = open();
        assertTrue(out.contains("[sound] play shooting_star_demo:ws_warp_in"), out);
        // "WHITESPAC" holds each distinct letter of the title once; each must be drawn on a line
        // of its own.
        for (char c : "WHITESPAC".toCharArray()) assertTrue(out.contains("  | " + c + "\n"), out);
        // The column's button and the open panel each draw the remote.
        assertEquals(2, out.split("\\[item 1 shooting_star_demo:stellar_remote]", -1).length - 1, out);
        assertPrinted(out, "  | S T E L L A R\n  | R E M O T E\n", "  | Carried\n  | 3 skills\n");
        assertEquals("OPEN", WhiteSpace.state());
        assertSame(remote, WhiteSpace.openSet());
    }

    @Test
    void lookingAtAPlateHoversIt() {
        open();
        lookAt("skill:gungnir");
        assertEquals("skill:gungnir", WhiteSpace.hovered());
        // The hover sound plays on the next tick, not at the moment of looking.
        assertTrue(TestGame.run("tick").contains("[sound] play shooting_star_demo:ws_hover"));
    }

    @Test
    void clicksOnTheItemTheRowAndTheInspectorsPills() {
        open();
        // The remote's panel opened at warp-in; a click on its button keeps it open.
        lookAt("item:stellar_remote");
        TestGame.run("click 1");
        assertSame(remote, WhiteSpace.openSet());
        assertTrue(inspect(StarSkill.GUNGNIR).contains("ws_info_open"));
        assertSame(StarSkill.GUNGNIR, WhiteSpace.info());
        lookAt("info:close");
        assertTrue(TestGame.run("click 1").contains("ws_info_close"));
        assertNull(WhiteSpace.info());
        inspect(StarSkill.GUNGNIR);
        lookAt("info:select");
        // The select pill picks the skill and starts the warp-out; five ticks are not enough to
        // finish it, so the state is still WARP_OUT.
        String out = TestGame.run("click 1", "tick 5");
        assertSame(StarSkill.GUNGNIR, ClientSkills.selected(remote));
        assertPrinted(out, "[overlay] ✦ SS-03 · Gungnir", "ws_warp_out");
        assertEquals("WARP_OUT", WhiteSpace.state());
    }

    @Test
    void aSkillKeyChoosesOnlyWhileTheRemoteIsCarried() {
        // No remote is given here, so i (Gungnir's key, as the later assertions show) is denied,
        // the selection stays Railgun and the menu stays open.
        String out = TestGame.run("key h", "tick 25", "key i", "tick 3");
        assertTrue(out.contains("[sound] play shooting_star_demo:ws_deny"), out);
        assertSame(StarSkill.THE_SHOOTING_STAR, ClientSkills.selected(remote));
        assertEquals("OPEN", WhiteSpace.state());
        out = TestGame.run("give stellar_remote", "key i", "tick 5");
        assertSame(StarSkill.GUNGNIR, ClientSkills.selected(remote));
        // With the remote carried, the same key picks Gungnir and closes the menu.
        assertTrue(out.contains("ws_warp_out"), out);
    }

    @Test
    void theSetKeyPillBindsTheNextKeySavesAndShowsItBackspaceUnbindsEscapeCancels() throws IOException {
        open();
        inspect(StarSkill.THE_SHOOTING_STAR);
        lookAt("info:setkey");
        TestGame.run("click 1");
        assertSame(StarSkill.THE_SHOOTING_STAR, WhiteSpace.binding());
        String out = TestGame.run("key g", "key h", "tick 10", "screen", "tooltip");
        // Pitch 1.00 marks a key bound; the backspace unbind below plays the same sound at 0.80.
        assertTrue(out.contains("[sound] play shooting_star_demo:ws_bound UI volume 0.4500 pitch 1.00"), out);
        // The binding is saved to options.txt, which sits next to the config directory, under the
        // skill's key name.
        assertTrue(Files.readAllLines(FabricLoader.getInstance().getConfigDir().resolveSibling("options.txt"))
                .contains("key_key.shooting_star_demo.stellar_remote.the_shooting_star:key.keyboard.g"));
        assertPrinted(out, "  | G\n  | SS-01 · Railgun\n", "  | [G] The Shooting Star: SS-01 · Railgun\n");

        // Reopens the menu; the earlier h press after binding had closed it.
        TestGame.run("key h", "tick 25");
        inspect(StarSkill.THE_SHOOTING_STAR);
        lookAt("info:setkey");
        out = TestGame.run("click 1", "key backspace");
        assertTrue(out.contains("ws_bound UI volume 0.4500 pitch 0.80"), out);
        assertTrue(SkillKeys.of(StarSkill.THE_SHOOTING_STAR).isUnbound());
        // A pressed pill sinks for 4 ticks; it is clicked again once it is back.
        TestGame.run("tick 5", "click 1", "key escape");
        // Escape cancels binding, leaves the key unbound as backspace made it, and leaves the
        // inspector open.
        assertNull(WhiteSpace.binding());
        assertTrue(SkillKeys.of(StarSkill.THE_SHOOTING_STAR).isUnbound());
        assertSame(StarSkill.THE_SHOOTING_STAR, WhiteSpace.info());
    }

    @Test
    void escapeClosesTheInspectorThenLeavesAndHHurtAScreenAndDisconnectEndIt() {
        open();
        inspect(StarSkill.GUNGNIR);
        TestGame.run("key escape");
        assertNull(WhiteSpace.info());
        assertTrue(TestGame.run("key escape").contains("ws_warp_out"));
        assertEquals("WARP_OUT", WhiteSpace.state());
        TestGame.run("tick 10");
        assertEquals("CLOSED", WhiteSpace.state());
        // The 12 ticks reopen the menu; pressing h again while it is open warps out.
        TestGame.run("key h", "tick 12", "key h");
        assertEquals("WARP_OUT", WhiteSpace.state());
        // Being hurt while the menu is open shatters it instead of warping out.
        String out = TestGame.run("tick 10", "key h", "tick 12", "hurt 2");
        assertTrue(out.contains("[sound] play shooting_star_demo:ws_shatter"), out);
        assertEquals("SHATTER", WhiteSpace.state());
        // Pausing while open warps out; disconnect then closes the menu at once, without ticks.
        TestGame.run("tick 15", "key h", "tick 12", "pause");
        assertEquals("WARP_OUT", WhiteSpace.state());
        TestGame.run("key escape", "tick 10", "key h", "tick 12", "disconnect");
        assertEquals("CLOSED", WhiteSpace.state());
    }

    @Test
    void theFKeysAndTheScreenshotKeyPassToTheGameOtherKeysAreSwallowed() {
        Options options = TestGame.session().minecraft.options;
        open();
        TestGame.run(() -> {
            // consumeClick returns true while a click is queued, so this drains both keys and only
            // this test's presses count.
            while (options.keyScreenshot.consumeClick() || options.keyUp.consumeClick()) { }
        });
        TestGame.run("key f2", "key w");
        assertTrue(options.keyScreenshot.consumeClick());
        // The screenshot key reaches the game, but w is swallowed while the menu stays open.
        assertFalse(options.keyUp.consumeClick());
        assertEquals("OPEN", WhiteSpace.state());
    }

    @Test
    void onlyAMouseButtonAbove3IsBoundAnotherCancelsBinding() {
        open();
        inspect(StarSkill.SEVEN_STARS);
        lookAt("info:setkey");
        // Mouse button 2 is not bindable, so it cancels binding and leaves the saved key in place.
        TestGame.run("click 1", "click 2");
        assertNull(WhiteSpace.binding());
        assertSame(keys.get(StarSkill.SEVEN_STARS), SkillKeys.of(StarSkill.SEVEN_STARS).getKey());
        // The five ticks let the pressed pill come back up; button 4 is above 3, so it is bound.
        TestGame.run("tick 5", "click 1", "click 4");
        // assertSame works because getOrCreate hands back the same key object for the same button.
        assertSame(InputConstants.Type.MOUSE.getOrCreate(4), SkillKeys.of(StarSkill.SEVEN_STARS).getKey());
    }

    @Test
    void aKeyTwoSkillsShareIsMarkedAsAClash() {
        open();
        inspect(StarSkill.THE_SHOOTING_STAR);
        lookAt("info:setkey");
        String out = TestGame.run("click 1", "key i", "tick 3", "screen");
        // clashes lists the other skills' mappings that share the key, here only Gungnir's.
        assertEquals(List.of(SkillKeys.of(StarSkill.GUNGNIR)), SkillKeys.clashes(StarSkill.THE_SHOOTING_STAR));
        assertTrue(out.contains("  | Key: I\n  | Also bound to Gungnir\n"), out);
    }

    @Test
    void whileOpenTheViewStaysInsideTheEllipseAndTurnsFreelyOnceItLeaves() {
        LocalPlayer player = TestGame.session().minecraft.player;
        // Yaw 90 is clamped to the ellipse's yaw half-width of 55 while the menu is open.
        TestGame.run("key h", "tick 12", "look 90 0");
        assertEquals(55F, player.getYRot(), 0.01F);
        TestGame.run("look 40 40");
        float yaw = player.getYRot() / 55F, pitch = player.getXRot() / 45F;
        // The view stays on an ellipse with half-axes 55 yaw and 45 pitch; (y/55)² + (p/45)² must
        // come to 1.
        assertEquals(1F, yaw * yaw + pitch * pitch, 0.001F);
        // The direction of look 40 40 is kept, so yaw equals pitch: t²(1/3025 + 1/2025) = 1 gives
        // both about 34.83.
        assertEquals(player.getYRot(), player.getXRot(), 0.01F);
        TestGame.run("key h", "tick 10", "look 90 0");
        // Once the menu has closed, the same look is no longer clamped.
        assertEquals(90F, player.getYRot(), 0.01F);
    }
}
