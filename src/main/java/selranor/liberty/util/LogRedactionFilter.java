package selranor.liberty.util;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.rewrite.RewriteAppender;
import org.apache.logging.log4j.core.appender.rewrite.RewritePolicy;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;

import selranor.liberty.Liberty;
import selranor.liberty.config.LibertyConfigManager;

/**
 * Scrubs host-identifying data (the user's home directory path, the OS username,
 * and IP/host:port literals via {@link AddressMasker}) from log output when the
 * {@code redactGeneralLogs} setting is enabled.
 *
 * <p>Wraps every appender already configured on the root logger inside a
 * {@link RewriteAppender} at install time, since rewriting the message text
 * requires a rewrite policy rather than a filter.</p>
 */
public final class LogRedactionFilter {

    private LogRedactionFilter() {
    }

    private static final RewritePolicy POLICY = new RewritePolicy() {
        @Override
        public LogEvent rewrite(LogEvent source) {
            // Checked at event time, not install time, so flipping the config
            // setting takes effect on the next message logged.
            if (!LibertyConfigManager.get().redactGeneralLogs) return source;
            // Redaction runs on the fully formatted text, so values passed as {} parameters are
            // masked too.
            String original = source.getMessage().getFormattedMessage();
            String redacted = redact(original);
            // An unchanged event passes through as-is, with its original message object.
            if (redacted.equals(original)) return source;
            // The rebuilt event keeps the level, logger, throwable and timestamp from source. Its
            // message becomes plain text.
            return new Log4jLogEvent.Builder(source)
                    .setMessage(new SimpleMessage(redacted))
                    .build();
        }
    };

    public static void install() {
        // This cast needs log4j-core as the backing implementation. With any other backend it
        // throws ClassCastException.
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration config = context.getConfiguration();
        LoggerConfig rootConfig = config.getRootLogger();
        Map<String, Appender> existingAppenders = rootConfig.getAppenders();
        if (existingAppenders.isEmpty()) {
            Liberty.LOGGER.warn("No root logger appenders found; general log redaction not installed");
            return;
        }

        // Each ref names an existing appender, so every rewritten event is forwarded to all of
        // them.
        AppenderRef[] refs = existingAppenders.keySet().stream()
                .map(name -> AppenderRef.createAppenderRef(name, null, null))
                .toArray(AppenderRef[]::new);

        RewriteAppender rewriteAppender = RewriteAppender.createAppender(
                "LibertyRedaction",
                "true",
                refs,
                config,
                POLICY,
                null
        );
        // The appender is started before it is attached, so no event reaches it while stopped.
        rewriteAppender.start();

        // Replace the root logger's appenders with the rewrite appender, which
        // forwards to the originals.
        for (String name : existingAppenders.keySet()) {
            // The originals are detached from the root logger only. They stay in the
            // configuration, and the rewrite appender becomes their sole route from the root.
            rootConfig.removeAppender(name);
        }
        rootConfig.addAppender(rewriteAppender, null, null);
        // Pushes the changed root config to the live loggers.
        context.updateLoggers();
    }

    /**
     * Read once at class load. user.home, by contrast, is read on every call.
     */
    private static final String USER_NAME = System.getProperty("user.name");

    // Usernames shorter than 4 characters are not scrubbed, as they would
    // likely match ordinary words.
    private static final Pattern USER_NAME_PATTERN = (USER_NAME == null || USER_NAME.length() < 4)
            ? null
            : Pattern.compile("(?<!\\w)" + Pattern.quote(USER_NAME) + "(?!\\w)");

    private static String redact(String text) {
        String redacted = AddressMasker.maskPlainText(text);
        String userHome = System.getProperty("user.home");
        if (userHome != null && !userHome.isEmpty()) {
            // Home is replaced before the username. If the username inside the path were replaced
            // first, the full path would no longer match.
            redacted = redacted.replace(userHome, "<redacted-home>");
        }
        if (USER_NAME_PATTERN != null) {
            // The lookarounds stop matches inside longer words, e.g. "alex" is not replaced within
            // "alexander".
            redacted = USER_NAME_PATTERN.matcher(redacted).replaceAll("<redacted-user>");
        }
        return redacted;
    }

}
