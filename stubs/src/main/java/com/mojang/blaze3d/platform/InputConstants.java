// Stand-in for Minecraft's InputConstants: only what the mod calls. Keyboard codes are numbered as SkillKeys numbers
// them (A = 4 ... Z = 29, 1 = 30 ... 0 = 39, F1 = 58 ... F12 = 69, F13 = 104 ... F24 = 115); mouse buttons 1 left, 2 middle, 3 right.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public final class InputConstants {
    private static final Map<Integer, String> KEYBOARD_NAMES = new HashMap<>();

    static {
        for (int i = 0; i < 26; i++) KEYBOARD_NAMES.put(4 + i, String.valueOf((char) ('a' + i)));
        for (int i = 0; i < 10; i++) KEYBOARD_NAMES.put(30 + i, String.valueOf((i + 1) % 10));
        for (int i = 0; i < 12; i++) KEYBOARD_NAMES.put(58 + i, "f" + (i + 1));
        for (int i = 0; i < 12; i++) KEYBOARD_NAMES.put(104 + i, "f" + (i + 13));
        for (int i = 0; i < 10; i++) KEYBOARD_NAMES.put(89 + i, "keypad." + (i + 1) % 10);
        String[] named = {"40 enter", "41 escape", "42 backspace", "43 tab", "44 space", "76 delete", "79 right", "80 left",
            "81 down", "82 up", "224 left.control", "225 left.shift", "226 left.alt", "228 right.control",
            "229 right.shift", "230 right.alt"};
        for (String entry : named) {
            String[] parts = entry.split(" ");
            KEYBOARD_NAMES.put(Integer.parseInt(parts[0]), parts[1]);
        }
    }

    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);

    private InputConstants() {
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYBOARD.getOrCreate(event.key());
    }

    /** The key saved under a name such as {@code key.keyboard.a} or {@code key.mouse.4}; UNKNOWN when none. */
    public static Key getKey(String name) {
        for (Type type : Type.values()) {
            for (int code = 0; code < 256; code++) {
                if (type.name(code).equals(name)) return type.getOrCreate(code);
            }
        }
        return UNKNOWN;
    }

    public enum Type {
        KEYBOARD("key.keyboard."),
        MOUSE("key.mouse.");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int code) {
            String name = name(code); // first, as it may set up InputConstants, which makes UNKNOWN
            return keys.computeIfAbsent(code, c -> new Key(name, this, c));
        }

        private String name(int code) {
            if (this == MOUSE) {
                return prefix + switch (code) {
                    case 1 -> "left";
                    case 2 -> "middle";
                    case 3 -> "right";
                    default -> String.valueOf(code);
                };
            }
            return prefix + KEYBOARD_NAMES.getOrDefault(code, code < 0 ? "unknown" : String.valueOf(code));
        }
    }

    /** One key or button; the same code of a type is always the same Key. */
    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** The words of the name after its type, capitalised: "key.keyboard.left.shift" reads "Left Shift". */
        public Component getDisplayName() {
            String[] words = name.substring(type.prefix.length()).split("\\.");
            StringBuilder out = new StringBuilder(type == Type.MOUSE && value > 3 ? "Button" : "");
            for (String word : words) {
                if (!out.isEmpty()) out.append(' ');
                out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            if (type == Type.MOUSE && value <= 3) out.append(" Button");
            return Component.literal(out.toString());
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
