// Stand-in for Fabric Loader's start: reads fabric.mod.json, applies its mixins, makes and calls its entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private static JsonObject mod;
    private static boolean initialized;
    private static boolean clientInitialized;

    /** Boots Mixin once and returns the game class loader, with every mixin config of fabric.mod.json added. */
    public static synchronized ClassLoader boot() throws Exception {
        if (GameClassLoader.INSTANCE != null) return GameClassLoader.INSTANCE;
        try (Reader in = new InputStreamReader(Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = new JsonParser().parse(in).getAsJsonObject();
        }
        // A mixin whose target class or method is missing fails the start instead of logging a warning.
        System.setProperty("mixin.debug.strict.targets", "true");
        System.setProperty("mixin.debug.countInjections", "true");
        MixinBootstrap.init();
        MixinServiceStandIn service = (MixinServiceStandIn) MixinService.getService();
        GameClassLoader.INSTANCE = new GameClassLoader(service.createTransformer());
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (JsonElement config : array(mod, "mixins")) Mixins.addConfiguration(config.getAsString());
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        return GameClassLoader.INSTANCE;
    }

    /** Makes the main entrypoints and calls onInitialize, once. */
    public static synchronized void initialize() {
        if (initialized) return;
        initialized = true;
        for (JsonElement name : array(mod.getAsJsonObject("entrypoints"), "main")) call(name.getAsString(), "onInitialize");
    }

    /** Then makes the client entrypoints and calls onInitializeClient, once; every mixin has applied after it. */
    public static synchronized void initializeClient() {
        initialize();
        if (clientInitialized) return;
        clientInitialized = true;
        for (JsonElement name : array(mod.getAsJsonObject("entrypoints"), "client")) call(name.getAsString(), "onInitializeClient");
        // Loads every mixin target not loaded yet, so that each mixin applies (or fails) at the start.
        MixinEnvironment.getCurrentEnvironment().audit();
    }

    private static void call(String className, String method) {
        try {
            Class<?> c = Class.forName(className, true, GameClassLoader.INSTANCE);
            c.getMethod(method).invoke(c.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Entrypoint " + className + " failed", e instanceof InvocationTargetException i ? i.getCause() : e);
        }
    }

    private static JsonArray array(JsonObject object, String key) {
        return object != null && object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    /** ./play: boots, then runs the game's main class through the game class loader. */
    public static void main(String[] args) throws Throwable {
        ClassLoader loader = boot();
        Thread.currentThread().setContextClassLoader(loader);
        Class.forName("net.minecraft.client.main.Main", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
