// Stand-in for NeoForge: level lifecycle events.
package net.neoforged.neoforge.event.level;

import net.neoforged.bus.api.Event;
import net.minecraft.world.level.Level;

public abstract class LevelEvent extends Event {
    private final Level level;

    protected LevelEvent(Level level) {
        this.level = level;
    }

    /**
     * Returns Level, where NeoForge's returns LevelAccessor.
     */
    public Level getLevel() {
        return level;
    }

    public static class Load extends LevelEvent {
        public Load(Level level) {
            super(level);
        }
    }
}
