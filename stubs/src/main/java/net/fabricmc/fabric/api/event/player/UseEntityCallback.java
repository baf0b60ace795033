// Stand-in for Fabric API's UseEntityCallback: only what the mod calls.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

@FunctionalInterface
public interface UseEntityCallback {
    /** Fired when a player uses an entity; the first callback that does not PASS decides, and cancels the use. */
    Event<UseEntityCallback> EVENT = new Event<>(callbacks -> (player, level, hand, entity, hit) -> {
        for (UseEntityCallback c : callbacks) {
            InteractionResult result = c.interact(player, level, hand, entity, hit);
            if (result != InteractionResult.PASS) return result;
        }
        return InteractionResult.PASS;
    });

    InteractionResult interact(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult);
}
