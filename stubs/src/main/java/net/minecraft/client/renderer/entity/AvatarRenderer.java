// Stand-in for Minecraft's AvatarRenderer: only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.phys.Vec3;

public class AvatarRenderer {
    private final PlayerModel model = new PlayerModel();

    public PlayerModel getModel() {
        return model;
    }

    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    public void extractRenderState(Avatar avatar, AvatarRenderState state, float partialTick) {
        state.id = avatar.getId();
        state.x = avatar.getX();
        state.y = avatar.getY();
        state.z = avatar.getZ();
        // The arms swing with the horizontal speed, in phase with the distance walked.
        Vec3 motion = avatar.getDeltaMovement();
        float speed = (float) Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        state.walkAnimationSpeed = Math.min(1f, speed * 4f);
        state.walkAnimationPos = (float) (Math.abs(avatar.getX()) + Math.abs(avatar.getZ())) * 1.5f;
    }
}
