// Stand-in for NeoForge: which side the current work runs for. Client and server share this
// process, so the side is held per thread while a payload's work runs.
package net.neoforged.fml.util.thread;

import net.neoforged.fml.LogicalSide;

public final class EffectiveSide {
    /**
     * Any thread counts as the server here unless runOn set it, while NeoForge picks the side from
     * the current thread.
     */
    private static final ThreadLocal<LogicalSide> SIDE = ThreadLocal.withInitial(() -> LogicalSide.SERVER);

    private EffectiveSide() {
    }

    public static LogicalSide get() {
        return SIDE.get();
    }

    public static void runOn(LogicalSide side, Runnable task) {
        LogicalSide previous = SIDE.get();
        SIDE.set(side);
        try {
            task.run();
        } finally {
            SIDE.set(previous);
        }
    }
}
