package selranor.liberty.util;

import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.PlainTextContents;

import org.jspecify.annotations.Nullable;

/**
 * Removes zero-width, bidirectional-control, invisible-operator, byte-order-mark and soft-hyphen
 * characters from chat text. It works either on a plain string or on every literal text node of a
 * component tree. Both entry points return null when nothing was removed, so callers can keep the
 * original object.
 */
public final class ChatMacroGuard {
    private static final Pattern INVISIBLE_CHARS = Pattern.compile(
        "[\\u200B-\\u200F\\u202A-\\u202E\\u2060-\\u2064\\uFEFF\\u00AD]"
    );

    private ChatMacroGuard() {}

    public static @Nullable String strip(String text) {
        String cleaned = INVISIBLE_CHARS.matcher(text).replaceAll("");
        // For example, two letters separated by a zero-width space come back as just the two
        // letters, while text with none of these characters gives null.
        return cleaned.equals(text) ? null : cleaned;
    }

    public static @Nullable Component stripComponent(Component input) {
        Component result = stripComponentInternal(input);
        // Changes are detected by comparing flattened text, so a rebuild that only changed
        // structure, not characters, still counts as unchanged.
        return result.getString().equals(input.getString()) ? null : result;
    }

    private static Component stripComponentInternal(Component component) {
        ComponentContents contents = component.getContents();
        // Only literal text nodes are cleaned. Other content kinds are copied with plainCopy,
        // which drops style and siblings, so both are restored below.
        MutableComponent result = contents instanceof PlainTextContents plain
            ? Component.literal(INVISIBLE_CHARS.matcher(plain.text()).replaceAll(""))
            : component.plainCopy();
        result.setStyle(component.getStyle());
        for (Component sibling : component.getSiblings()) {
            result.append(stripComponentInternal(sibling));
        }
        return result;
    }
}
