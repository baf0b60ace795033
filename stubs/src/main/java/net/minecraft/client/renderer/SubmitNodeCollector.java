// Stand-in for Minecraft's SubmitNodeCollector: only what the mod calls. Runs each submitted
// geometry at once and counts what it emits (and the colour it ends on); nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollector {
    /** Vertices emitted per render type name, in first-submit order. */
    public final Map<String, Integer> vertices = new LinkedHashMap<>();
    /** The colour (ARGB, hex) of the last vertex per render type name. */
    public final Map<String, String> colors = new LinkedHashMap<>();
    public int submits;

    public SubmitNodeCollector order(int order) {
        return this;
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        submits++;
        int[] count = {0, 0};
        VertexConsumer counter = new VertexConsumer() {
            @Override public VertexConsumer addVertex(float x, float y, float z) { count[0]++; return this; }
            @Override public VertexConsumer setColor(int argb) { count[1] = argb; return this; }
            @Override public VertexConsumer setUv(float u, float v) { return this; }
            @Override public VertexConsumer setOverlay(int overlay) { return this; }
            @Override public VertexConsumer setLight(int light) { return this; }
            @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };
        renderer.render(poseStack.last(), counter);
        vertices.merge(renderType.toString(), count[0], Integer::sum);
        colors.put(renderType.toString(), Integer.toHexString(count[1]));
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
