// Stand-in for Fabric Loader's class loader: child-first, game and mod classes pass through Mixin.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "org.objectweb.asm.", "org.spongepowered.",
            "org.slf4j.", "org.lwjgl.", "org.joml.", "org.junit.", "net.fabricmc.loader."};
    static GameClassLoader INSTANCE;
    private final IMixinTransformer transformer;

    GameClassLoader(IMixinTransformer transformer) {
        super("game", GameClassLoader.class.getClassLoader());
        this.transformer = transformer;
    }

    /** The class file of a class on the class path, or null. */
    static byte[] bytes(String name) throws IOException {
        try (InputStream in = GameClassLoader.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static boolean parentFirst(String name) {
        if (name.startsWith("org.spongepowered.asm.synthetic.")) return false;
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] b;
                try {
                    b = bytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                b = b != null ? transformer.transformClassBytes(name, name, b)
                        : transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                if (b == null) throw new ClassNotFoundException(name);
                c = defineClass(name, b, 0, b.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
