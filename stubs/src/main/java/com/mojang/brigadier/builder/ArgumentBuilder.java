// Stand-in for Brigadier's ArgumentBuilder (Brigadier is not served here): a command node with its children,
// requirement and command.
package com.mojang.brigadier.builder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        // Only literal children work in this stub, since an argument node fails this cast;
        // Brigadier accepts both literal and required arguments.
        LiteralArgumentBuilder<S> literal = (LiteralArgumentBuilder<S>) argument;
        children.put(literal.getLiteral(), literal);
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

    public Map<String, LiteralArgumentBuilder<S>> getChildren() { return children; }
    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }
}
