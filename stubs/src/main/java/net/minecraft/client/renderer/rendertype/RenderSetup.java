// Stand-in for Minecraft's RenderSetup: only what the mod calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderSetup {
    public static Builder builder(RenderPipeline pipeline) {
        return new Builder();
    }

    /** The pipeline, texture and sorting are taken and not kept: nothing draws. */
    public static final class Builder {
        public Builder withTexture(Identifier texture) {
            return this;
        }

        public Builder sortOnUpload() {
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup();
        }
    }
}
