// Stand-in for Brigadier's CommandDispatcher: registered literal trees, and the host's execute.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(final LiteralArgumentBuilder<S> command) {
        this.root.then(command);
    }

    /**
     * Follows the input's words down the tree and runs the command of the last one.
     */
    public int execute(final String input, final S source) {
        LiteralArgumentBuilder<S> node = this.root;
        for (String word : input.trim().split("\\s+")) {
            node = node == null ? null : node.children.get(word);
        }

        if (node == null || node.command == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: /" + input);
        }

        return node.command.run(new CommandContext<>(source));
    }
}
