package dev.aek.shootingstardemo.client.magic;

import com.mojang.blaze3d.platform.InputConstants;

import dev.aek.shootingstardemo.magic.Skill;
import dev.aek.shootingstardemo.magic.SkillSet;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Key mappings: the skill menu and the cutscene launcher in a general category,
 * and one mapping per skill in a category per {@link SkillSet#all()} member.
 */
public final class SkillKeys {
    public static KeyMapping menu;
    public static KeyMapping cutscenes;

    private static final Map<Skill, KeyMapping> KEYS = new IdentityHashMap<>();
    private static final Map<KeyMapping, Skill> SKILLS = new IdentityHashMap<>();

    private SkillKeys() {}

    public static void register() {
        // The two keys that are not skills share a general category.
        KeyMapping.Category general = KeyMapping.Category.register(Identifier.fromNamespaceAndPath(
                "shooting_star_demo", "general"));
        menu = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.shooting_star_demo.skill_menu",
                InputConstants.Type.KEYBOARD, 11, general, 0));

        cutscenes = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.shooting_star_demo.cutscenes",
                InputConstants.Type.KEYBOARD, 13, general, 1));

        for (SkillSet set : SkillSet.all()) {
            KeyMapping.Category category = KeyMapping.Category.register(set.id);
            for (int i = 0; i < set.skills.size(); i++) {
                Skill skill = set.skills.get(i);
                int code = skill.defaultKey();
                // Only A–Z defaults get a key; anything else registers unbound. A default of 'C'
                // gives code 6.
                if (code >= 'A' && code <= 'Z') {
                    // letter key codes run from 4 for A
                    code = 4 + (code - 'A');
                } else {
                    code = InputConstants.UNKNOWN.getValue();
                }
                KeyMapping key = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                        set.keyName(skill), InputConstants.Type.KEYBOARD, code, category, i));
                KEYS.put(skill, key);
                // Both maps are identity-keyed, so lookups need the same Skill and KeyMapping
                // instances registered here.
                SKILLS.put(key, skill);
            }
        }
    }

    public static KeyMapping of(Skill skill) {
        return KEYS.get(skill);
    }

    /** A skill's bound key, abbreviated. */
    public static String label(Skill skill) {
        return label(KEYS.get(skill));
    }

    /// A key's abbreviation: the full name when it's three characters or fewer,
    /// the first three characters of a one-word name, else the initial of every
    /// word (whole words for those starting with a digit), at most four
    /// characters. Empty when unbound.
    public static String label(KeyMapping key) {
        if (key.isUnbound()) {
            return "";
        }
        String name = name(key).getString();
        // For example, "F12" stays as it is, "Escape" becomes "Esc", "Left Shift" becomes "LS" and
        // "Keypad 1" becomes "K1".
        if (name.length() <= 3) {
            return name;
        }
        // Splits on single spaces; empty words from doubled spaces are skipped below.
        String[] words = name.split(" ");
        if (words.length == 1) {
            return name.substring(0, 3);
        }
        StringBuilder initials = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                // A leading digit keeps the whole word, which can push the result past four
                // characters, so it is then cut to four.
                initials.append(Character.isDigit(word.charAt(0)) ? word : word.substring(0, 1));
            }
        }
        return initials.length() <= 4 ? initials.toString() : initials.substring(0, 4);
    }

    /// A key's display name: the bare uppercase character for a single-character
    /// keyboard key; everything else falls back to vanilla's translated name.
    public static Component name(KeyMapping key) {
        String saved = key.saveString(); // e.g. "key.keyboard.a"
        final String prefix = "key.keyboard.";
        // Only exactly one character after the prefix qualifies: "key.keyboard.a" does,
        // "key.keyboard.left.shift" does not.
        if (saved.startsWith(prefix) && saved.length() == prefix.length() + 1) {
            return Component.literal(saved.substring(prefix.length()).toUpperCase(java.util.Locale.ROOT));
        }
        return key.getTranslatedKeyMessage();
    }

    /** Accept a captured key: set it and flush the options file. */
    public static void rebind(Skill skill, InputConstants.Key key) {
        KEYS.get(skill).setKey(key);
        // Rebuilds the key-to-mapping lookup so the new key takes effect before the options are
        // written.
        KeyMapping.resetMapping();
        Minecraft.getInstance().options.save();
    }

    /**
     * The other bindings sharing {@code skill}'s key: any non-skill binding outside
     * the {@link KeyMapping.Category#DEBUG} category, and skills of the same set.
     * Empty when the skill is unbound.
     */
    public static List<KeyMapping> clashes(Skill skill) {
        KeyMapping mine = KEYS.get(skill);
        List<KeyMapping> clashes = new ArrayList<>();
        // Unbound mappings all share the unknown key, so without this check every unbound mapping
        // would match.
        if (mine.isUnbound()) {
            return clashes;
        }
        SkillSet set = SkillSet.of(skill);
        for (KeyMapping other : Minecraft.getInstance().options.keyMappings) {
            // same compares the bound keys; the mapping itself and debug bindings are left out.
            if (other != mine && other.same(mine) && other.getCategory() != KeyMapping.Category.DEBUG) {
                Skill owner = SKILLS.get(other);
                // Skills of other sets may share this key without being reported.
                if (owner == null || SkillSet.of(owner) == set) { // a non-skill binding, or a skill on the same set
                    clashes.add(other);
                }
            }
        }
        return clashes;
    }
}
