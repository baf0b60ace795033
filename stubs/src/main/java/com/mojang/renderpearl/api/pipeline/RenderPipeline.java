// Stand-in for Minecraft's RenderPipeline: only what the mod calls. Built with its shaders named; nothing draws with it.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

/**
 * Build checks only that a location and both shaders are set, and the pipeline it returns keeps
 * just its location, which toString gives back.
 */
public final class RenderPipeline {
    private final Identifier location;

    private RenderPipeline(Identifier location) {
        this.location = location;
    }

    /**
     * Only the shader names are taken from the snippets, with later snippets winning, whereas
     * Minecraft's builder takes every setting a snippet carries.
     */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            if (snippet.vertexShader() != null) builder.vertexShader = snippet.vertexShader();
            if (snippet.fragmentShader() != null) builder.fragmentShader = snippet.fragmentShader();
        }
        return builder;
    }

    @Override
    public String toString() {
        return String.valueOf(location);
    }

    /** Shared settings that pipelines start from. */
    public record Snippet(Identifier vertexShader, Identifier fragmentShader) {
    }

    /** Blend, depth, cull, layout and topology settings are taken and not kept: nothing draws. */
    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;

        public Builder withLocation(Identifier location) { this.location = location; return this; }
        public Builder withVertexShader(Identifier shader) { this.vertexShader = shader; return this; }
        public Builder withFragmentShader(Identifier shader) { this.fragmentShader = shader; return this; }
        public Builder withColorTargetState(ColorTargetState state) { return this; }
        public Builder withDepthStencilState(DepthStencilState state) { return this; }
        public Builder withCull(boolean cull) { return this; }
        public Builder withPrimitiveTopology(PrimitiveTopology topology) { return this; }
        public Builder withBindGroupLayout(BindGroupLayout layout) { return this; }
        public Builder withVertexBinding(int binding, VertexFormat format) { return this; }

        public Snippet buildSnippet() {
            return new Snippet(vertexShader, fragmentShader);
        }

        public RenderPipeline build() {
            if (location == null || vertexShader == null || fragmentShader == null) {
                throw new IllegalStateException("Pipeline needs a location and both shaders: " + location);
            }
            return new RenderPipeline(location);
        }
    }
}
