// Stand-in for Fabric Loader's FabricLoader: reads fabric.mod.json from the class path for its
// entry points and mixin configs, and names the game and config directories.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final JsonObject mod;

    private FabricLoader() {
        try (InputStream in = ClassLoader.getSystemResourceAsStream("fabric.mod.json")) {
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The working directory, unless the system property fabric.gameDir names another. */
    public Path getGameDir() {
        return Path.of(System.getProperty("fabric.gameDir", ".")).toAbsolutePath().normalize();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    public List<String> getMixinConfigs() {
        List<String> configs = new ArrayList<>();
        mod.getAsJsonArray("mixins").forEach(element -> configs.add(element.getAsString()));
        return configs;
    }

    /** Creates one instance of each class named under the entry point key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        var named = mod.getAsJsonObject("entrypoints").getAsJsonArray(key);
        if (named == null) {
            return entrypoints;
        }
        for (var element : named) {
            try {
                Class<?> clazz = Class.forName(element.getAsString());
                entrypoints.add(type.cast(clazz.getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create entry point " + element, e);
            }
        }
        return entrypoints;
    }
}
