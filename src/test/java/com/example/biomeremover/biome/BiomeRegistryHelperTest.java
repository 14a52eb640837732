/*
 * Checks that BiomeRegistryHelper.collectBiomes gives each registered biome a dimensions label and
 * a display name. Biomes reach a dimension in three ways: through the chunk generators of the
 * passed server levels (one wrapped in FilteringBiomeSource), through the level stems in the
 * registry access, or only through biome tags. The expectations cover joined names, tags when no
 * generator lists a biome, "Unassigned" when nothing does, and the returned order.
 */
package com.example.biomeremover.biome;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.TiledBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;

import org.junit.jupiter.api.Test;

class BiomeRegistryHelperTest {
	private static final Biome BIOME = new Biome(0.5F, true, new BiomeGenerationSettings(List.of()));

	@Test
	void dimensionsJoinInFirstSeenOrderElseComeFromTagsWithPrettifiedNames() {
		Registry<Biome> biomes = new Registry<>(Registries.BIOME);
		Holder<Biome> shared = biomes.register(ResourceLocation.parse("examplemod:deep__dark_woods"), BIOME, Set.of());
		Holder<Biome> endOnly = biomes.register(ResourceLocation.parse("minecraft:end_midlands"), BIOME, Set.of());
		// No biome source lists this one, so its dimensions can come only from these tags, and the
		// expected label keeps their order: Overworld, then End.
		biomes.register(ResourceLocation.parse("examplemod:a/b_c"), BIOME, Set.of(BiomeTags.IS_OVERWORLD, BiomeTags.IS_END));
		biomes.register(ResourceLocation.parse("minecraft:the_void"), BIOME, Set.of());
		ChunkGenerator endGenerator = new ChunkGenerator(new FilteringBiomeSource(new TiledBiomeSource(List.of(endOnly, shared))));
		ChunkGenerator overworldGenerator = new ChunkGenerator(new TiledBiomeSource(List.of(shared)));
		Registry<LevelStem> stems = new Registry<>(Registries.LEVEL_STEM);
		// The path sky_lands is expected to show up as the dimension name "Sky Lands".
		stems.register(ResourceLocation.parse("examplemod:sky_lands"), new LevelStem(new ChunkGenerator(new TiledBiomeSource(List.of(shared)))), Set.of());
		stems.register(LevelStem.END.location(), new LevelStem(endGenerator), Set.of());

		List<BiomeRegistryHelper.BiomeEntry> entries = BiomeRegistryHelper.collectBiomes(biomes, new RegistryAccess(List.of(stems)), List.of(
				new ServerLevel(null, Level.END, null, endGenerator, 0L),
				new ServerLevel(null, Level.OVERWORLD, null, overworldGenerator, 0L)));

		Map<String, String> dimensions = entries.stream().collect(Collectors.toMap(entry -> entry.id().toString(), BiomeRegistryHelper.BiomeEntry::dimensions));
		// deep__dark_woods is met through the End level, then the Overworld level, then the
		// sky_lands stem, giving "End, Overworld, Sky Lands"; the End stem repeats End and adds
		// nothing.
		assertEquals(Map.of(
				"examplemod:deep__dark_woods", "End, Overworld, Sky Lands",
				"minecraft:end_midlands", "End",
				"examplemod:a/b_c", "Overworld, End",
				"minecraft:the_void", "Unassigned"), dimensions);
		// A double underscore becomes one space and only a word's first letter is raised, so
		// "a/b_c" keeps its slash and reads "A/b C".
		assertEquals(List.of("A/b C", "Deep Dark Woods", "End Midlands", "The Void"),
				entries.stream().map(BiomeRegistryHelper.BiomeEntry::displayName).toList());
	}
}
