// Stand-in for the game: the base of every biome source, with its possible biomes collected once.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    /**
     * CODEC does no dispatch on each source's registered codec, unlike the game's.
     */
    public static final Codec<BiomeSource> CODEC = new Codec<>() {
    };
    private volatile Set<Holder<Biome>> possibleBiomes;

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    public Set<Holder<Biome>> possibleBiomes() {
        if (possibleBiomes == null) {
            possibleBiomes = collectPossibleBiomes().distinct().collect(Collectors.toUnmodifiableSet());
        }
        return possibleBiomes;
    }

    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);
}
