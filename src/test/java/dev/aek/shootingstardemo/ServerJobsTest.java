/*
 * Exercises the mod's server side end to end on a ServerTestSupport world, where w.player is the
 * caster. Each test moves or joins players and spawns entities, then calls cast with a skill
 * index: 0 is The Shooting Star, 1 is Gungnir, 2 is Seven Stars. drain collects what a player was
 * sent, and only filters that list by type. Ticking the world plays the effects out, and the test
 * then inspects blocks, entities, cooldowns and payloads. JUnit builds a new instance for each
 * test, so each one gets a fresh world that is stopped afterwards.
 */
package dev.aek.shootingstardemo;

import static dev.aek.shootingstardemo.ServerTestSupport.cast;
import static dev.aek.shootingstardemo.ServerTestSupport.drain;
import static dev.aek.shootingstardemo.ServerTestSupport.only;
import static dev.aek.shootingstardemo.ServerTestSupport.overlays;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.aek.shootingstardemo.magic.Casting;
import dev.aek.shootingstardemo.magic.MagicItem;
import dev.aek.shootingstardemo.magic.SkillSet;
import dev.aek.shootingstardemo.net.CastSkillPayload;
import dev.aek.shootingstardemo.net.CooldownPayload;
import dev.aek.shootingstardemo.net.SpellFxPayload;
import dev.aek.shootingstardemo.registry.ModBlocks;
import dev.aek.shootingstardemo.registry.ModItems;
import dev.aek.shootingstardemo.registry.TungstenBlock;
import dev.aek.shootingstardemo.spell.GreaterTeleportation;
import dev.aek.shootingstardemo.spell.SpellEngine;
import dev.aek.shootingstardemo.star.Dipper;
import dev.aek.shootingstardemo.star.Erasure;
import dev.aek.shootingstardemo.star.Gungnir;
import dev.aek.shootingstardemo.star.SevenStars;
import dev.aek.shootingstardemo.star.ShootingStar;
import dev.aek.shootingstardemo.star.StarSkill;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The server jobs, through the mod's start and the receivers and hooks it registers. */
class ServerJobsTest {
    /**
     * Per-instance field, so every test method starts from its own world and caster.
     */
    private final ServerTestSupport w = new ServerTestSupport();

    /**
     * s6 calls w.stop() itself before this runs, so stopping twice must do no harm.
     */
    @AfterEach
    void stop() {
        w.stop();
    }

    /**
     * For example, id("gungnir_hull") names the hull block under ShootingStarDemo.MOD_ID.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(ShootingStarDemo.MOD_ID, path);
    }

    /**
     * BlockPos.containing floors each coordinate, so a fractional target like fx.tx() + 195 reads
     * the block whose cell holds that point.
     */
    private BlockState block(double x, int y, double z) {
        return w.level.getBlockState(BlockPos.containing(x, y, z));
    }

    /**
     * Checks registration only: the start log line, the 48 mod sound events, the tab's exact item
     * order, the remote in the combat tab, the three ticket types and the payloads in both
     * directions.
     */
    @Test
    void s1ModStartRegistersEverything() {
        assertTrue(ServerTestSupport.startLog.contains("armed with 3 skills"));
        assertEquals(48, BuiltInRegistries.SOUND_EVENT.keySet().stream().filter(i -> i.getNamespace().equals(ShootingStarDemo.MOD_ID)).count());
        assertInstanceOf(TungstenBlock.class, BuiltInRegistries.BLOCK.getValue(id("gungnir_hull")));
        assertEquals(3, SkillSet.skillCount());
        List<Item> tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id("shooting_star_demo")).getDisplayItems().stream().map(ItemStack::getItem).toList();
        assertEquals(List.of(ModItems.STELLAR_REMOTE, ModItems.STAR_CORE, ModItems.GUNGNIR_HULL, ModItems.GUNGNIR_SEAM, ModItems.STAR_TRACE), tab);
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CreativeModeTabs.COMBAT).getDisplayItems().stream().anyMatch(s -> s.is(ModItems.STELLAR_REMOTE)));
        assertTrue(List.of(id("shooting_star"), id("gungnir"), id("seven_stars")).stream().allMatch(BuiltInRegistries.TICKET_TYPE::containsKey));
        assertTrue(PayloadTypeRegistry.serverboundPlay().has(CastSkillPayload.TYPE.id()));
        assertTrue(PayloadTypeRegistry.clientboundPlay().has(SpellFxPayload.TYPE.id()) && PayloadTypeRegistry.clientboundPlay().has(CooldownPayload.TYPE.id()));
    }

    /**
     * The caster is creative, so the cooldown is 20 ticks. Near at 300 blocks gets the effect
     * payload and Far at 700 does not. Both are drained before the cast so their counts hold only
     * what the cast sent.
     */
    @Test
    void s2ShootingStarBoresAHoleAndErases() {
        ServerPlayer near = w.join("Near"), far = w.join("Far");
        near.setPos(300.5, -60, 0.5);
        far.setPos(0.5, -60, 700.5);
        Zombie inside = w.spawn(EntityType.ZOMBIE, 100.5, -60, 0.5), outside = w.spawn(EntityType.ZOMBIE, 250.5, -60, 0.5);
        ItemEntity loose = w.spawn(EntityType.ITEM, -50.5, -60, 0.5);
        drain(near);
        drain(far);
        cast(w.player, 0);
        List<Object> sent = drain(w.player);
        SpellFxPayload fx = only(sent, SpellFxPayload.class).getFirst();
        assertEquals(w.player.getId(), fx.casterId());
        assertArrayEquals(new int[] {20, 0, 0}, only(sent, CooldownPayload.class).getFirst().remaining());
        assertEquals(1, only(drain(near), SpellFxPayload.class).size());
        assertTrue(only(drain(far), SpellFxPayload.class).isEmpty());

        // One tick past the duration, so the strike has finished and released its chunk tickets.
        w.tick(ShootingStar.DURATION + 1);
        // the creative caster was lifted clear of the zone, with a title saying why
        assertTrue(Math.hypot(w.player.getX() - fx.tx(), w.player.getZ() - fx.tz()) > 203);
        assertEquals("EVAC // CLEAR OF THE STRIKE ZONE", only(drain(w.player), ClientboundSetSubtitleTextPacket.class).getFirst().text().getString());
        // The bore's edge lies between 195 and 205 blocks from the target: air at +195 down to
        // -64, grass still at +205.
        for (int y : new int[] {-64, -61, 0}) assertTrue(block(fx.tx(), y, fx.tz()).isAir());
        assertTrue(block(fx.tx() + 195, -64, fx.tz()).isAir());
        assertTrue(block(fx.tx() + 205, -61, fx.tz()).is(Blocks.GRASS_BLOCK));
        // Column (0, 3) is cleared to the world's bottom, so its heightmap equals getMinY().
        assertEquals(w.level.getMinY(), w.level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 3));
        // The zombie at 100 blocks is gone while the one at 250 lives, and the loose item is
        // removed too.
        assertTrue(inside.isRemoved() && !inside.isAlive());
        assertTrue(outside.isAlive());
        assertTrue(loose.isRemoved());
        assertTrue(w.level.getChunkSource().tickets.isEmpty());
    }

    /**
     * A survival bystander 900 blocks out must be hurt and pushed, with syncVelocity set, but left
     * alive.
     */
    @Test
    void s3GungnirCratersRaisesTheSpireAndBlasts() {
        ServerPlayer bystander = w.join("Bystander");
        bystander.setGameMode(GameType.SURVIVAL);
        bystander.setPos(900.5, -60, 3.5);
        Zombie inside = w.spawn(EntityType.ZOMBIE, 200.5, -60, 3.5);
        cast(w.player, 1);
        List<Object> sent = drain(w.player);
        SpellFxPayload fx = only(sent, SpellFxPayload.class).getFirst();
        assertEquals(1, fx.spell());
        assertArrayEquals(new int[] {0, 20, 0}, only(sent, CooldownPayload.class).getFirst().remaining());

        w.tick(Gungnir.DURATION + 1);
        // The hull block stands at the target at y 0, while a ring 40 blocks out is cratered.
        assertTrue(block(fx.tx(), 0, fx.tz()).is(ModBlocks.GUNGNIR_HULL));
        assertTrue(block(fx.tx() + 40, -61, fx.tz()).isAir());
        // the crater floor is scorched, not left as dirt
        BlockState floor = block(fx.tx() + 40, -62, fx.tz());
        assertFalse(floor.isAir() || floor.is(Blocks.DIRT));
        assertFalse(inside.isAlive());
        assertTrue(bystander.getHealth() < 20 && bystander.isAlive());
        assertTrue(bystander.syncVelocity);
    }

    /**
     * Dipper.turn gives the heading from the caster to the target, and Dipper.node(i, turn) gives
     * star i's offset from the target. That lets the zombie stand exactly where Dubhe (node 0)
     * lands.
     */
    @Test
    void s4SevenStarsLandsCratersCoresAndTraces() {
        cast(w.player, 2);
        List<Object> sent = drain(w.player);
        SpellFxPayload fx = only(sent, SpellFxPayload.class).getFirst();
        assertEquals(2, fx.spell());
        assertArrayEquals(new int[] {0, 0, 20}, only(sent, CooldownPayload.class).getFirst().remaining());
        double turn = Dipper.turn(w.player.getX(), w.player.getZ(), fx.tx(), fx.tz());
        double[] dubhe = Dipper.node(0, turn), merak = Dipper.node(1, turn);
        Zombie struck = w.spawn(EntityType.ZOMBIE, fx.tx() + dubhe[0], -60, fx.tz() + dubhe[1]);

        // right after Dubhe lands: what stood there is struck, and a star core rises from the crater
        w.tick(SevenStars.landTick(0) + 1);
        assertFalse(struck.isAlive());
        assertTrue(block(fx.tx() + dubhe[0], -40, fx.tz() + dubhe[1]).is(ModBlocks.STAR_CORE));
        // Together with the previous tick this reaches SevenStars.DURATION + 1 ticks after the
        // cast.
        w.tick(SevenStars.DURATION - SevenStars.landTick(0));
        // the Dubhe crater is carved; the trench to Merak is lined with star trace
        assertTrue(block(fx.tx() + dubhe[0] + 100, -61, fx.tz() + dubhe[1]).isAir());
        // Halving the summed offsets gives the midpoint between Dubhe and Merak, which must be
        // star trace at the bottom layer.
        assertTrue(block(fx.tx() + (dubhe[0] + merak[0]) / 2, -64, fx.tz() + (dubhe[1] + merak[1]) / 2).is(ModBlocks.STAR_TRACE));
    }

    /**
     * Only two refusals send an overlay. A cast within the 20-tick creative cooldown reads
     * "recharging — 1s". A cast after it, while the strike still runs, reads "already on its way"
     * and sends no new cooldown.
     */
    @Test
    void s5RefusalsSayWhyOrNothing() {
        ServerPlayer p = w.player;
        cast(p, 0);
        drain(p);
        cast(p, 0);
        assertEquals(List.of("SS-01 · Railgun is recharging — 1s"), overlays(drain(p)));
        w.tick(20);
        cast(p, 0);
        List<Object> onItsWay = drain(p);
        assertEquals(List.of("SS-01 · Railgun is already on its way"), overlays(onItsWay));
        assertTrue(only(onItsWay, CooldownPayload.class).isEmpty());

        // These refusals send nothing and start nothing: indexes 3 and -1 are out of range, then
        // come an empty slot 0, spectator mode and a dead player. The last assertion checks that
        // Gungnir never began.
        cast(p, 3);
        cast(p, -1);
        p.getInventory().setItem(0, ItemStack.EMPTY);
        cast(p, 1);
        p.getInventory().setItem(0, new ItemStack(ModItems.STELLAR_REMOTE));
        p.setGameMode(GameType.SPECTATOR);
        cast(p, 1);
        p.setGameMode(GameType.SURVIVAL);
        p.setHealth(0);
        cast(p, 1);
        assertTrue(drain(p).isEmpty());
        assertFalse(SpellEngine.running(StarSkill.GUNGNIR, p.getUUID()));
    }

    /**
     * The mode picks the cooldown length: 1200 ticks in survival, 20 in creative. Switching to
     * creative does not shorten skill 0's running 1200.
     */
    @Test
    void s6CooldownsFollowTheModeSyncOnJoinAndClearOnStop() {
        ServerPlayer p = w.player;
        p.setGameMode(GameType.SURVIVAL);
        cast(p, 0);
        CooldownPayload survival = only(drain(p), CooldownPayload.class).getLast();
        assertArrayEquals(new int[] {1200, 0, 0}, survival.remaining());
        assertArrayEquals(new int[] {1200, 1200, 1200}, survival.total());
        p.setGameMode(GameType.CREATIVE);
        cast(p, 1);
        CooldownPayload creative = only(drain(p), CooldownPayload.class).getLast();
        assertArrayEquals(new int[] {1200, 20, 0}, creative.remaining());
        assertArrayEquals(new int[] {20, 20, 20}, creative.total());

        w.tick(5);
        // The join syncs the caster's cooldowns 5 ticks later: 1200 - 5 = 1195 and 20 - 5 = 15.
        ServerPlayer rejoined = w.join("Caster");
        assertArrayEquals(new int[] {1195, 15, 0}, only(drain(rejoined), CooldownPayload.class).getFirst().remaining());
        // Stopping the server clears cooldowns and running spells.
        w.stop();
        assertEquals(0, Casting.remaining(p, StarSkill.THE_SHOOTING_STAR));
        assertFalse(SpellEngine.running(StarSkill.THE_SHOOTING_STAR, p.getUUID()));
    }

    /**
     * After the strike kills both, the zombie is healed before each tick. It stays dead but not
     * removed for 399 ticks, and on the 400th it is removed.
     */
    @Test
    void s7ErasureStrikesSurvivorsEachTickFor400Ticks() {
        Zombie survivor = w.spawn(EntityType.ZOMBIE, 5.5, -60, 5.5);
        ServerPlayer victim = w.join("Victim");
        victim.setGameMode(GameType.SURVIVAL);
        Erasure.strike(w.level, survivor, w.player);
        Erasure.strike(w.level, victim, w.player);
        assertFalse(survivor.isAlive() || victim.isAlive());
        victim.setHealth(20);
        for (int i = 1; i < 400; i++) {
            survivor.setHealth(20);
            w.tick(1);
            assertFalse(survivor.isAlive());
            assertFalse(survivor.isRemoved());
        }
        survivor.setHealth(20);
        w.tick(1);
        assertTrue(survivor.isRemoved());
        // players are struck but never watched
        assertTrue(victim.isAlive());
    }

    @Test
    void s8TeleportHoldsEndOnTheGroundOrOnTime() {
        ServerPlayer p = w.player;
        cast(p, 0);
        // Just past EVAC the creative caster is held in the air with gravity 0 and flight on.
        w.tick(ShootingStar.EVAC + 1);
        assertEquals(0, p.getAttributeValue(Attributes.GRAVITY));
        assertTrue(p.getAbilities().flying);
        // landing ends the hold only after the settle time
        p.setGameMode(GameType.SURVIVAL);
        p.setPos(p.getX(), -60, p.getZ());
        w.tick(1);
        assertEquals(0, p.getAttributeValue(Attributes.GRAVITY));
        // Gravity returns to 0.08 only after the settle time, not on the tick of landing.
        w.tick(20);
        assertEquals(0.08, p.getAttributeValue(Attributes.GRAVITY), 1e-9);

        ServerPlayer q = w.join("Lifted");
        q.setGameMode(GameType.SURVIVAL);
        Vec3 perch = GreaterTeleportation.lift(q, new Vec3(0.5, -60, 10.5), 50, 20, 40);
        // From (0.5, -60, 10.5), this call puts q 48 blocks higher and 20 lower in z.
        assertEquals(new Vec3(0.5, -12, -9.5), perch);
        assertTrue(q.hasEffect(MobEffects.SLOW_FALLING));
        // Gravity comes back on the 40th tick while q is still airborne under slow falling, so
        // this hold ends on time rather than on landing.
        w.tick(39);
        assertEquals(0, q.getAttributeValue(Attributes.GRAVITY));
        w.tick(1);
        assertEquals(0.08, q.getAttributeValue(Attributes.GRAVITY), 1e-9);
        assertTrue(!q.onGround() && q.hasEffect(MobEffects.SLOW_FALLING));
    }

    @Test
    void s9RemoteTooltipAndUse() {
        // The static hooks are swapped for fakes and restored in finally, so later tests see the
        // real ones.
        var keys = MagicItem.skillKeyName;
        var menu = MagicItem.menuKeyName;
        var hook = MagicItem.clientUseHook;
        List<Player> used = new ArrayList<>();
        MagicItem.skillKeyName = skill -> skill == StarSkill.GUNGNIR ? "G" : "";
        MagicItem.menuKeyName = () -> "H";
        MagicItem.clientUseHook = (player, item) -> used.add(player);
        try {
            List<String> lines = new ItemStack(ModItems.STELLAR_REMOTE).getTooltipLines(Item.TooltipContext.EMPTY, w.player, TooltipFlag.NORMAL)
                    .stream().map(Component::getString).toList();
            // Only Gungnir has a key name, so only its line gets "[G]". The other lines are padded
            // with spaces to stay aligned with it.
            assertEquals(List.of("Stellar Remote", "A remote for the guns beyond the sky.", "",
                    "      The Shooting Star: SS-01 · Railgun", "[G] The Shooting Star: SS-03 · Gungnir",
                    "      The Shooting Star: SS-04 · Seven Stars", "", "Press H to open the skill menu"), lines);
            // Use succeeds on the server level without calling the client hook. On the anonymous
            // Level(true) the hook runs once, with the player.
            assertEquals(InteractionResult.SUCCESS, ModItems.STELLAR_REMOTE.use(w.level, w.player, InteractionHand.MAIN_HAND));
            assertTrue(used.isEmpty());
            assertEquals(InteractionResult.SUCCESS, ModItems.STELLAR_REMOTE.use(new Level(true) {}, w.player, InteractionHand.MAIN_HAND));
            assertEquals(List.of(w.player), used);
        } finally {
            MagicItem.skillKeyName = keys;
            MagicItem.menuKeyName = menu;
            MagicItem.clientUseHook = hook;
        }
    }

    @Test
    void s10HullDropsOnlyForTheNetheriteToolTag() {
        BlockState hull = ModBlocks.GUNGNIR_HULL.defaultBlockState();
        // The caster's item in slot 0 cannot harvest the hull. Neither a diamond pickaxe nor a
        // netherite sword counts, but a netherite pickaxe put in slot 0 does.
        assertFalse(w.player.hasCorrectToolForDrops(hull));
        assertFalse(ModBlocks.GUNGNIR_HULL.isCorrectToolForDrops(hull, new ItemStack(Items.DIAMOND_PICKAXE)));
        assertFalse(ModBlocks.GUNGNIR_HULL.isCorrectToolForDrops(hull, new ItemStack(Items.NETHERITE_SWORD)));
        w.player.getInventory().setItem(0, new ItemStack(Items.NETHERITE_PICKAXE));
        assertTrue(w.player.hasCorrectToolForDrops(hull));
    }
}
