// Stand-in for Minecraft's PlayerModel: only what the mod calls.
package net.minecraft.client.model;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public void setupAnim(AvatarRenderState state) {
        poseHumanoid(state);
    }
}
