package selranor.liberty;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.GuiMessage;

import selranor.liberty.config.LibertyConfigManager;

/**
 * Boots the stand-in game once per test JVM, as the start does, and gives each test a fresh
 * config directory and connection.
 */
public final class TestGame {
    private TestGame() {
    }

    /**
     * Boots the game once, then joins a fresh server as Steve with a default config; leaving the
     * last server gave a fresh chat window, toasts and screen.
     */
    public static Minecraft join(String address) {
        Minecraft mc = Minecraft.start();
        mc.disconnect();
        wipeConfigDir();
        LibertyConfigManager.load();
        mc.joinServer(address, "Steve");
        return mc;
    }

    public static void wipeConfigDir() {
        Path dir = FabricLoader.getInstance().getConfigDir();
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(dir)).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The chat lines the player sees, oldest first. */
    public static List<String> chat(Minecraft mc) {
        return mc.gui.getChat().getMessages().reversed().stream().map(m -> m.content().getString()).toList();
    }

    /** Types the line into the chat screen and returns the chat lines it added. */
    public static List<String> type(Minecraft mc, String line) {
        int before = mc.gui.getChat().getMessages().size();
        mc.typeChat(line);
        List<GuiMessage> all = mc.gui.getChat().getMessages();
        return all.subList(0, all.size() - before).reversed().stream().map(m -> m.content().getString()).toList();
    }
}
