// Stand-in for the game: the climate facts and generation settings of one biome.
package net.minecraft.world.level.biome;

/**
 * Holds no climate modifiers, colours, spawns or effects, unlike the game's Biome.
 */
public final class Biome {
    private final float baseTemperature;
    private final boolean precipitation;
    private final BiomeGenerationSettings generationSettings;

    public Biome(float baseTemperature, boolean precipitation, BiomeGenerationSettings generationSettings) {
        this.baseTemperature = baseTemperature;
        this.precipitation = precipitation;
        this.generationSettings = generationSettings;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    public boolean hasPrecipitation() {
        return precipitation;
    }

    public BiomeGenerationSettings getGenerationSettings() {
        return generationSettings;
    }
}
