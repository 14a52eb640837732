package com.example.biomeremover.biome;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * The pure replacement decision, worked out on biome ids alone.
 *
 * <p>Every input is read in a sorted or list order, never in the iteration order of the sets and
 * maps handed in, so a world generates the same way after a restart.</p>
 */
public final class BiomeReplacementPolicy {
	/**
	 * Configured fallbacks are chosen per square region of this many quarts (64 blocks), so a
	 * replaced area shows one biome instead of noise.
	 */
	private static final int FALLBACK_REGION_QUARTS = 16;
	private static final ResourceLocation IS_OCEAN = ResourceLocation.fromNamespaceAndPath("minecraft", "is_ocean");
	private static final ResourceLocation IS_DEEP_OCEAN = ResourceLocation.fromNamespaceAndPath("minecraft", "is_deep_ocean");
	private static final ResourceLocation IS_NETHER = ResourceLocation.fromNamespaceAndPath("minecraft", "is_nether");
	private static final ResourceLocation IS_END = ResourceLocation.fromNamespaceAndPath("minecraft", "is_end");

	private final Set<ResourceLocation> disabledBiomes;
	private final Map<ResourceLocation, ResourceLocation> validDirectReplacements;
	private final List<ResourceLocation> validFallbacks;
	private final List<ResourceLocation> enabledBiomes;
	/**
	 * Filled once in the constructor and never changed afterwards.
	 */
	private final Map<ResourceLocation, ResourceLocation> compatibleReplacements = new HashMap<>();
	private final State state;

	public BiomeReplacementPolicy(Set<ResourceLocation> availableBiomes, Set<ResourceLocation> disabledBiomes,
			Map<ResourceLocation, ResourceLocation> directReplacements, List<ResourceLocation> configuredFallbackCandidates,
			Map<ResourceLocation, BiomeProfile> profiles) {
		this.disabledBiomes = Set.copyOf(disabledBiomes);
		this.enabledBiomes = availableBiomes.stream()
				.filter(id -> !disabledBiomes.contains(id))
				.sorted()
				.toList();
		// A direct replacement counts only when its biome is in this source and enabled.
		this.validDirectReplacements = directReplacements.entrySet().stream()
				.filter(entry -> enabledBiomes.contains(entry.getValue()))
				.collect(Collectors.toUnmodifiableMap(Map.Entry::getKey, Map.Entry::getValue));
		// Candidates outside this source or disabled themselves are skipped; the config's order is
		// kept, since it is a list.
		this.validFallbacks = List.copyOf(configuredFallbackCandidates.stream()
				.filter(enabledBiomes::contains)
				.collect(Collectors.toCollection(LinkedHashSet::new)));

		for (ResourceLocation disabledId : availableBiomes) {
			if (!disabledBiomes.contains(disabledId)) {
				continue;
			}
			// A biome without a profile gets empty tags and a NaN temperature. It is then
			// compatible with everything and sorts after candidates with a known temperature.
			BiomeProfile disabled = profileOf(profiles, disabledId);
			// The closest base temperature wins (unknown last), then the same precipitation, then
			// the id, so every tie has one answer.
			enabledBiomes.stream()
					.map(id -> profileOf(profiles, id))
					.filter(candidate -> compatible(disabled, candidate))
					.min(Comparator.<BiomeProfile>comparingDouble(candidate -> temperatureDistance(disabled, candidate))
							.thenComparing(candidate -> candidate.precipitation() != disabled.precipitation())
							.thenComparing(BiomeProfile::id))
					.ifPresent(best -> compatibleReplacements.put(disabledId, best.id()));
		}

		boolean sourceHasDisabled = availableBiomes.stream().anyMatch(disabledBiomes::contains);
		// A source with no disabled biome is READY even when it has no enabled biome either.
		this.state = sourceHasDisabled && enabledBiomes.isEmpty() ? State.NO_VALID_REPLACEMENT : State.READY;
	}

	public static BiomeProfile profile(ResourceLocation id, List<ResourceLocation> tags, float temperature, boolean precipitation) {
		return new BiomeProfile(id, List.copyOf(tags), temperature, precipitation);
	}

	/**
	 * Returns the id to generate instead of the given one at this quart, the id itself when it is
	 * not disabled, or null when nothing in this source may replace it.
	 */
	@Nullable
	public ResourceLocation selectId(ResourceLocation id, int quartX, int quartY, int quartZ) {
		if (!disabledBiomes.contains(id)) {
			return id;
		}
		ResourceLocation direct = validDirectReplacements.get(id);
		if (direct != null) {
			return direct;
		}
		// Configured fallbacks win over compatible matches for every disabled id that has no
		// direct replacement.
		if (!validFallbacks.isEmpty()) {
			return validFallbacks.get(regionIndex(quartX, quartZ, validFallbacks.size()));
		}
		// Null when no enabled biome in this source is compatible.
		return compatibleReplacements.get(id);
	}

	/**
	 * Follows the same order of choices as selectId. With fallbacks, every fallback may occur
	 * depending on the region. Without a compatible match this returns the id itself, whereas
	 * selectId returns null.
	 */
	public List<ResourceLocation> possibleOutputs(ResourceLocation id) {
		if (!disabledBiomes.contains(id)) {
			return List.of(id);
		}
		ResourceLocation direct = validDirectReplacements.get(id);
		if (direct != null) {
			return List.of(direct);
		}
		if (!validFallbacks.isEmpty()) {
			return validFallbacks;
		}
		return List.of(compatibleReplacements.getOrDefault(id, id));
	}

	/**
	 * Empty only when every biome in this source is disabled; otherwise the first enabled id in
	 * sorted order.
	 */
	public Optional<ResourceLocation> safeFallback() {
		return validFallbacks.isEmpty()
				? enabledBiomes.stream().findFirst()
				: Optional.of(validFallbacks.get(0));
	}

	public State state() {
		return state;
	}

	/**
	 * Quarts in the same 16-quart square share an index: quarts 0 to 15 fall in region 0, and
	 * quart -1 falls in region -1 through floorDiv. floorMod keeps the index in [0, size) even for
	 * a negative hash, so size must be above zero, which selectId's isEmpty check ensures.
	 */
	private static int regionIndex(int quartX, int quartZ, int size) {
		long hash = Math.floorDiv(quartX, FALLBACK_REGION_QUARTS) * 0x9E3779B97F4A7C15L
				^ Math.floorDiv(quartZ, FALLBACK_REGION_QUARTS) * 0xC2B2AE3D27D4EB4FL;
		// Mixes the two region coordinates so neighbouring regions do not step through the list in
		// order.
		hash = (hash ^ (hash >>> 31)) * 0xBF58476D1CE4E5B9L;
		return (int) Math.floorMod(hash ^ (hash >>> 29), (long) size);
	}

	private static BiomeProfile profileOf(Map<ResourceLocation, BiomeProfile> profiles, ResourceLocation id) {
		BiomeProfile profile = profiles.get(id);
		return profile != null ? profile : profile(id, List.of(), Float.NaN, false);
	}

	/**
	 * Biomes match by dimension and water class; a profile without tags knows neither and matches
	 * any.
	 */
	private static boolean compatible(BiomeProfile disabled, BiomeProfile candidate) {
		return disabled.tags().isEmpty() || candidate.tags().isEmpty()
				|| disabled.dimensionClass() == candidate.dimensionClass() && disabled.isOcean() == candidate.isOcean();
	}

	private static double temperatureDistance(BiomeProfile disabled, BiomeProfile candidate) {
		// A missing temperature gives NaN. Mapping it to infinity puts unknown temperatures after
		// every known one, and they tie with each other, so precipitation and then the id decide.
		double distance = Math.abs(disabled.temperature() - candidate.temperature());
		return Double.isNaN(distance) ? Double.POSITIVE_INFINITY : distance;
	}

	public enum State {
		READY,
		NO_VALID_REPLACEMENT
	}

	/**
	 * Samples the unfiltered delegate at a quart, for decisions that look at what surrounds a
	 * disabled biome.
	 */
	@FunctionalInterface
	public interface DelegateSampler {
		@Nullable
		ResourceLocation sample(int quartX, int quartY, int quartZ);
	}

	public record BiomeProfile(ResourceLocation id, List<ResourceLocation> tags, float temperature, boolean precipitation) {
		private int dimensionClass() {
			// A biome with both tags counts as Nether. Zero covers untagged biomes as well as any
			// without a Nether or End tag.
			return tags.contains(IS_NETHER) ? 1 : tags.contains(IS_END) ? 2 : 0;
		}

		private boolean isOcean() {
			return tags.contains(IS_OCEAN) || tags.contains(IS_DEEP_OCEAN);
		}
	}
}
