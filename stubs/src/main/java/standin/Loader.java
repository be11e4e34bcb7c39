// Stand-in for Fabric Loader: the stand-in client's main class. Given a mod jar or classes folder, it
// reads the mod's fabric.mod.json, bootstraps the real Mixin library with this package's service, adds
// the mod's mixin configs, and starts the stand-in game through a class loader that passes every game
// and mod class through the Mixin transformer. It names no game or mod type.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Loader extends URLClassLoader {
    private static final String GAME_MAIN = "net.minecraft.client.main.Main";
    private static final List<String> PARENT_PACKAGES = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.", "com.google.", "org.jetbrains.", "standin.");

    static Loader instance;
    static IMixinTransformer transformer;

    private Loader(final URL[] urls) {
        super(urls, Loader.class.getClassLoader());
    }

    /**
     * Loads a single mod from args[0]; Fabric Loader discovers every mod on the classpath and in
     * the mods folder.
     */
    public static void main(final String[] args) throws Exception {
        URL mod = Path.of(args[0]).toUri().toURL();
        instance = new Loader(new URL[]{mod, Loader.class.getProtectionDomain().getCodeSource().getLocation()});

        JsonObject metadata;
        try (InputStream in = instance.findResource("fabric.mod.json").openStream()) {
            metadata = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        System.setProperty("mixin.service", MixinService.class.getName());
        MixinBootstrap.init();
        // Reads each mixins entry as a string; fabric.mod.json also allows objects with config and
        // environment keys.
        for (JsonElement config : metadata.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }

        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = MixinService.transformerFactory.createTransformer();

        List<String> clientEntrypoints = new ArrayList<>();
        // Reads client entrypoints only as strings and leaves calling them to the game's main;
        // Fabric Loader also accepts objects with adapter and value and calls the entrypoints
        // itself.
        for (JsonElement entrypoint : metadata.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            clientEntrypoints.add(entrypoint.getAsString());
        }

        Thread.currentThread().setContextClassLoader(instance);
        instance.loadClass(GAME_MAIN).getMethod("main", String[].class).invoke(null, (Object) clientEntrypoints.toArray(String[]::new));
    }

    /**
     * The class's untransformed bytes from this loader's own URLs.
     */
    static byte[] readOwnClass(final String name) throws ClassNotFoundException {
        URL url = instance.findResource(name.replace('.', '/') + ".class");
        if (url == null) {
            throw new ClassNotFoundException(name);
        }

        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException exception) {
            throw new ClassNotFoundException(name, exception);
        }
    }

    @Override
    protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
        if (PARENT_PACKAGES.stream().anyMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }

        synchronized (this.getClassLoadingLock(name)) {
            Class<?> loaded = this.findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = transformer.transformClassBytes(name, name, readOwnClass(name));
                loaded = this.defineClass(name, bytes, 0, bytes.length);
            }

            return loaded;
        }
    }
}
