// Stand-in for Brigadier com.mojang.brigadier.builder.ArgumentBuilder (host): a node of the command tree with its children, requirement and command; the dispatcher walks these directly.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    @Nullable
    private Command<S> command;
    private Predicate<S> requirement = s -> true;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        // This is a plain list, so two children with the same name stay apart, whereas Brigadier
        // merges a child into one that already has that name.
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public List<ArgumentBuilder<S, ?>> getArguments() { return arguments; }
    @Nullable public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }
}
