// Stand-in for Brigadier com.mojang.brigadier.CommandDispatcher (host): holds the command tree and parses typed text through it, word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Returns nothing and appends the builder as is, whereas Brigadier builds the node, merges it
     * into the root (joining a literal of the same name) and returns it; here a repeated literal
     * is only reached at its first registration.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * Walks the tree: at each step the child literal equal to the next word, else the argument
     * children, that the source may use; a node must end at a space or at the end of the text.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        List<CommandSyntaxException> errors = new ArrayList<>();
        ArgumentBuilder<S, ?> last = null;
        while (reader.canRead()) {
            int start = reader.getCursor();
            ArgumentBuilder<S, ?> next = null;
            errors.clear();
            for (ArgumentBuilder<S, ?> node : relevant(children, reader)) {
                if (!node.getRequirement().test(source)) continue;
                reader.setCursor(start);
                try {
                    if (node instanceof RequiredArgumentBuilder<?, ?> argument) {
                        arguments.put(argument.getName(), argument.getType().parse(reader));
                    } else {
                        reader.setCursor(start + ((LiteralArgumentBuilder<?>) node).getLiteral().length());
                    }
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected a space to end the argument, found trailing data", input, reader.getCursor());
                    }
                    next = node;
                    // The first child that parses wins with no backtracking, unlike Brigadier,
                    // which parses every fitting child and keeps the best result.
                    break;
                } catch (CommandSyntaxException e) {
                    errors.add(e);
                }
            }
            if (next == null) {
                reader.setCursor(start);
                break;
            }
            last = next;
            children = next.getArguments();
            if (reader.canRead()) reader.skip(); // the space between words
        }
        if (reader.canRead()) {
            if (errors.size() == 1) throw errors.get(0);
            throw new CommandSyntaxException(last == null ? "Unknown or incomplete command" : "Wrong argument for this command", input, reader.getCursor());
        }
        if (last == null || last.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
        }
        return last.getCommand().run(new CommandContext<>(source, arguments));
    }

    private List<ArgumentBuilder<S, ?>> relevant(List<ArgumentBuilder<S, ?>> children, StringReader reader) {
        String text = reader.getString();
        int end = text.indexOf(' ', reader.getCursor());
        String word = text.substring(reader.getCursor(), end < 0 ? text.length() : end);
        List<ArgumentBuilder<S, ?>> out = new ArrayList<>();
        for (ArgumentBuilder<S, ?> node : children) {
            if (node instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) return List.of(node);
            if (node instanceof RequiredArgumentBuilder) out.add(node);
        }
        return out;
    }
}
