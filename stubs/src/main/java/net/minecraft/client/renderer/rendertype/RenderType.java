// Stand-in for Minecraft's RenderType: only what the mod calls.
package net.minecraft.client.renderer.rendertype;

public final class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public RenderSetup setup() {
        return setup;
    }

    @Override
    public String toString() {
        return name;
    }
}
