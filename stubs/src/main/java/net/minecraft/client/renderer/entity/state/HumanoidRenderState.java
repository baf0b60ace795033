// Stand-in for Minecraft's HumanoidRenderState: only what the models read.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends EntityRenderState {
    public float walkAnimationPos;
    public float walkAnimationSpeed;
}
