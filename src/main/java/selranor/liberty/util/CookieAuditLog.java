/*
 * Keeps a per-host record of the cookie keys seen and the time each host was last updated, stored
 * as pretty-printed JSON in the Fabric config directory. The map is loaded on first use and then
 * kept in memory. Every change copies the map and hands the copy to a single background writer
 * thread, so callers never wait on disk. The public methods are synchronized on the class, which
 * serializes all access to the map.
 */
package selranor.liberty.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;

import org.jspecify.annotations.Nullable;

import selranor.liberty.Liberty;

public final class CookieAuditLog {
    /**
     * Entries are replaced rather than edited: each record call builds a new key set and
     * timestamp.
     */
    public record Entry(Set<String> keys, long lastSeenMillis) {}

    private static final Type MAP_TYPE = new TypeToken<Map<String, Entry>>() {}.getType();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("liberty-cookie-audit.json");

    /**
     * A single daemon thread runs saves in submission order, so the newest snapshot is the last
     * one written, and the thread does not keep the JVM alive.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "liberty-cookie-audit-writer");
        thread.setDaemon(true);
        return thread;
    });

    static {
        // On JVM exit, pending saves get up to one second to finish before the writer is cut off.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            WRITER.shutdown();
            try {
                if (!WRITER.awaitTermination(1, TimeUnit.SECONDS)) WRITER.shutdownNow();
            } catch (InterruptedException e) {
                WRITER.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }, "liberty-cookie-audit-shutdown"));
    }
    /**
     * Null until data() first loads it; after that, the same map is reused.
     */
    private static volatile @Nullable Map<String, Entry> data;

    private CookieAuditLog() {
    }

    public static synchronized void record(String host, String cookieKey) {
        Map<String, Entry> map = data();
        Entry existing = map.get(host);
        // Copies the old key set so the Entry already in the map, and any snapshot queued for
        // writing, is never modified; adding a duplicate key leaves the set unchanged.
        Set<String> keys = existing != null ? new HashSet<>(existing.keys()) : new HashSet<>();
        keys.add(cookieKey);
        map.put(host, new Entry(keys, System.currentTimeMillis()));
        save(map);
    }

    public static synchronized @Nullable Entry get(String host) {
        return data().get(host);
    }

    public static synchronized void wipe(String host) {
        Map<String, Entry> map = data();
        // A write is queued only when the host was actually present.
        if (map.remove(host) != null) {
            save(map);
        }
    }

    private static synchronized Map<String, Entry> data() {
        if (data == null) {
            data = load();
        }
        return data;
    }

    private static Map<String, Entry> load() {
        // A missing file, an empty file (Gson then returns null) or unreadable JSON each yield an
        // empty map, and the next save overwrites the file.
        if (Files.isRegularFile(PATH)) {
            try (var reader = Files.newBufferedReader(PATH)) {
                @Nullable Map<String, Entry> loaded = GSON.fromJson(reader, MAP_TYPE);
                if (loaded != null) return new HashMap<>(loaded);
            } catch (IOException | RuntimeException e) {
                Liberty.LOGGER.warn("Failed to read liberty-cookie-audit.json, starting fresh", e);
            }
        }
        return new HashMap<>();
    }

    private static void save(Map<String, Entry> map) {
        // This shallow copy is taken on the caller's thread, so later changes to the live map
        // cannot race with serialization on the writer.
        Map<String, Entry> snapshot = new HashMap<>(map);
        WRITER.execute(() -> {
            try {
                Files.createDirectories(PATH.getParent());
                try (var writer = Files.newBufferedWriter(PATH)) {
                    GSON.toJson(snapshot, MAP_TYPE, writer);
                }
            } catch (IOException e) {
                // A failed write is only logged; the change stays in memory and is written with
                // the next save.
                Liberty.LOGGER.error("Failed to save liberty-cookie-audit.json", e);
            }
        });
    }
}
