// Stand-in for the game: the climate sampler that a level's random state hands to biome sources.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    /**
     * Only a seed; the game's sampler holds climate density functions.
     */
    public record Sampler(long seed) {
    }
}
