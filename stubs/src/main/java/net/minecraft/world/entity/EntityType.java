// Stand-in for Minecraft's EntityType: the types the mod names, plus a mob, a pet and a loose entity to test with.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_NAME = new LinkedHashMap<>();

    /** Players are made by the server (ServerPlayer) or the client, not by the type. */
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, 1.62F);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, 0.5F, 1.975F, 1.7775F);
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, 16.0F, 8.0F, 6.8F);
    public static final EntityType<WitherBoss> WITHER = register("wither", WitherBoss::new, 0.9F, 3.5F, 2.975F);
    public static final EntityType<ElderGuardian> ELDER_GUARDIAN = register("elder_guardian", ElderGuardian::new, 1.9975F, 1.9975F, 0.99875F);
    public static final EntityType<Warden> WARDEN = register("warden", Warden::new, 0.9F, 2.9F, 2.465F);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6F, 1.95F, 1.74F);
    public static final EntityType<Wolf> WOLF = register("wolf", Wolf::new, 0.6F, 0.85F, 0.68F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F, 0.2125F);

    private final String name;
    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;

    private EntityType(String name, EntityFactory<T> factory, EntityDimensions dimensions) {
        this.name = name;
        this.factory = factory;
        this.dimensions = dimensions;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, float width, float height, float eyeHeight) {
        EntityType<T> type = new EntityType<>(name, factory, new EntityDimensions(width, height, eyeHeight));
        BY_NAME.put(name, type);
        return type;
    }

    /** The type by its name, as in "zombie". */
    public static Optional<EntityType<?>> byString(String name) {
        // Only the nine types registered here can be found, so any other vanilla name such as
        // "skeleton" gives an empty Optional in this stub, unlike the game, whose registry holds
        // every vanilla type.
        return Optional.ofNullable(BY_NAME.get(name));
    }

    /** A new entity of this type in the level, not yet added to it. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public String getDescriptionId() {
        return "entity.minecraft." + name;
    }

    @Override
    public String toString() {
        return name;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
