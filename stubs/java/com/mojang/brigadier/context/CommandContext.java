// Stand-in for Mojang's brigadier: the source a command runs for.
package com.mojang.brigadier.context;

public record CommandContext<S>(S source) {
    public S getSource() {
        return source;
    }
}
