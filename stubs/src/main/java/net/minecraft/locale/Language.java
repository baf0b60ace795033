// Stand-in for Minecraft's Language: only what the mod calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** en_us: every assets/&lt;ns&gt;/lang/en_us.json on the class path, read once. */
public final class Language {
    private static Language instance;

    private final Map<String, String> strings = new HashMap<>();

    private Language() {
        try {
            for (Resource lang : new ResourceManager(Language.class.getClassLoader())
                    .listResources("lang", id -> id.getPath().equals("lang/en_us.json")).values()) {
                read(lang.open());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the lang files", e);
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /** The text for the key, or the key itself when no lang file has it. */
    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    private void read(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(reader).getAsJsonObject().entrySet()) {
                strings.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
