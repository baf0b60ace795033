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
    protected final Properties properties;
    protected final ResourceKey<Block> id;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.id = properties.id;
    }

    public static class Properties {
        ResourceKey<Block> id;
        float destroyTime, explosionResistance;
        MapColor mapColor = MapColor.NONE;
        SoundType soundType = SoundType.STONE;
        boolean requiresCorrectToolForDrops, isAir;
        Fluid fluid = Fluids.EMPTY;
        StateArgumentPredicate<EntityType<?>> isValidSpawn = (state, level, pos, type) -> true;
        PushReaction pushReaction = PushReaction.NORMAL;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        Predicate<BlockState> emissiveRendering = state -> false;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties mapColor(MapColor color) {
            mapColor = color;
            return this;
        }

        public Properties sound(SoundType sound) {
            soundType = sound;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> predicate) {
            isValidSpawn = predicate;
            return this;
        }

        public Properties pushReaction(PushReaction reaction) {
            pushReaction = reaction;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> level) {
            lightEmission = level;
            return this;
        }

        public Properties emissiveRendering(Predicate<BlockState> predicate) {
            emissiveRendering = predicate;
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
