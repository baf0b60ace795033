// Stand-in for Minecraft's LocalPlayer: only what the mod calls. The client's twin of the integrated server's player:
// each tick it takes position, health, game mode and inventory from the server player, while its turns and sneaking
// go to the server player at once. It has the server player's id. Messages go to the Gui, which records them.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class LocalPlayer extends AbstractClientPlayer {
    private static final int HURT_TICKS = 10;

    private final ServerPlayer serverPlayer;
    public float yRotO;
    public float xRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float yBob;
    public float yBobO;
    public float xBob;
    public float xBobO;
    public int hurtTime;
    private float hurtDir;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getName().getString());
        this.serverPlayer = serverPlayer;
        setYRot(serverPlayer.getYRot());
        setXRot(serverPlayer.getXRot());
        yRotO = getYRot();
        xRotO = getXRot();
        setHealth(serverPlayer.getHealth());
        mirror();
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    @Override
    public int getId() {
        return serverPlayer.getId();
    }

    @Override
    public void setYRot(float yRot) {
        super.setYRot(yRot);
        if (serverPlayer != null) serverPlayer.setYRot(yRot);
    }

    @Override
    public void setXRot(float xRot) {
        super.setXRot(xRot);
        if (serverPlayer != null) serverPlayer.setXRot(xRot);
    }

    @Override
    public void setShiftKeyDown(boolean down) {
        super.setShiftKeyDown(down);
        serverPlayer.setShiftKeyDown(down);
    }

    /** A mouse turn: 0.15 degrees a unit, pitch held within ±90. */
    public void turn(double yRot, double xRot) {
        float dx = (float) xRot * 0.15F, dy = (float) yRot * 0.15F;
        setXRot(Mth.clamp(getXRot() + dx, -90.0F, 90.0F));
        setYRot(getYRot() + dy);
        xRotO = Mth.clamp(xRotO + dx, -90.0F, 90.0F);
        yRotO += dy;
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? getYRot() : Mth.lerp(partialTick, yRotO, getYRot());
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? getXRot() : Mth.lerp(partialTick, xRotO, getXRot());
    }

    public float getHurtDir() {
        return hurtDir;
    }

    /** The client tick: keeps last tick's rotations, then takes the server player's state. */
    @Override
    public void tick() {
        yRotO = getYRot();
        xRotO = getXRot();
        if (hurtTime > 0) hurtTime--;
        mirror();
    }

    private void mirror() {
        if (serverPlayer.getHealth() < getHealth()) {
            hurtTime = HURT_TICKS;
            // The side the hit came from, relative to the facing; 0 when it came from no entity.
            DamageSource source = serverPlayer.getLastDamageSource();
            Entity from = source == null ? null : source.getDirectEntity() != null ? source.getDirectEntity() : source.getEntity();
            hurtDir = from == null ? 0.0F
                    : (float) Math.toDegrees(Math.atan2(from.getZ() - getZ(), from.getX() - getX())) - getYRot();
        }
        setHealth(serverPlayer.getHealth());
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        setDeltaMovement(serverPlayer.getDeltaMovement());
        setOnGround(serverPlayer.onGround());
        setGameMode(serverPlayer.gameMode());
        for (int slot = 0; slot < getInventory().getContainerSize(); slot++) {
            getInventory().setItem(slot, serverPlayer.getInventory().getItem(slot));
        }
        getInventory().setSelectedSlot(serverPlayer.getInventory().getSelectedSlot());
    }

    @Override
    public void sendOverlayMessage(Component message) {
        Minecraft.getInstance().gui.setOverlayMessage(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.addChatMessage(message);
    }
}
