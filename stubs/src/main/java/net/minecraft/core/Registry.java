// Stand-in for Minecraft's Registry: only what the mod calls.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Values by id, in registration order. A data-driven registry (one with a loader) reads a missing
 * entry from data/&lt;ns&gt;/&lt;registry&gt;/&lt;path&gt;.json on the class path; tags come from
 * data/&lt;ns&gt;/tags/&lt;registry&gt;/&lt;path&gt;.json.
 */
public class Registry<T> implements Iterable<T> {
    /**
     * A data-driven registry here reads a missing entry from its JSON file on first request and
     * registers it, whereas Minecraft fills such registries when data loads and never reads files
     * on lookup.
     */
    private final ResourceKey<? extends Registry<T>> key;
    private final Function<JsonObject, T> loader;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<Identifier>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public Registry(ResourceKey<? extends Registry<T>> key, Function<JsonObject, T> loader) {
        this.key = key;
        this.loader = loader;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.identifier());
        }
        registry.byValue.put(value, id);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }

    public T getValue(Identifier id) {
        return byId.get(id);
    }

    public T getValue(ResourceKey<T> key) {
        return byId.get(key.identifier());
    }

    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(id -> ResourceKey.create(key, id));
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Set<Identifier> keySet() {
        return byId.keySet();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }

    /** The entry; a data-driven registry loads it from its file first. Throws when there is none. */
    public Holder<T> getOrThrow(ResourceKey<T> entry) {
        T value = byId.get(entry.identifier());
        if (value == null && loader != null) {
            JsonObject json = read(entry.identifier(), "");
            if (json != null) value = register(this, entry.identifier(), loader.apply(json));
        }
        if (value == null) throw new IllegalStateException("Missing key in " + key.identifier() + ": " + entry.identifier());
        return Holder.direct(value);
    }

    /** Whether the value is in the tag, read from its data file (absent file: empty tag). */
    public boolean is(TagKey<T> tag, T value) {
        Identifier id = byValue.get(value);
        return id != null && members(tag.location(), new HashSet<>()).contains(id);
    }

    /**
     * Tags resolve lazily from the first matching file on the class path and are cached. Minecraft
     * instead merges a tag's files across every data pack at load, which this stub does not do.
     */
    private Set<Identifier> members(Identifier tag, Set<Identifier> seen) {
        TagKey<T> tagKey = TagKey.create(key, tag);
        Set<Identifier> out = tags.get(tagKey);
        if (out != null || !seen.add(tag)) return out != null ? out : Set.of();
        out = new HashSet<>();
        JsonObject json = read(tag, "tags/");
        if (json != null) {
            for (JsonElement e : json.getAsJsonArray("values")) {
                String v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                if (v.startsWith("#")) out.addAll(members(Identifier.parse(v.substring(1)), seen));
                else out.add(Identifier.parse(v));
            }
        }
        tags.put(tagKey, out);
        return out;
    }

    private JsonObject read(Identifier id, String folder) {
        String path = "data/" + id.getNamespace() + "/" + folder + key.identifier().getPath() + "/" + id.getPath() + ".json";
        try (InputStream in = Registry.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }
}
