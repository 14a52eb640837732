/*
 * Registers the FilteringBiomeSource codec in the biome-source registry under the mod's namespace
 * with the path "filtering". The entry exists only once the register has been attached to the mod
 * bus, which the mod constructor does.
 */
package com.example.biomeremover.biome;

import com.example.biomeremover.BiomeRemoverMod;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's biome source codecs.
 */
public final class BiomeRemoverBiomeSources {
	public static final DeferredRegister<MapCodec<? extends BiomeSource>> BIOME_SOURCES = DeferredRegister.create(Registries.BIOME_SOURCE, BiomeRemoverMod.MOD_ID);
	public static final DeferredHolder<MapCodec<? extends BiomeSource>, MapCodec<FilteringBiomeSource>> FILTERING = BIOME_SOURCES.register(
			"filtering",
			() -> FilteringBiomeSource.CODEC
	);

	private BiomeRemoverBiomeSources() {
	}
}
