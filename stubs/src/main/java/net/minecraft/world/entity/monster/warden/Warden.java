// Stand-in for Minecraft's Warden: only what the mod calls.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Warden extends LivingEntity {
    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }
}
