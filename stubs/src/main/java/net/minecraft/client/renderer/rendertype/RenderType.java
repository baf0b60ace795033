// Stand-in for Minecraft's RenderType: only what the mod calls.
package net.minecraft.client.renderer.rendertype;

public final class RenderType {
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
