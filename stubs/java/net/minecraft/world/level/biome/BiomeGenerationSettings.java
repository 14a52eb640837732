// Stand-in for the game: a biome's placed features, by name.
package net.minecraft.world.level.biome;

import java.util.List;

public record BiomeGenerationSettings(List<String> features) {
    public boolean hasTrees() {
        return features.stream().anyMatch(feature -> feature.startsWith("trees_"));
    }
}
