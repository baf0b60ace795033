package dev.aek.shootingstardemo;

import static dev.aek.shootingstardemo.ServerTestSupport.cast;
import static dev.aek.shootingstardemo.ServerTestSupport.drain;
import static dev.aek.shootingstardemo.ServerTestSupport.only;
import static dev.aek.shootingstardemo.ServerTestSupport.overlays;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.aek.shootingstardemo.magic.Casting;
import dev.aek.shootingstardemo.magic.Skill;
import dev.aek.shootingstardemo.magic.SkillSet;
import dev.aek.shootingstardemo.net.CastSkillPayload;
import dev.aek.shootingstardemo.net.CooldownPayload;
import dev.aek.shootingstardemo.net.SpellFxPayload;
import dev.aek.shootingstardemo.registry.ModItems;
import dev.aek.shootingstardemo.registry.ModSkills;
import dev.aek.shootingstardemo.spell.ActiveSpell;
import dev.aek.shootingstardemo.spell.SpellEngine;
import dev.aek.shootingstardemo.star.Carving;
import dev.aek.shootingstardemo.star.StarSkill;

import java.util.List;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules the server jobs rest on. */
class ServerRulesTest {
    /**
     * JUnit makes a new instance of the class for each test method, so every test gets its own
     * server, level and player. The mod itself is started only once per JVM.
     */
    private final ServerTestSupport w = new ServerTestSupport();

    @AfterEach
    void stop() {
        // Stopping fires SERVER_STOPPING, which clears the static spell and cast state, so a spell
        // or cooldown from one test cannot reach the next.
        w.stop();
    }

    @Test
    void skillSetIndexesInOrderAndRefusesASkillListedTwice() {
        StarSkill[] skills = StarSkill.values();
        // Index i and the i-th enum constant must map to each other in both directions, and every
        // constant must belong to the remote's set.
        for (int i = 0; i < skills.length; i++) {
            assertSame(skills[i], SkillSet.byIndex(i));
            assertEquals(i, SkillSet.indexOf(skills[i]));
            assertSame(ModSkills.STELLAR_REMOTE, SkillSet.of(skills[i]));
        }
        // GUNGNIR already belongs to the remote's set, so registering any set that lists it again
        // must throw.
        IllegalStateException twice = assertThrows(IllegalStateException.class, () -> SkillSet.register(
                Identifier.fromNamespaceAndPath(ShootingStarDemo.MOD_ID, "again"), 0, new StarSkill[] {StarSkill.GUNGNIR}, (p, s) -> true));
        assertEquals("Skill gungnir already belongs to a set", twice.getMessage());
        // The refused registration must leave the skill count unchanged, so nothing from it stays
        // half-registered.
        assertEquals(skills.length, SkillSet.skillCount());
    }

    @Test
    void castingChecksComeInOrder() {
        ServerPlayer p = w.player;
        // A successful first cast puts skill 0 on cooldown. Draining discards its packets so that
        // only the replies to the later attempts are checked.
        cast(p, 0);
        drain(p);
        // each refusal below would also fail a later check: the earlier one decides
        Casting.cast(p, new Skill() {
            public String id() { return "stray"; }
            public String tier() { return ""; }
            public String title() { return "Stray"; }
            public int color() { return 0; }
            public int cooldown() { return 0; }
            public int duration() { return 0; }
            public int defaultKey() { return 0; }
        });
        // Each of these attempts should fail at an earlier check: first a skill that belongs to no
        // set, then spectator mode, then an empty remote slot. All of them send nothing.
        p.setGameMode(GameType.SPECTATOR);
        cast(p, 0);
        p.setGameMode(GameType.CREATIVE);
        p.getInventory().setItem(0, ItemStack.EMPTY);
        cast(p, 0);
        assertTrue(drain(p).isEmpty());
        // recharging is said before "already on its way"
        p.getInventory().setItem(40, new ItemStack(ModItems.STELLAR_REMOTE));
        cast(p, 0);
        assertEquals(List.of("SS-01 · Railgun is recharging — 1s"), overlays(drain(p)));
    }

    @Test
    void payloadCodecsRoundTripWithinTheirCaps() {
        ServerPlayer p = w.player;
        // Both arrays hold 5000 entries. The codec keeps the first 4096 in order, so index 4095
        // decodes to 4095 in remaining and -4095 in total.
        ServerPlayNetworking.send(p, new CooldownPayload(IntStream.range(0, 5000).toArray(), IntStream.range(0, 5000).map(i -> -i).toArray()));
        // The 3000 targets are cut to the first MAX_TARGETS. Every other field, including the
        // negative long and the float, must come back exactly.
        ServerPlayNetworking.send(p, new SpellFxPayload(2, 7, 1.5, -60, 2.5, 10.25, -61, 20.75, 45.5f, -123456789L,
                IntStream.range(0, 3000).toArray(), SpellFxPayload.FLAG_EMPOWERED | SpellFxPayload.FLAG_WITHER));
        List<Object> sent = drain(p);
        CooldownPayload cd = only(sent, CooldownPayload.class).getFirst();
        assertEquals(4096, cd.remaining().length);
        assertEquals(4095, cd.remaining()[4095]);
        assertEquals(-4095, cd.total()[4095]);
        SpellFxPayload fx = only(sent, SpellFxPayload.class).getFirst();
        assertArrayEquals(IntStream.range(0, SpellFxPayload.MAX_TARGETS).toArray(), fx.targets());
        // The two flags OR'd together decode as 5.
        assertEquals(new SpellFxPayload(2, 7, 1.5, -60, 2.5, 10.25, -61, 20.75, 45.5f, -123456789L, fx.targets(), 5), fx);
        var serverbound = PayloadTypeRegistry.serverboundPlay();
        // The serverbound codec does not range-check the skill index: 300 round-trips even though
        // no such skill exists.
        assertEquals(new CastSkillPayload(300), serverbound.decode(CastSkillPayload.TYPE.id(), serverbound.encode(new CastSkillPayload(300))));
    }

    @Test
    void aimGroundFallsBackFromCreatureToBlockToSkyToRayEnd() {
        ServerPlayer p = w.player;
        double cos30 = Math.cos(Math.toRadians(30));
        // 30° down: a hair in front of the grass the look hits, 1.62 / tan 30° ahead of the feet
        Vec3 block = SpellEngine.aimGround(p, 420, 260);
        assertEquals(-60, block.y);
        assertEquals(0.5 + 1.62 / Math.tan(Math.toRadians(30)) - 0.05 * cos30, block.z, 1e-3);
        // a creature under the crosshair wins over the block
        w.spawn(EntityType.ZOMBIE, 0.5, -60, 2);
        assertEquals(new Vec3(0.5, -60, 2), SpellEngine.aimGround(p, 420, 260));
        // nothing within reach while looking down: the end of the ray, dropped to the ground
        Vec3 end = SpellEngine.aimGround(p, 1, 260);
        assertEquals(-60, end.y);
        assertEquals(0.5 + cos30, end.z, 1e-6);
        // above the horizon: the fallback distance ahead; straight up: toward +Z whatever the yaw
        p.setXRot(-30);
        // When looking above the horizon, the fallback distance of 260 is used flat along the
        // facing: z = 0.5 + 260.
        assertEquals(new Vec3(0.5, -60, 260.5), SpellEngine.aimGround(p, 420, 260));
        p.setXRot(-90);
        p.setYRot(90);
        assertEquals(new Vec3(0.5, -60, 260.5), SpellEngine.aimGround(p, 420, 260));
    }

    @Test
    void carvingRemovesTheDiscButTheSparedBlockAndHeightmapsFollow() {
        BlockPos spared = new BlockPos(20, -61, 0);
        // The disc is centred on (0.5, -60, 0.5) with radius 24, and the block at (20, -61, 0) is
        // passed in as the spared block.
        new Carving(w.level, new Vec3(0.5, -60, 0.5), 24, spared).finish();
        for (int y = -64; y <= -61; y++) assertTrue(w.level.getBlockState(new BlockPos(0, y, 0)).isAir());
        // x = -23 is inside the radius and is cleared, while x = -25 is outside it and stays
        // grass.
        assertTrue(w.level.getBlockState(new BlockPos(-23, -62, 0)).isAir());
        assertTrue(w.level.getBlockState(new BlockPos(-25, -61, 0)).is(Blocks.GRASS_BLOCK));
        assertTrue(w.level.getBlockState(spared).is(Blocks.GRASS_BLOCK));
        // (22, -61, -2) lies about 21.6 from the centre, inside the radius, yet it stays. (17,
        // -61, 0) is cleared. So the area kept near the spared block is wider than that one block.
        assertTrue(w.level.getBlockState(new BlockPos(22, -61, -2)).is(Blocks.GRASS_BLOCK));
        assertTrue(w.level.getBlockState(new BlockPos(17, -61, 0)).isAir());
        assertEquals(w.level.getMinY(), w.level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0));
        // The spared column's height is -60, the top face of the kept grass. The chunk is also
        // resent to the player as a full chunk packet.
        assertEquals(-60, w.level.getHeight(Heightmap.Types.MOTION_BLOCKING, spared.getX(), spared.getZ()));
        assertFalse(only(drain(w.player), ClientboundLevelChunkWithLightPacket.class).isEmpty());
    }

    /** A spell that counts its steps and ends, and throws at one tick. */
    private static final class Probe extends ActiveSpell {
        /**
         * The spell counts as finished once age passes last. onTick throws when the tick equals
         * failAt, and the tests pass -1 where no failure is wanted.
         */
        private final int last, failAt;
        int steps, ends;

        Probe(ServerPlayer caster, int last, int failAt) {
            super(StarSkill.THE_SHOOTING_STAR, caster, caster.position(), caster.position(), 0, false);
            this.last = last;
            this.failAt = failAt;
        }

        @Override
        protected void onTick(int tick) {
            steps++;
            if (tick == failAt) throw new IllegalStateException("probe failure");
        }

        @Override
        protected boolean finished() {
            return age > last;
        }

        @Override
        protected void onEnd() {
            ends++;
        }
    }

    @Test
    void spellEngineEndsFailedAndClearedSpellsOnce() {
        // Over 4 ticks, ending (last 2) steps 3 times and then ends once. failing throws on its
        // second step and is ended exactly once. running steps every tick.
        Probe ending = new Probe(w.player, 2, -1), failing = new Probe(w.player, 100, 1), running = new Probe(w.player, 100, -1);
        SpellEngine.start(ending);
        SpellEngine.start(failing);
        SpellEngine.start(running);
        w.tick(4);
        assertEquals(3, ending.steps);
        assertEquals(1, ending.ends);
        assertEquals(2, failing.steps);
        assertEquals(1, failing.ends);
        assertEquals(4, running.steps);
        // clear() ends the running spell once without stepping it again, and afterwards no
        // instance of the skill is reported as running.
        SpellEngine.clear();
        w.tick(1);
        assertEquals(4, running.steps);
        assertEquals(1, running.ends);
        assertFalse(SpellEngine.runningAnywhere(StarSkill.THE_SHOOTING_STAR));
    }
}
