package selranor.liberty;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.GuiMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;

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

    /** The lines the named logger logs while the action runs, as log4j's root logger receives them. */
    public static List<String> logged(String loggerName, Runnable action) {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        LoggerConfig root = context.getConfiguration().getRootLogger();
        List<String> lines = new ArrayList<>();
        AbstractAppender appender = new AbstractAppender("TestGame", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                if (event.getLoggerName().endsWith(loggerName)) lines.add(event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        root.addAppender(appender, null, null);
        context.updateLoggers();
        try {
            action.run();
        } finally {
            root.removeAppender(appender.getName());
            context.updateLoggers();
        }
        return lines;
    }
}
