// Stand-in for the game: a chunk generator keeps its biome source in this field, as the game does.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSource;

public class ChunkGenerator {
    protected final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public BiomeGenerationSettings getBiomeGenerationSettings(Holder<Biome> biome) {
        return biome.value().getGenerationSettings();
    }
}
