// Stand-in for Minecraft's ResourceManager: only what the mod calls. The resources are the class path's
// assets/<namespace>/..., in directories and in jars alike.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/**
 * Unlike Minecraft's resource manager, which reads resource packs, this one walks every assets
 * directory and jar on the loader's class path, and each id's URL comes from loader.getResource,
 * so the first class-path entry wins where several hold one file.
 */
public class ResourceManager {
    private final ClassLoader loader;

    public ResourceManager(ClassLoader loader) {
        this.loader = loader;
    }

    /**
     * The files under assets/&lt;namespace&gt;/&lt;path&gt;/ (at any depth) whose id passes the filter, by id; an id's path
     * starts with {@code path}.
     */
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        try {
            for (URL root : Collections.list(loader.getResources("assets"))) {
                if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        String name = entry.getName();
                        if (!entry.isDirectory() && name.startsWith("assets/")) add(found, name.substring("assets/".length()), path, filter);
                    }
                } else {
                    Path dir = Path.of(root.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(Files::isRegularFile)
                                .forEach(file -> add(found, dir.relativize(file).toString().replace('\\', '/'), path, filter));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    /** {@code name} is &lt;namespace&gt;/&lt;path&gt; under assets/. */
    private void add(Map<Identifier, Resource> found, String name, String path, Predicate<Identifier> filter) {
        int slash = name.indexOf('/');
        if (slash < 0 || !name.startsWith(path + "/", slash + 1)) return;
        Identifier id = Identifier.fromNamespaceAndPath(name.substring(0, slash), name.substring(slash + 1));
        URL url = loader.getResource("assets/" + name);
        if (url != null && filter.test(id)) found.put(id, new Resource(url));
    }
}
