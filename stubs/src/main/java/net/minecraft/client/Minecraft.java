// Stand-in for Minecraft's Minecraft: only what the mod calls, and what the session drives. Made once, on the thread
// that runs the session; it opens the hidden window and the main render target.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;

    public final Options options;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    private ClientPacketListener connection;
    private final Window window;
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager(Minecraft.class.getClassLoader());
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private boolean running = true;

    /** An 854 x 480 window at GUI scale 2; the options file is run/options.txt, beside the config folder. */
    public Minecraft() {
        window = new Window(854, 480, 2);
        gameRenderer = new GameRenderer(new RenderTarget(window.getWidth(), window.getHeight()));
        options = new Options(FabricLoader.getInstance().getConfigDir().resolveSibling("options.txt"));
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Paused while a pause screen is open over a world. */
    public boolean isPaused() {
        return level != null && gui.screen() != null && gui.screen().isPauseScreen();
    }

    /** Runs the task at the start of the next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Enters the world: the level and player the session made as mirrors of the integrated server's; closes the screen. */
    public void joinWorld(ClientLevel level, LocalPlayer player) {
        this.level = level;
        this.player = player;
        gameMode = new MultiPlayerGameMode(player);
        connection = new ClientPacketListener();
        gui.setScreen(null);
    }

    /** Leaves the world: fires DISCONNECT while level and player are still there, then shows the title screen. */
    public void disconnect() {
        if (connection != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        level = null;
        player = null;
        gameMode = null;
        connection = null;
        gui.setScreen(new TitleScreen());
    }

    /**
     * One client tick: the queued tasks, the player (which takes the server player's state), the death screen when the
     * player has died, the Gui and open screen, then END_CLIENT_TICK.
     */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (player != null) {
            player.tick();
            if (player.isDeadOrDying() && !(gui.screen() instanceof DeathScreen)) {
                gui.setScreen(new DeathScreen(player.serverPlayer().getLastDamageSource() == null ? null
                        : player.serverPlayer().getLastDamageSource().getLocalizedDeathMessage(player.serverPlayer())));
            }
        }
        gui.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Ends the session: isRunning turns false. */
    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
