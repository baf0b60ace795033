package dev.aek.shootingstardemo.launch;

import net.fabricmc.loader.impl.Launcher;
import org.junit.platform.launcher.LauncherInterceptor;

/**
 * Boots the stand-in loader and runs JUnit's discovery and execution with the game class loader as the context class loader,
 * so test classes (selected by name) load through it, with the mod's mixins applied.
 */
public class GameLauncherInterceptor implements LauncherInterceptor {
    private final ClassLoader game;

    public GameLauncherInterceptor() {
        try {
            game = Launcher.boot();
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in loader did not start", e);
        }
    }

    @Override
    public <T> T intercept(Invocation<T> invocation) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(game);
        try {
            return invocation.proceed();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    @Override
    public void close() {
    }
}
