// Stand-in for the game: the built-in registry that mods add biome source types to.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.world.level.biome.BiomeSource;

public final class BuiltInRegistries {
    public static final Registry<MapCodec<? extends BiomeSource>> BIOME_SOURCE = new Registry<>(Registries.BIOME_SOURCE);

    private BuiltInRegistries() {
    }
}
