// Stand-in for Minecraft's Player: only what the mod calls.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Name, hands and inventory, abilities and game mode. */
public abstract class Player extends Avatar {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private GameType gameMode = GameType.SURVIVAL;
    private boolean shiftKeyDown;
    public boolean swinging;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void onUpdateAbilities() {
    }

    public GameType gameMode() {
        return gameMode;
    }

    /** Sets the mode and the abilities that come with it. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        mode.updatePlayerAbilities(abilities);
        onUpdateAbilities();
        return true;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    /** Whether mining the block with the main-hand item drops it (the block decides, see Block.isCorrectToolForDrops). */
    public boolean hasCorrectToolForDrops(BlockState state) {
        return state.getBlock().isCorrectToolForDrops(state, getMainHandItem());
    }

    /** A message over the hotbar; nothing on a player with no client (ServerPlayer and LocalPlayer deliver it). */
    public void sendOverlayMessage(Component message) {
    }

    public void sendSystemMessage(Component message) {
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public void swing(InteractionHand hand, SwingAnimation animation, boolean sendToSwingingEntity) {
        // This stub only raises the flag and ignores the hand, whereas the game also records which
        // arm is swinging and restarts the swing timer.
        swinging = true;
    }

    public void startFallFlying() {
        fallFlying = true;
    }

    public void stopFallFlying() {
        fallFlying = false;
    }

    @Override
    protected boolean isInvulnerableTo(DamageSource source) {
        // Ability-based invulnerability blocks every source here, while the game still lets
        // through damage tagged to bypass invulnerability, such as falling out of the world.
        return abilities.invulnerable || super.isInvulnerableTo(source);
    }

    @Override
    public double getGravity() {
        return abilities.flying ? 0 : super.getGravity();
    }
}
