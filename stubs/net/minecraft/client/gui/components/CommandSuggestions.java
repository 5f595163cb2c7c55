// Stand-in for Minecraft's chat CommandSuggestions: offers online player names for the last word.
package net.minecraft.client.gui.components;

import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;

public class CommandSuggestions {
    private final Minecraft minecraft;
    private final EditBox input;
    private List<Suggestion> suggestions = List.of();

    public CommandSuggestions(Minecraft minecraft, EditBox input) {
        this.minecraft = minecraft;
        this.input = input;
    }

    /**
     * Only online player names that start with the last word, ignoring case; Minecraft's parses
     * the input with the command dispatcher for its suggestions.
     */
    public void updateCommandInfo() {
        String value = input.getValue();
        String word = value.substring(value.lastIndexOf(' ') + 1).toLowerCase(Locale.ROOT);
        List<Suggestion> names = new ArrayList<>();
        for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
            if (info.getProfile().name().toLowerCase(Locale.ROOT).startsWith(word)) {
                names.add(new Suggestion(info.getProfile().name()));
            }
        }
        suggestions = sortSuggestions(new Suggestions(names));
    }

    private List<Suggestion> sortSuggestions(Suggestions found) {
        List<Suggestion> sorted = new ArrayList<>(found.getList());
        sorted.sort(Comparator.comparing(Suggestion::getText));
        return sorted;
    }

    /** The suggestions the popup shows. */
    public List<Suggestion> suggestions() {
        return suggestions;
    }
}
