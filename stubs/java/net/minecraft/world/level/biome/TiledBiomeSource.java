// Stand-in for the game's noise-driven biome sources: it tiles a dimension's biomes in square
// regions of 16 quarts (64 blocks), each chosen from the region's coordinates and the seed.
package net.minecraft.world.level.biome;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;

public final class TiledBiomeSource extends BiomeSource {
    private static final int REGION_QUARTS = 16;
    private final List<Holder<Biome>> biomes;

    public TiledBiomeSource(List<Holder<Biome>> biomes) {
        this.biomes = List.copyOf(biomes);
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return MapCodec.unit(this);
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return biomes.stream();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        long hash = Math.floorDiv(quartX, REGION_QUARTS) * 0x9E3779B97F4A7C15L
                + Math.floorDiv(quartZ, REGION_QUARTS) * 0xC2B2AE3D27D4EB4FL + sampler.seed();
        hash = (hash ^ (hash >>> 33)) * 0xFF51AFD7ED558CCDL;
        return biomes.get((int) Math.floorMod(hash ^ (hash >>> 33), (long) biomes.size()));
    }
}
