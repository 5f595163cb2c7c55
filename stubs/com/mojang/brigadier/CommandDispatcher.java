// Stand-in for Brigadier's CommandDispatcher: parses literals and arguments node by node and runs
// the command of the node the input ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** True when the first word of the input names a registered command. */
    public boolean hasCommand(String input) {
        String first = new StringReader(input).readUnquotedString();
        return roots.stream().anyMatch(root -> root.getName().equals(first));
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> candidates = roots;
        ArgumentBuilder<S, ?> node = null;
        while (reader.canRead()) {
            if (node != null) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace at position " + reader.getCursor());
                }
                reader.skip();
            }
            ArgumentBuilder<S, ?> matched = null;
            int start = reader.getCursor();
            // Children are tried in registration order, and the first one that reads up to a space
            // or the end wins, with no backtracking. Brigadier instead prefers a literal that
            // matches the word, and otherwise parses every argument child and keeps the best
            // parse.
            for (ArgumentBuilder<S, ?> child : candidates) {
                reader.setCursor(start);
                Object value = child.read(reader);
                if (value != null && (!reader.canRead() || reader.peek() == ' ')) {
                    if (!(child instanceof LiteralArgumentBuilder)) {
                        arguments.put(child.getName(), value);
                    }
                    matched = child;
                    break;
                }
            }
            if (matched == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            node = matched;
            candidates = matched.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
