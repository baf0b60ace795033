// Stand-in for Fabric API's PlayerLookup: only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    /** The level's players within the distance of the point. */
    public static Collection<ServerPlayer> around(ServerLevel level, Vec3 pos, double distance) {
        return level.players().stream().filter(p -> p.position().distanceToSqr(pos) <= distance * distance).toList();
    }
}
