// Stand-in for Minecraft's HumanoidModel: only what the mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class HumanoidModel<T extends HumanoidRenderState> {
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();

    /** The arms swing opposite each other with the walk. */
    protected void poseHumanoid(T state) {
        float swing = (float) Math.cos(state.walkAnimationPos * 0.6f) * state.walkAnimationSpeed;
        rightArm.xRot = -swing;
        leftArm.xRot = swing;
        rightArm.yRot = leftArm.yRot = 0f;
        rightArm.zRot = leftArm.zRot = 0f;
    }
}
