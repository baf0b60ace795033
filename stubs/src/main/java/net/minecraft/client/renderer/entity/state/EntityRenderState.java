// Stand-in for Minecraft's EntityRenderState, with the data map Fabric API adds to render states.
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    private final Map<RenderStateDataKey<?>, Object> data = new HashMap<>();

    public <T> void setData(RenderStateDataKey<T> key, T value) {
        data.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(RenderStateDataKey<T> key) {
        return (T) data.get(key);
    }
}
