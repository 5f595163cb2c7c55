// Stand-in for Minecraft's TranslatableContents: a translation key and its arguments, rendered with the
// game's English text for the few keys the stand-in game shows.
package net.minecraft.network.chat.contents;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private static final Map<String, String> EN_US = Map.of(
            "chat.type.text", "<%s> %s",
            "commands.message.display.incoming", "%s whispers to you: %s",
            "multiplayer.player.joined", "%s joined the game",
            "block.minecraft.player_head", "Player Head",
            "block.minecraft.player_head.named", "%s's Head");

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String asString() {
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Component arguments flatten to plain text here and lose their style, whereas the
            // game keeps them as styled parts of the result.
            shown[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
        }
        String format = EN_US.get(key);
        return format != null ? String.format(format, shown) : key;
    }
}
