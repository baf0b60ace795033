// Stand-in for Minecraft's RenderPipelines: only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet GUI_TEXTURED_SNIPPET = RenderPipeline.builder()
            .withVertexShader(id("core/position_tex_color"))
            .withFragmentShader(id("core/position_tex_color"))
            .buildSnippet();
    public static final RenderPipeline GUI_TEXTURED = register(pipeline("gui_textured", "core/position_tex_color"));
    public static final RenderPipeline ENTITY_CUTOUT = register(pipeline("entity_cutout", "core/entity"));
    public static final RenderPipeline ENTITY_TRANSLUCENT = register(pipeline("entity_translucent", "core/entity"));
    public static final RenderPipeline ENTITY_TRANSLUCENT_EMISSIVE = register(pipeline("entity_translucent_emissive", "core/entity"));

    private RenderPipelines() {}

    /**
     * Returns the pipeline without recording it, whereas the game's version keeps every registered
     * pipeline by its location.
     */
    public static RenderPipeline register(RenderPipeline pipeline) {
        return pipeline;
    }

    private static RenderPipeline pipeline(String name, String shader) {
        return RenderPipeline.builder().withLocation(id("pipeline/" + name))
                .withVertexShader(id(shader)).withFragmentShader(id(shader)).build();
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("minecraft", path);
    }
}
