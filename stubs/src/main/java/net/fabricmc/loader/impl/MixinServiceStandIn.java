// Stand-in for Fabric Loader's Mixin service: classes and bytes come from the class path.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

public final class MixinServiceStandIn extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    private static final ClassLoader APP = MixinServiceStandIn.class.getClassLoader();
    private IConsumer<MixinEnvironment.Phase> phaseConsumer;

    IMixinTransformer createTransformer() {
        return getInternal(IMixinTransformerFactory.class).createTransformer();
    }

    void gotoPhase(MixinEnvironment.Phase phase) {
        phaseConsumer.accept(phase);
    }

    @SuppressWarnings("deprecation")
    @Override public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> consumer) {
        super.wire(phase, consumer);
        phaseConsumer = consumer;
    }

    /** Mixin's default logger prints nothing; this one prints WARN and above. */
    @Override protected ILogger createLogger(String name) {
        return new LoggerAdapterConsole(name) {
            @Override public void log(Level level, String message, Object... params) {
                if (level.compareTo(Level.WARN) <= 0) super.log(level, message, params);
            }

            @Override public void log(Level level, String message, Throwable t) {
                if (level.compareTo(Level.WARN) <= 0) super.log(level, message, t);
            }

            @Override public void catching(Level level, Throwable t) {
                if (level.compareTo(Level.WARN) <= 0) super.catching(level, t);
            }
        };
    }

    @Override public String getName() { return "StandIn"; }
    @Override public boolean isValid() { return true; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(String name) { return APP.getResourceAsStream(name); }

    @SuppressWarnings("deprecation")
    @Override public URL[] getClassPath() { return new URL[0]; }

    @Override public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, GameClassLoader.INSTANCE);
    }

    @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, GameClassLoader.INSTANCE);
    }

    @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, APP);
    }

    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * runTransformers is ignored, so the node is always read from the class file as it sits on the
     * class path with no transformer run, while Mixin's interface asks for transformed bytes when
     * the flag is true.
     */
    @Override public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        byte[] bytes = GameClassLoader.bytes(name.replace('/', '.'));
        if (bytes == null) throw new ClassNotFoundException(name);
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }
}
