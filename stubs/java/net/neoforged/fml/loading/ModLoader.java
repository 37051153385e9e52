// Stand-in for NeoForge's mod loader: applies the mixin configs that neoforge.mods.toml names with the real
// sponge-mixin transformer, through a class loader that transforms game and mod classes as they load, and
// constructs each client @Mod class with the mod bus.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /**
     * Any line setting a key named config is taken, whatever table it sits in; NeoForge reads
     * mixin configs only from [[mixins]] entries.
     */
    private static final Pattern MIXIN_CONFIG = Pattern.compile("(?m)^\\s*config\\s*=\\s*\"([^\"]+)\"");
    /** Libraries and the JDK load as they are; everything else goes through the transformer. */
    private static final List<String> SHARED = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.", "com.google.", "org.slf4j.", "org.junit.", "org.opentest4j.", "org.apiguardian.",
            "net.jodah.", "net.neoforged.bus.", "net.neoforged.fml.loading.ModLoader", "net.neoforged.fml.loading.StandIn",
            "net.neoforged.fml.common.", "net.neoforged.api.", "org.joml.", "org.apache.", "org.w3c.", "org.xml.");
    private static IMixinTransformer transformer;

    private static final class Transforming extends ClassLoader {
        Transforming(ClassLoader parent) {
            super("transforming", parent);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (SHARED.stream().anyMatch(name::startsWith)) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded != null) return loaded;
                byte[] bytes;
                try (InputStream input = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (input == null) return super.loadClass(name, resolve);
                    bytes = input.readAllBytes();
                } catch (IOException exception) {
                    throw new ClassNotFoundException(name, exception);
                }
                bytes = transformer.transformClassBytes(name, name, bytes);
                return defineClass(name, bytes, 0, bytes.length);
            }
        }
    }

    /**
     * A new transforming class loader, so each game started in this process has its own classes and state; the
     * mixin environment is set up once and its transformer serves every loader.
     */
    public static synchronized ClassLoader classLoader() {
        ClassLoader parent = ModLoader.class.getClassLoader();
        if (transformer == null) {
            MixinBootstrap.init();
            for (String config : mixinConfigs(parent)) Mixins.addConfiguration(config);
            try {
                Method phase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                phase.setAccessible(true);
                phase.invoke(null, MixinEnvironment.Phase.INIT);
                phase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(exception);
            }
            transformer = StandInMixinService.transformer();
        }
        return new Transforming(parent);
    }

    private static List<String> mixinConfigs(ClassLoader classLoader) {
        List<String> configs = new ArrayList<>();
        for (URL toml : tomls(classLoader)) {
            try (InputStream input = toml.openStream()) {
                Matcher matcher = MIXIN_CONFIG.matcher(new String(input.readAllBytes(), StandardCharsets.UTF_8));
                while (matcher.find()) configs.add(matcher.group(1));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return configs;
    }

    private static List<URL> tomls(ClassLoader classLoader) {
        try {
            return Collections.list(classLoader.getResources(MODS_TOML));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Constructs every client-side @Mod class found beside a neoforge.mods.toml, handing it the mod bus. */
    public static void constructMods(IEventBus modBus, ClassLoader classLoader) throws Exception {
        for (URL toml : tomls(classLoader)) {
            for (String name : classNames(toml)) {
                Class<?> type = Class.forName(name, false, classLoader);
                // The annotation's value is never matched against the mod id in the toml, which
                // NeoForge uses to pair each class with its mod.
                Mod mod = type.getAnnotation(Mod.class);
                // Mods are always built as the client dist here; NeoForge builds a mod only when
                // its dist list holds the side actually running.
                if (mod != null && List.of(mod.dist()).contains(Dist.CLIENT)) {
                    // Only a public constructor taking just the bus is tried, so a mod whose
                    // constructor also takes its mod container or dist, as NeoForge allows, fails
                    // here with NoSuchMethodException.
                    type.getConstructor(IEventBus.class).newInstance(modBus);
                }
            }
        }
    }

    /** Classes in the same root as the toml whose bytes name the @Mod annotation. */
    private static List<String> classNames(URL toml) throws Exception {
        List<String> names = new ArrayList<>();
        String marker = "L" + Mod.class.getName().replace('.', '/') + ";";
        Path root = Path.of(toml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(marker)) {
                    names.add(root.relativize(file).toString().replace('\\', '/'));
                }
            }
        }
        return names.stream().map(name -> name.substring(0, name.length() - 6).replace('/', '.')).toList();
    }

    private ModLoader() {}
}
