/*
 * Builds a sorted list pairing each registered biome id with a readable name, its namespace and
 * the dimensions it appears in. Dimensions come from loaded server levels and, when a
 * RegistryAccess is given, from every level-stem generator. A FilteringBiomeSource is unwrapped to
 * its delegate first. A biome that no source lists is labelled from the vanilla overworld, nether
 * and end tags, or "Unassigned" when none match.
 */
package com.example.biomeremover.biome;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.dimension.LevelStem;

/**
 * Aggregates biome metadata from the registry and every active biome source.
 *
 * <p>Biomes exposed by several dimensions list every dimension they belong to, e.g.
 * {@code "Overworld, End"}.</p>
 */
public final class BiomeRegistryHelper {
	private static final String DIMENSION_UNASSIGNED = "Unassigned";

	private BiomeRegistryHelper() {
	}

	public static List<BiomeEntry> collectBiomes(Registry<Biome> biomeRegistry) {
		return collectBiomes(biomeRegistry, null);
	}

	public static List<BiomeEntry> collectBiomes(Registry<Biome> biomeRegistry, @Nullable RegistryAccess registryAccess) {
		return collectBiomes(biomeRegistry, registryAccess, List.of());
	}

	/**
	 * Builds one entry per registered biome, attaching every dimension whose biome source
	 * exposes that biome. Dimensions come from the supplied loaded levels and the level-stem
	 * registry; biomes found in neither fall back to inference from vanilla biome tags.
	 */
	public static List<BiomeEntry> collectBiomes(Registry<Biome> biomeRegistry, @Nullable RegistryAccess registryAccess,
			Iterable<ServerLevel> knownLevels) {
		List<BiomeEntry> biomes = new ArrayList<>();
		Map<ResourceLocation, String> dimensionMap = collectBiomeDimensions(biomeRegistry, registryAccess, knownLevels);

		for (ResourceLocation biomeId : biomeRegistry.keySet()) {
			// getOrDefault evaluates its default eagerly, so the tag inference runs for every
			// registry entry, including biomes the map already covers.
			String dimensions = dimensionMap.getOrDefault(biomeId, inferDimensionTags(biomeRegistry, biomeId));
			biomes.add(new BiomeEntry(
					biomeId,
					prettifyBiomeName(biomeId),
					biomeId.getNamespace(),
					dimensions
			));
		}

		// The full id is the last tiebreak because different paths can prettify identically: "a_b"
		// and "a__b" in one namespace both become "A B".
		biomes.sort(Comparator
				.comparing(BiomeEntry::namespace)
				.thenComparing(BiomeEntry::displayName)
				.thenComparing(entry -> entry.id().toString()));
		return biomes;
	}

	public static Registry<Biome> biomeRegistry(Level level) {
		return level.registryAccess().registryOrThrow(Registries.BIOME);
	}

	public static String prettifyBiomeName(ResourceLocation biomeId) {
		// Example: "dark_forest" becomes "dark forest" and is rebuilt as "Dark Forest". Empty
		// pieces left by leading, trailing or doubled underscores are skipped, and only the first
		// character of each word is upper-cased.
		String path = biomeId.getPath().replace('_', ' ');
		String[] words = path.split(" ");
		StringBuilder builder = new StringBuilder();

		for (String word : words) {
			if (word.isEmpty()) {
				continue;
			}

			if (!builder.isEmpty()) {
				builder.append(' ');
			}

			builder.append(Character.toUpperCase(word.charAt(0)));
			if (word.length() > 1) {
				builder.append(word.substring(1));
			}
		}

		return builder.toString();
	}

	public static String prettifyDimensionName(ResourceLocation dimensionId) {
		// Vanilla dimensions get fixed names; any other id is prettified from its path alone, so
		// its namespace does not appear.
		if (dimensionId.equals(LevelStem.OVERWORLD.location())) {
			return "Overworld";
		}

		if (dimensionId.equals(LevelStem.NETHER.location())) {
			return "Nether";
		}

		if (dimensionId.equals(LevelStem.END.location())) {
			return "End";
		}

		return prettifyBiomeName(dimensionId);
	}

	private static Map<ResourceLocation, String> collectBiomeDimensions(Registry<Biome> biomeRegistry,
			@Nullable RegistryAccess registryAccess,
			Iterable<ServerLevel> knownLevels) {
		// A LinkedHashSet per biome keeps dimension names in discovery order, loaded levels first.
		// It also collapses the duplicate when a level and its level stem report the same
		// dimension, giving e.g. "Overworld, End".
		Map<ResourceLocation, Set<String>> dimensionsByBiome = new LinkedHashMap<>();

		for (ServerLevel level : knownLevels) {
			String dimensionName = prettifyDimensionName(level.dimension().location());
			addBiomeSourceDimensions(dimensionsByBiome, dimensionName, level.getChunkSource().getGenerator().getBiomeSource());
		}

		if (registryAccess != null) {
			Registry<LevelStem> levelStemRegistry = registryAccess.registryOrThrow(Registries.LEVEL_STEM);
			levelStemRegistry.entrySet().forEach(entry -> {
				String dimensionName = prettifyDimensionName(entry.getKey().location());
				addBiomeSourceDimensions(dimensionsByBiome, dimensionName, entry.getValue().generator().getBiomeSource());
			});
		}

		Map<ResourceLocation, String> flattened = new LinkedHashMap<>();
		dimensionsByBiome.forEach((biomeId, dimensions) -> flattened.put(biomeId, dimensions.stream().collect(Collectors.joining(", "))));
		return flattened;
	}

	private static void addBiomeSourceDimensions(Map<ResourceLocation, Set<String>> dimensionsByBiome, String dimensionName, BiomeSource biomeSource) {
		// The listing uses the delegate's biome set rather than whatever the filtering wrapper
		// reports.
		BiomeSource source = biomeSource instanceof FilteringBiomeSource filteringBiomeSource
				? filteringBiomeSource.delegate()
				: biomeSource;
		// Holders without a resource key contribute nothing.
		source.possibleBiomes().forEach(holder -> holder.unwrapKey().ifPresent(key -> dimensionsByBiome.computeIfAbsent(key.location(), ignored -> new LinkedHashSet<>()).add(dimensionName)));
	}

	private static String inferDimensionTags(Registry<Biome> biomeRegistry, ResourceLocation biomeId) {
		ResourceKey<Biome> biomeKey = ResourceKey.create(Registries.BIOME, biomeId);
		// A registry id without a holder is reported as "Unassigned".
		Holder.Reference<Biome> holder = biomeRegistry.getHolder(biomeKey).orElse(null);
		if (holder == null) {
			return DIMENSION_UNASSIGNED;
		}

		List<String> dimensions = new ArrayList<>(3);
		if (holder.is(BiomeTags.IS_OVERWORLD)) {
			dimensions.add("Overworld");
		}
		if (holder.is(BiomeTags.IS_NETHER)) {
			dimensions.add("Nether");
		}
		if (holder.is(BiomeTags.IS_END)) {
			dimensions.add("End");
		}

		return dimensions.isEmpty() ? DIMENSION_UNASSIGNED : String.join(", ", dimensions);
	}

	public record BiomeEntry(ResourceLocation id, String displayName, String namespace, String dimensions) {
	}
}
