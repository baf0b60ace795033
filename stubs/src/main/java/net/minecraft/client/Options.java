// Stand-in for Minecraft's Options: only what the mod calls. Saved to and loaded from an options file, one
// "name:value" a line; key mappings as "key_<mapping name>:<key name>".
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.world.entity.HumanoidArm;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 26, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", 4, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", 22, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", 7, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", 44, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 225, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyScreenshot = new KeyMapping("key.screenshot", 59, KeyMapping.Category.MISC);
    public final KeyMapping keyFullscreen = new KeyMapping("key.fullscreen", 68, KeyMapping.Category.MISC);
    public final KeyMapping keyDebugModifier = new KeyMapping("key.debug.modifier", 60, KeyMapping.Category.DEBUG);
    public KeyMapping[] keyMappings = {keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keyScreenshot, keyFullscreen, keyDebugModifier};

    private final OptionInstance<HumanoidArm> mainHand = new OptionInstance<>(HumanoidArm.RIGHT);
    private final OptionInstance<AttackIndicatorStatus> attackIndicator = new OptionInstance<>(AttackIndicatorStatus.CROSSHAIR);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final Path optionsFile;

    /**
     * Nothing is read from the file here, so load must be called; the game's Options loads its
     * file in the constructor.
     */
    public Options(Path optionsFile) {
        this.optionsFile = optionsFile;
        for (KeyMapping key : KeyMappingHelper.registered()) addKeyMapping(key);
    }

    public void addKeyMapping(KeyMapping key) {
        if (Arrays.asList(keyMappings).contains(key)) return;
        keyMappings = Arrays.copyOf(keyMappings, keyMappings.length + 1);
        keyMappings[keyMappings.length - 1] = key;
    }

    public OptionInstance<HumanoidArm> mainHand() {
        return mainHand;
    }

    public OptionInstance<AttackIndicatorStatus> attackIndicator() {
        return attackIndicator;
    }

    /**
     * This always gives the client's own setting; the game's Options lowers it to the server's
     * render distance when the server has sent one.
     */
    public int getEffectiveRenderDistance() {
        return renderDistance.get();
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        lines.add("mainHand:" + mainHand.get().name().toLowerCase(Locale.ROOT));
        lines.add("attackIndicator:" + attackIndicator.get().name().toLowerCase(Locale.ROOT));
        lines.add("renderDistance:" + renderDistance.get());
        for (KeyMapping key : keyMappings) lines.add("key_" + key.getName() + ":" + key.saveString());
        // A write failure throws out of save here; the game's Options logs the failure and carries
        // on.
        try {
            Files.createDirectories(optionsFile.getParent());
            Files.write(optionsFile, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads the file back, when there is one; keys of mappings not registered yet are left as they are. */
    public void load() {
        if (!Files.exists(optionsFile)) return;
        // A malformed value stops load here (valueOf or parseInt throws), so later lines stay
        // unread and the mappings are not rebuilt; the game's Options logs bad options instead of
        // throwing.
        try {
            for (String line : Files.readAllLines(optionsFile)) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon), value = line.substring(colon + 1);
                switch (name) {
                    case "mainHand" -> mainHand.set(HumanoidArm.valueOf(value.toUpperCase(Locale.ROOT)));
                    case "attackIndicator" -> attackIndicator.set(AttackIndicatorStatus.valueOf(value.toUpperCase(Locale.ROOT)));
                    case "renderDistance" -> renderDistance.set(Integer.parseInt(value));
                    default -> {
                        for (KeyMapping key : keyMappings) {
                            if (name.equals("key_" + key.getName())) key.setKey(InputConstants.getKey(value));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        KeyMapping.resetMapping();
    }
}
