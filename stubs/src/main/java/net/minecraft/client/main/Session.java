// Stand-in for Minecraft's game loop (the session): one thread drives the client and the integrated server. Each tick:
// typed input, the server tick, packets delivered, the client tick, one frame; then what happened is printed.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.PrintStream;
import java.lang.reflect.RecordComponent;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.Launcher;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.CloudRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

import dev.aek.shootingstardemo.client.magic.WhiteSpace;
import dev.aek.shootingstardemo.net.CastSkillPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public class Session {
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7);

    private final PrintStream out;
    public final Minecraft minecraft;
    public MinecraftServer server;
    private ServerPlayer serverPlayer;
    private final AvatarRenderer avatarRenderer = new AvatarRenderer();
    private final ItemModelResolver itemModels = new ItemModelResolver();
    private List<String> lastFrame = List.of();
    /** Each player's model arms after the last frame's setupAnim, and the triangles the last level render drew on the GPU. */
    private final Map<String, String> arms = new TreeMap<>();
    private int query, triangles;
    /** A second player in the world, made by the "other" command. */
    private ServerPlayer other;
    /** What the held items submitted in the last frame. */
    private SubmitNodeCollector heldItems = new SubmitNodeCollector();
    private final Map<Identifier, Object> lastPayloads = new TreeMap<>();
    private final Map<LivingEntity, Float> living = new LinkedHashMap<>();

    /** Opens the window, then makes and calls the mod's entrypoints (main, then client) and reads the options. */
    public Session(PrintStream out) {
        this.out = out;
        minecraft = new Minecraft();
        Launcher.initializeClient();
        minecraft.options.load();
    }

    /** The title screen, as the game opens, or with quick play straight into a flat world; then the first tick. */
    public void start(boolean quickPlay) {
        if (quickPlay) joinWorld();
        else minecraft.gui.setScreen(new TitleScreen());
        tick();
    }

    /** Quick play: a new integrated server with a flat overworld; the player joins at its centre, as the client's twin. */
    public void joinWorld() {
        server = new MinecraftServer();
        ServerLevel level = server.overworld();
        serverPlayer = new ServerPlayer(server, level, "Player");
        serverPlayer.setPos(0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5);
        server.getPlayerList().placeNewPlayer(serverPlayer);
        ClientLevel clientLevel = new ClientLevel(level);
        minecraft.joinWorld(clientLevel, new LocalPlayer(clientLevel, serverPlayer));
        out.println("[world] joined a flat world as " + serverPlayer.getName().getString() + " (" + serverPlayer.gameMode() + ") at " + pos(serverPlayer));
    }

    /** Leaves the world (DISCONNECT fires) and stops the integrated server. */
    public void disconnect() {
        if (server == null) return;
        minecraft.disconnect();
        server.getPlayerList().remove(serverPlayer);
        server.stopServer();
        server = null;
        serverPlayer = null;
        other = null;
        living.clear();
        out.println("[world] disconnected");
    }

    public boolean running() {
        return minecraft.isRunning();
    }

    /** One tick, in the game's order; the typed input for it has been applied before. */
    public void tick() {
        // Minecraft runs the integrated server on its own thread and may run several ticks, or
        // none, between frames; here each call runs the server tick, the client tick and exactly
        // one frame, in turn, on the calling thread.
        if (server != null) server.tickServer();
        deliver();
        minecraft.tick();
        frame();
        report();
    }

    /** The server's packets to the client (payloads decoded through the registered codecs; a chunk is resent when its blocks changed). Client payloads go at once. */
    private void deliver() {
        ClientPlayNetworking.SENT.forEach(payload -> out.println("[send] " + describe(payload)));
        ClientPlayNetworking.SENT.clear();
        if (serverPlayer == null) return;
        int chunks = 0;
        for (Packet packet : serverPlayer.connection.drain()) {
            if (packet instanceof ClientboundCustomPayloadPacket p) {
                CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().decode(p.id(), p.data());
                lastPayloads.put(p.id(), payload);
                out.println("[payload] " + describe(payload));
                ClientPlayNetworking.receive(payload);
            } else if (packet instanceof ClientboundSystemChatPacket p) {
                if (p.overlay()) minecraft.gui.setOverlayMessage(p.content());
                else minecraft.gui.addChatMessage(p.content());
            } else if (packet instanceof ClientboundSetTitleTextPacket p) {
                // Titles and subtitles are only printed; they are not handed to the HUD as
                // Minecraft's client does.
                out.println("[title] " + p.text().getString());
            } else if (packet instanceof ClientboundSetSubtitleTextPacket p) {
                out.println("[subtitle] " + p.text().getString());
            } else if (packet instanceof ClientboundLevelChunkWithLightPacket) {
                // Chunk packets are only counted, not loaded into the client level as in
                // Minecraft; here the client level is built from the server level itself.
                chunks++;
            }
        }
        if (chunks > 0) out.println("[blocks] changed in " + chunks + " chunks");
    }

    /** One frame: camera, hurt tilt, level and clouds, hand; the player models; the held items; the HUD and the screen. */
    private void frame() {
        LocalPlayer player = minecraft.player;
        if (player != null) {
            if (query == 0) query = GL15.glGenQueries();
            GL15.glBeginQuery(GL30.GL_PRIMITIVES_GENERATED, query);
            // Renders with a fixed partial tick of 1, the end of the tick; Minecraft passes the
            // fraction of the tick already elapsed, so it draws positions between ticks.
            minecraft.gameRenderer.renderLevel(player, false, 1.0F);
            GL15.glEndQuery(GL30.GL_PRIMITIVES_GENERATED);
            triangles = GL15.glGetQueryObjecti(query, GL15.GL_QUERY_RESULT);
            arms.clear();
            for (ServerPlayer twin : minecraft.level.serverLevel().players()) {
                AvatarRenderState state = avatarRenderer.createRenderState();
                avatarRenderer.extractRenderState((Avatar) minecraft.level.getEntity(twin.getId()), state, 1.0F);
                avatarRenderer.getModel().setupAnim(state);
                ModelPart right = avatarRenderer.getModel().rightArm, left = avatarRenderer.getModel().leftArm;
                arms.put(name(twin), String.format(Locale.ROOT, "right arm %.2f %.2f %.2f, left arm %.2f %.2f %.2f",
                        right.xRot, right.yRot, right.zRot, left.xRot, left.yRot, left.zRot));
            }
            SubmitNodeCollector collector = new SubmitNodeCollector();
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack stack = player.getItemInHand(hand);
                if (stack.isEmpty()) continue;
                ItemStackRenderState state = new ItemStackRenderState();
                itemModels.updateForTopItem(state, BuiltInRegistries.ITEM.getKey(stack.getItem()),
                        hand == InteractionHand.MAIN_HAND ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND);
                state.submit(new PoseStack(), collector, 0xF000F0, 0, 0);
            }
            heldItems = collector;
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        minecraft.gui.extractRenderState(graphics, DeltaTracker.ONE);
        lastFrame = graphics.texts();
    }

    /** Prints what the tick brought: messages, sounds, particle counts, health changes and deaths. */
    private void report() {
        minecraft.gui.messages.forEach(out::println);
        minecraft.gui.messages.clear();
        minecraft.getSoundManager().log().forEach(s -> out.println("[sound] " + s));
        minecraft.getSoundManager().log().clear();
        Map<String, Integer> particles = new TreeMap<>();
        if (minecraft.level != null) {
            minecraft.level.particles.forEach(p -> particles.merge(String.valueOf(p.getType()), 1, Integer::sum));
            minecraft.level.particles.clear();
        }
        if (server == null) return;
        ServerLevel level = server.overworld();
        level.sounds.forEach(s -> out.println("[sound] " + s.sound() + " at " + pos(s.x(), s.y(), s.z())));
        level.sounds.clear();
        level.particles.forEach(p -> particles.merge(String.valueOf(p.options().getType()), p.count(), Integer::sum));
        level.particles.clear();
        if (!particles.isEmpty()) out.println("[particles] " + particles);
        for (Map.Entry<LivingEntity, Float> e : living.entrySet()) {
            LivingEntity entity = e.getKey();
            if (!entity.isAlive() || entity.isRemoved()) out.println("[death] " + name(entity));
            else if (entity.getHealth() != e.getValue()) out.println("[health] " + name(entity) + " " + e.getValue() + " -> " + entity.getHealth());
        }
        living.clear();
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, EVERYWHERE, LivingEntity::isAlive)) {
            living.put(entity, entity.getHealth());
        }
    }

    /**
     * Runs one typed command (see the README); input commands take effect in the next tick, which then runs. False when
     * the command is not known or cannot run now.
     */
    public boolean command(String line) {
        String[] a = line.trim().split("\\s+");
        LocalPlayer player = minecraft.player;
        try {
            switch (a[0].toLowerCase(Locale.ROOT)) {
                case "" -> { return true; }
                case "screen" -> { screen(); return true; }
                case "status" -> { status(); return true; }
                case "tooltip" -> {
                    if (player == null) return false;
                    ItemStack stack = player.getMainHandItem();
                    out.println("[tooltip] " + stack);
                    stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, text -> out.println("  | " + text.getString()), TooltipFlag.NORMAL);
                    return true;
                }
                case "quit" -> { minecraft.stop(); return true; }
                case "disconnect" -> disconnect();
                case "tick" -> {
                    for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 1; i--) tick();
                }
                case "key" -> {
                    int code = keyCode(a[1]);
                    long window = minecraft.getWindow().handle();
                    minecraft.keyboardHandler.keyPress(window, GLFW.GLFW_PRESS, new KeyEvent(code, 0, 0));
                    minecraft.keyboardHandler.keyPress(window, GLFW.GLFW_RELEASE, new KeyEvent(code, 0, 0));
                }
                case "click" -> {
                    long window = minecraft.getWindow().handle();
                    if (a.length > 3) {
                        int scale = minecraft.getWindow().getGuiScale();
                        minecraft.mouseHandler.onMove(window, Double.parseDouble(a[2]) * scale, Double.parseDouble(a[3]) * scale);
                    }
                    MouseButtonInfo button = new MouseButtonInfo(Integer.parseInt(a[1]), 0);
                    minecraft.mouseHandler.onButton(window, button, GLFW.GLFW_PRESS);
                    minecraft.mouseHandler.onButton(window, button, GLFW.GLFW_RELEASE);
                }
                case "press" -> {
                    String text = line.trim().substring(a[0].length()).trim();
                    Screen screen = minecraft.gui.screen();
                    Button button = screen == null ? null : screen.children().stream()
                            .filter(b -> b.getMessage().getString().equalsIgnoreCase(text)).findFirst().orElse(null);
                    if (button == null) return false;
                    button.onPress();
                }
                case "use" -> { if (player == null) return false; use(player); }
                case "sneak" -> {
                    if (player == null) return false;
                    player.setShiftKeyDown(!player.isShiftKeyDown());
                    out.println("[input] sneaking " + player.isShiftKeyDown());
                }
                case "look" -> {
                    if (player == null) return false;
                    // A mouse move of 0.15 degrees a unit, then the turn a frame makes of it.
                    MouseHandler mouse = minecraft.mouseHandler;
                    mouse.onMove(minecraft.getWindow().handle(), mouse.xpos() + (Float.parseFloat(a[1]) - player.getYRot()) / 0.15,
                            mouse.ypos() + (Float.parseFloat(a[2]) - player.getXRot()) / 0.15);
                    mouse.turnPlayer(0.0);
                }
                case "aim" -> {
                    // The look that points at a White Space plate ("item:stellar_remote", "skill:<id>", "info:select").
                    float[] aim = WhiteSpace.aim(a[1]);
                    if (aim == null) return false;
                    out.println(String.format(Locale.ROOT, "[aim] look %.2f %.2f", aim[0], aim[1]));
                    return true;
                }
                case "pause" -> minecraft.gui.setScreen(new PauseScreen());
                case "give" -> {
                    Item item = item(a[1]);
                    if (serverPlayer == null || item == null) return false;
                    serverPlayer.getInventory().setItem(serverPlayer.getInventory().getSelectedSlot(), new ItemStack(item));
                    out.println("[give] " + BuiltInRegistries.ITEM.getKey(item) + " in hand");
                }
                case "spawn" -> {
                    if (server == null) return false;
                    Entity entity = EntityType.byString(a[1].replace("minecraft:", "")).map(t -> t.create(server.overworld())).orElse(null);
                    if (entity == null) return false;
                    entity.setPos(coord(a[2], serverPlayer.getX()), coord(a[3], serverPlayer.getY()), coord(a[4], serverPlayer.getZ()));
                    server.overworld().addFreshEntity(entity);
                    out.println("[spawn] " + name(entity) + " at " + pos(entity));
                }
                case "hurt" -> {
                    if (serverPlayer == null) return false;
                    serverPlayer.hurtServer(serverPlayer.level(), new DamageSource(Holder.direct(new DamageType("generic", 0.0F)), null, null),
                            Float.parseFloat(a[1]));
                }
                case "other" -> {
                    // A second player, at x y z with this one's look and holding the remote, casts skill n as its client would.
                    if (server == null) return false;
                    if (other == null) server.getPlayerList().placeNewPlayer(other = new ServerPlayer(server, server.overworld(), "Other"));
                    other.setPos(coord(a[2], serverPlayer.getX()), coord(a[3], serverPlayer.getY()), coord(a[4], serverPlayer.getZ()));
                    other.setYRot(serverPlayer.getYRot());
                    other.setXRot(serverPlayer.getXRot());
                    other.getInventory().setItem(other.getInventory().getSelectedSlot(), new ItemStack(item("stellar_remote")));
                    out.println("[other] " + name(other) + " at " + pos(other) + " casts skill " + a[1]);
                    ServerPlayNetworking.receive(other, new CastSkillPayload(Integer.parseInt(a[1])));
                }
                case "sound" -> {
                    // One of the game's own sounds, in the category given (hostile, ambient, weather...), at the player.
                    if (player == null) return false;
                    minecraft.level.playLocalSound(player.getX(), player.getY(), player.getZ(), SoundEvent.createVariableRangeEvent(
                            Identifier.withDefaultNamespace("ambient.cave")), SoundSource.valueOf(a[1].toUpperCase(Locale.ROOT)), 1.0F, 1.0F, false);
                }
                case "gamemode" -> {
                    if (serverPlayer == null) return false;
                    serverPlayer.setGameMode(GameType.valueOf(a[1].toUpperCase(Locale.ROOT)));
                    out.println("[gamemode] " + serverPlayer.gameMode());
                }
                default -> { return false; }
            }
        } catch (RuntimeException e) {
            out.println("[error] " + line + ": " + e);
            return false;
        }
        tick();
        return true;
    }

    /** A use (right click) as the game delivers it: on the entity under the crosshair first, else with the held item. */
    private void use(LocalPlayer player) {
        Vec3 eye = serverPlayer.getEyePosition(), reach = serverPlayer.getLookAngle().scale(3.0);
        EntityHitResult hit = net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(serverPlayer, eye, eye.add(reach),
                serverPlayer.getBoundingBox().expandTowards(reach).inflate(1.0), e -> !e.isSpectator(), 9.0);
        InteractionResult result = hit == null ? InteractionResult.PASS
                : UseEntityCallback.EVENT.invoker().interact(player, minecraft.level, InteractionHand.MAIN_HAND, hit.getEntity(), hit);
        // Only a PASS reaches the held item, and it skips the entity's own interaction; in
        // Minecraft, a PASS from the callback goes on to the entity's interact before the item is
        // used.
        if (result != InteractionResult.PASS) {
            out.println("[use] on " + name(hit.getEntity()) + ": " + result + ", the interaction and the item's use are cancelled");
            return;
        }
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (stack.isEmpty()) return;
        // Both sides' use run here directly, client first; in Minecraft, the client's use sends a
        // packet, and the server's use runs only when that packet arrives.
        stack.getItem().use(minecraft.level, player, InteractionHand.MAIN_HAND);
        serverPlayer.getMainHandItem().getItem().use(serverPlayer.level(), serverPlayer, InteractionHand.MAIN_HAND);
    }

    /** The game menu, as the game opens it when its window loses focus. */
    private static final class PauseScreen extends Screen {
        /**
         * No buttons, unlike Minecraft's game menu, which offers Back to Game, Options and Save
         * and Quit among others.
         */
        PauseScreen() {
            super(Component.literal("Game Menu"));
        }
    }

    private void screen() {
        Screen screen = minecraft.gui.screen();
        out.println("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\""));
        lastFrame.forEach(text -> out.println("  | " + text));
    }

    private void status() {
        LocalPlayer player = minecraft.player;
        if (player == null) {
            out.println("[status] no world");
            return;
        }
        out.println("[status] " + name(serverPlayer) + " " + serverPlayer.gameMode() + " at " + pos(serverPlayer) + " health " + serverPlayer.getHealth()
                + " holding " + serverPlayer.getMainHandItem() + (serverPlayer.isShiftKeyDown() ? " sneaking" : ""));
        for (Entity entity : server.overworld().getEntities(serverPlayer, serverPlayer.getBoundingBox().inflate(64.0), e -> true)) {
            out.println("  entity " + name(entity) + " at " + pos(entity) + (entity instanceof LivingEntity l ? " health " + l.getHealth() : ""));
        }
        lastPayloads.forEach((id, payload) -> out.println("  last " + describe(payload)));
        out.println("  held items submitted " + heldItems.submits + " geometries, vertices " + heldItems.vertices + ", last colours " + heldItems.colors);
        Camera camera = minecraft.gameRenderer.mainCamera();
        out.println("  camera at " + pos(camera.position().x, camera.position().y, camera.position().z) + String.format(Locale.ROOT,
                " yaw %.1f pitch %.1f fov %.1f", camera.yRot(), camera.xRot(), camera.fov()) + (camera.isDetached() ? " detached" : ""));
        arms.forEach((who, pose) -> out.println("  model of " + who + ": " + pose));
        CloudRenderer clouds = minecraft.gameRenderer.levelRenderer().getCloudRenderer();
        out.println(String.format(Locale.ROOT, "  view tilted %.2f degrees; level render drew %d triangles on the GPU; clouds built %d of %d cells",
                minecraft.gameRenderer.tilt, triangles, clouds.cellsBuilt, clouds.cellsVisited));
    }

    /** A payload record with its fields, arrays included. */
    private static String describe(Object payload) {
        StringJoiner fields = new StringJoiner(", ", payload.getClass().getSimpleName() + "[", "]");
        try {
            for (RecordComponent c : payload.getClass().getRecordComponents()) {
                String value = Arrays.deepToString(new Object[] {c.getAccessor().invoke(payload)});
                fields.add(c.getName() + "=" + value.substring(1, value.length() - 1));
            }
        } catch (ReflectiveOperationException e) {
            return String.valueOf(payload);
        }
        return fields.toString();
    }

    /** A key by its name as InputConstants names it ("h", "escape", "left.shift", "f3"), or by its number. */
    private static int keyCode(String name) {
        InputConstants.Key key = InputConstants.getKey("key.keyboard." + name.toLowerCase(Locale.ROOT));
        return key == InputConstants.UNKNOWN ? Integer.parseInt(name) : key.getValue();
    }

    /** The item by id; a bare name matches any namespace. */
    private static Item item(String name) {
        for (Identifier id : BuiltInRegistries.ITEM.keySet()) {
            if (id.toString().equals(name) || id.getPath().equals(name)) return BuiltInRegistries.ITEM.getValue(id);
        }
        return null;
    }

    /** A coordinate; "~" and "~n" are relative to the player. */
    private static double coord(String s, double origin) {
        return s.startsWith("~") ? origin + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0.0) : Double.parseDouble(s);
    }

    private static String name(Entity entity) {
        return entity.getType() + "#" + entity.getId();
    }

    private static String pos(Entity entity) {
        return pos(entity.getX(), entity.getY(), entity.getZ());
    }

    private static String pos(double x, double y, double z) {
        return String.format(Locale.ROOT, "(%.1f, %.1f, %.1f)", x, y, z);
    }
}
