// Stand-in for Fabric Loader's start: reads fabric.mod.json, applies its mixins, makes and calls its entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private static JsonObject mod;

    /** Boots Mixin once and returns the game class loader, with every mixin config of fabric.mod.json applied. */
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
        // Loads every mixin target now, so that each mixin applies (or fails) at the start.
        MixinEnvironment.getCurrentEnvironment().audit();
        return GameClassLoader.INSTANCE;
    }

    /** Makes the main entrypoints and calls onInitialize, then the client ones and onInitializeClient. */
    public static void initialize() throws Exception {
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement name : array(entrypoints, "main")) call(name.getAsString(), "onInitialize");
        for (JsonElement name : array(entrypoints, "client")) call(name.getAsString(), "onInitializeClient");
    }

    private static void call(String className, String method) throws Exception {
        Class<?> c = Class.forName(className, true, GameClassLoader.INSTANCE);
        Object entrypoint = c.getDeclaredConstructor().newInstance();
        c.getMethod(method).invoke(entrypoint);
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
