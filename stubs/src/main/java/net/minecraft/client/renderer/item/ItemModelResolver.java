// Stand-in for Minecraft's ItemModelResolver: reads assets/<ns>/items/<path>.json from the class path
// and sets up its special model, if it has one.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

public class ItemModelResolver {
    private final Map<Identifier, Optional<SpecialModelRenderer<?>>> special = new HashMap<>();

    /**
     * Item JSON is read from the class path on first use, and the outcome, even a missing file, is
     * cached per id; the game instead resolves items from models baked at resource reload.
     */
    public void updateForTopItem(ItemStackRenderState output, Identifier itemId, ItemDisplayContext context) {
        output.clear();
        output.displayContext = context;
        special.computeIfAbsent(itemId, id -> Optional.ofNullable(load(id))).ifPresent(output::setupSpecialModel);
    }

    private static SpecialModelRenderer<?> load(Identifier itemId) {
        String path = "assets/" + itemId.getNamespace() + "/items/" + itemId.getPath() + ".json";
        try (InputStream in = ItemModelResolver.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            JsonObject model = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("model");
            // Only models of type minecraft:special yield anything here; the game also builds
            // plain and other model types.
            if (model == null || !id(model.get("type")).equals(Identifier.fromNamespaceAndPath("minecraft", "special"))) return null;
            JsonObject inner = model.getAsJsonObject("model");
            Map<String, JsonElement> fields = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : inner.entrySet()) fields.put(e.getKey(), e.getValue());
            return SpecialModelRenderers.bake(id(inner.get("type")), fields);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Identifier id(JsonElement element) {
        String s = element.getAsString();
        int colon = s.indexOf(':');
        return colon < 0 ? Identifier.fromNamespaceAndPath("minecraft", s)
                : Identifier.fromNamespaceAndPath(s.substring(0, colon), s.substring(colon + 1));
    }
}
