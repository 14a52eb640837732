// Stand-in for Mojang's brigadier: literal commands without arguments.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> commands = new ConcurrentHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        commands.put(command.getLiteral(), command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Looks up the whole trimmed input as one literal; brigadier parses it node by node, with
        // arguments.
        LiteralArgumentBuilder<S> command = commands.get(input.trim());
        // A source that fails the requirement is not told the command exists.
        if (command == null || command.getCommand() == null || !command.getRequirement().test(source)) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error\n" + input + "<--[HERE]");
        }
        return command.getCommand().run(new CommandContext<>(source));
    }
}
