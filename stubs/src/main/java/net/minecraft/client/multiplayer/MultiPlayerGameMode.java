// Stand-in for Minecraft's MultiPlayerGameMode: only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private final LocalPlayer player;

    public MultiPlayerGameMode(LocalPlayer player) {
        this.player = player;
    }

    /** Survival and adventure players take damage. */
    public boolean canHurtPlayer() {
        return player.gameMode() == GameType.SURVIVAL || player.gameMode() == GameType.ADVENTURE;
    }
}
