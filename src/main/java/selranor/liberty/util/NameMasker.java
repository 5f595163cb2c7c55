package selranor.liberty.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Replaces the player's name inside components for streamer mode. The name matches as a whole
 * word, ignoring case, so "Steve" masks "steve!" but not "Steven".
 */
public final class NameMasker {

    private NameMasker() {
    }

    /**
     * Masks literal text, translatable arguments and every sibling, keeping each part's style.
     * Returns the very same instance when nothing matched, so callers can compare by reference.
     */
    public static Component mask(Component component, String realName, String fakeName) {
        if (realName == null || realName.isEmpty()) return component;
        return mask(component, namePattern(realName), Matcher.quoteReplacement(fakeName));
    }

    public static boolean mentions(String text, String name) {
        return name != null && !name.isEmpty() && namePattern(name).matcher(text).find();
    }

    private static Pattern namePattern(String name) {
        return Pattern.compile("(?<!\\w)" + Pattern.quote(name) + "(?!\\w)",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    private static Component mask(Component component, Pattern name, String replacement) {
        ComponentContents contents = component.getContents();
        MutableComponent result = null;
        if (contents instanceof PlainTextContents plain) {
            String masked = name.matcher(plain.text()).replaceAll(replacement);
            if (!masked.equals(plain.text())) result = Component.literal(masked);
        } else if (contents instanceof TranslatableContents translatable) {
            // Arguments carry the names in messages such as "<name> joined the game".
            Object[] args = translatable.getArgs().clone();
            boolean changed = false;
            for (int i = 0; i < args.length; i++) {
                Object masked = args[i] instanceof Component arg ? mask(arg, name, replacement)
                        : args[i] instanceof String text ? name.matcher(text).replaceAll(replacement) : args[i];
                changed |= !masked.equals(args[i]);
                args[i] = masked;
            }
            if (changed) result = Component.translatable(translatable.getKey(), args);
        }
        List<Component> siblings = new ArrayList<>();
        boolean siblingChanged = false;
        for (Component sibling : component.getSiblings()) {
            Component masked = mask(sibling, name, replacement);
            siblingChanged |= masked != sibling;
            siblings.add(masked);
        }
        if (result == null && !siblingChanged) return component;
        if (result == null) result = component.plainCopy();
        result.setStyle(component.getStyle());
        siblings.forEach(result::append);
        return result;
    }
}
