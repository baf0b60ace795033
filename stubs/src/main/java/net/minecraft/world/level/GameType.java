// Stand-in for Minecraft's GameType: only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /** Creative and spectator may fly and take no damage; spectators fly at once. */
    public void updatePlayerAbilities(Abilities abilities) {
        abilities.mayfly = this == CREATIVE || this == SPECTATOR;
        abilities.invulnerable = abilities.mayfly;
        abilities.flying = this == SPECTATOR || abilities.mayfly && abilities.flying;
    }
}
