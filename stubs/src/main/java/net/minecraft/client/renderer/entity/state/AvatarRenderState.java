// Stand-in for Minecraft's AvatarRenderState: only what the mod calls.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
}
