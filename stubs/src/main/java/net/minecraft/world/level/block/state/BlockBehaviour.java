// Stand-in for Minecraft's BlockBehaviour: only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public abstract class BlockBehaviour {
    protected final ResourceKey<Block> id;

    protected BlockBehaviour(Properties properties) {
        // Nothing checks that an id was set, so a null id is kept here, where Minecraft fails with
        // "Block id not set".
        this.id = properties.id;
    }

    /** Keeps what the stand-in reads: id, destroy time, the tool rule, air and fluid. The rest is taken and not kept. */
    public static class Properties {
        ResourceKey<Block> id;
        float destroyTime;
        boolean requiresCorrectToolForDrops, isAir;
        Fluid fluid = Fluids.EMPTY;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        /**
         * Explosion resistance is dropped here, while Minecraft keeps it for explosions.
         */
        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties mapColor(MapColor color) {
            return this;
        }

        public Properties sound(SoundType sound) {
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> predicate) {
            return this;
        }

        public Properties pushReaction(PushReaction reaction) {
            return this;
        }

        /**
         * The light function is dropped, so no block here gives off light, whatever it returns.
         */
        public Properties lightLevel(ToIntFunction<BlockState> level) {
            return this;
        }

        public Properties emissiveRendering(Predicate<BlockState> predicate) {
            return this;
        }

        public Properties air() {
            isAir = true;
            return this;
        }

        /** A block that is this fluid's source (the stand-in's water and lava). */
        public Properties liquid(Fluid fluid) {
            this.fluid = fluid;
            return this;
        }
    }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A arg);
    }
}
