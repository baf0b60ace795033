// Stand-in for Minecraft's SpecialModelRenderers: only what the mod calls. A registry of type id -> codec.
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class SpecialModelRenderers {
    public static final IdMapper ID_MAPPER = new IdMapper();

    private SpecialModelRenderers() {}

    /** Decodes the special model of type {@code type} from its JSON fields and bakes it; null for an unknown type. */
    public static SpecialModelRenderer<?> bake(Identifier type, Map<String, ?> fields) {
        MapCodec<? extends SpecialModelRenderer.Unbaked> codec = ID_MAPPER.getValue(type);
        return codec == null ? null : codec.decode(fields).bake(new SpecialModelRenderer.BakingContext());
    }

    public static final class IdMapper {
        private final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> byId = new HashMap<>();

        public void put(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked> codec) {
            if (byId.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Duplicate special model type " + id);
        }

        public MapCodec<? extends SpecialModelRenderer.Unbaked> getValue(Identifier id) {
            return byId.get(id);
        }
    }
}
