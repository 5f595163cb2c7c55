package selranor.liberty.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

import selranor.liberty.Liberty;

/**
 * Appends one line per server-to-server transfer to
 * config/liberty-transfers.csv: timestamp, the server you left, the
 * server you were sent to.
 */
public final class TransferLog {
    private static final Path LOG_PATH = FabricLoader.getInstance().getConfigDir()
            .resolve("liberty-transfers.csv");
    private static final String HEADER = "timestamp,source_host,target_host\n";

    private TransferLog() {
    }

    private static final Pattern FORMULA_PREFIX = Pattern.compile("^[=+\\-@\\t\\r]");

    public static void append(String sourceHost, String targetHost) {
        try {
            // This must be checked before the file is opened, because CREATE makes the file exist.
            // Only a file that did not exist before gets the header.
            boolean isNewFile = !Files.isRegularFile(LOG_PATH);
            Files.createDirectories(LOG_PATH.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(LOG_PATH, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                if (isNewFile) {
                    writer.write(HEADER);
                }
                // Instant.toString gives ISO-8601 text with no commas, so the timestamp needs no
                // escaping.
                writer.write(Instant.now() + "," + csvEscape(sourceHost) + "," + csvEscape(targetHost) + "\n");
            }
        } catch (IOException e) {
            // A failed write is only logged and never stops the transfer itself.
            Liberty.LOGGER.warn("Could not write transfer log entry", e);
        }
    }

    /**
     * Neutralizes spreadsheet formula injection: a host prefixed with =, +, -,
     * @, tab, or carriage return is escaped with a leading tick so it opens as
     * literal text instead of executing in Excel/Sheets, then quoted if it also
     * contains a comma, double-quote, newline, or carriage return.
     */
    private static String csvEscape(String value) {
        // The tick is added before the quoting check, so the check sees the final text. For
        // example, "=x" becomes "'=x", and "a,b" becomes "\"a,b\"".
        String escaped = FORMULA_PREFIX.matcher(value).find() ? "'" + value : value;
        boolean needsQuoting = escaped.contains(",") || escaped.contains("\"")
                || escaped.contains("\n") || escaped.contains("\r");
        return needsQuoting ? "\"" + escaped.replace("\"", "\"\"") + "\"" : escaped;
    }
}
