/*
 * Tests BiomeReplacementPolicy, which maps a disabled biome id and a quart position to the id to
 * use instead. The policy is built from available ids, disabled ids, direct replacements,
 * configured fallbacks and per-biome profiles of tags, temperature and precipitation. The expected
 * order is a valid direct replacement, then configured fallbacks spread by region, then a
 * compatible enabled biome, else null. A safe fallback and a state report whether any replacement
 * exists, and no answer may depend on input iteration order.
 */
package com.example.biomeremover.biome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class BiomeReplacementPolicyTest {
	private static final ResourceLocation PLAINS = id("plains");
	private static final ResourceLocation FOREST = id("forest");
	private static final ResourceLocation DARK_FOREST = id("dark_forest");
	private static final ResourceLocation FLOWER_FOREST = id("flower_forest");
	private static final ResourceLocation DESERT = id("desert");
	private static final ResourceLocation SAVANNA = id("savanna");
	private static final ResourceLocation OCEAN = id("ocean");
	private static final ResourceLocation WARM_OCEAN = id("warm_ocean");
	private static final ResourceLocation NETHER_WASTES = id("nether_wastes");
	private static final ResourceLocation MODDED = ResourceLocation.parse("examplemod:grove");

	/**
	 * Land biomes carry only is_overworld, oceans add is_ocean, nether_wastes has is_nether alone,
	 * and the modded grove has no tags and a NaN temperature.
	 */
	private static final Map<ResourceLocation, BiomeReplacementPolicy.BiomeProfile> PROFILES = Map.of(
			PLAINS, land(PLAINS, 0.8F, true),
			FOREST, land(FOREST, 0.7F, true),
			DARK_FOREST, land(DARK_FOREST, 0.7F, true),
			FLOWER_FOREST, land(FLOWER_FOREST, 0.7F, true),
			DESERT, land(DESERT, 2.0F, false),
			SAVANNA, land(SAVANNA, 2.0F, false),
			OCEAN, BiomeReplacementPolicy.profile(OCEAN, List.of(id("is_overworld"), id("is_ocean")), 0.5F, true),
			WARM_OCEAN, BiomeReplacementPolicy.profile(WARM_OCEAN, List.of(id("is_overworld"), id("is_ocean")), 0.5F, true),
			NETHER_WASTES, BiomeReplacementPolicy.profile(NETHER_WASTES, List.of(id("is_nether")), 2.0F, false),
			MODDED, BiomeReplacementPolicy.profile(MODDED, List.of(), Float.NaN, false));

	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("minecraft", path);
	}

	private static BiomeReplacementPolicy.BiomeProfile land(ResourceLocation id, float temperature, boolean precipitation) {
		return BiomeReplacementPolicy.profile(id, List.of(id("is_overworld")), temperature, precipitation);
	}

	/**
	 * Every profiled id except the modded one is available; tests vary only what is disabled and
	 * configured.
	 */
	private static BiomeReplacementPolicy policy(Set<ResourceLocation> disabled, Map<ResourceLocation, ResourceLocation> direct,
			List<ResourceLocation> fallbacks) {
		Set<ResourceLocation> vanilla = new LinkedHashSet<>(PROFILES.keySet());
		vanilla.remove(MODDED);
		return new BiomeReplacementPolicy(vanilla, disabled, direct, fallbacks, PROFILES);
	}

	@Test
	void directReplacementComesBeforeConfiguredFallbacksBeforeCompatibleReselection() {
		Set<ResourceLocation> disabled = Set.of(FOREST, DESERT, OCEAN);
		BiomeReplacementPolicy reselecting = policy(disabled, Map.of(FOREST, PLAINS), List.of());
		assertEquals(PLAINS, reselecting.selectId(FOREST, 0, 0, 0));
		// Land stays land and ocean stays ocean; then the closest temperature, then the id.
		assertEquals(SAVANNA, reselecting.selectId(DESERT, 0, 0, 0));
		assertEquals(WARM_OCEAN, reselecting.selectId(OCEAN, 0, 0, 0));
		assertEquals(PLAINS, reselecting.selectId(PLAINS, 0, 0, 0));

		BiomeReplacementPolicy configured = policy(disabled, Map.of(FOREST, PLAINS), List.of(SAVANNA, DARK_FOREST));
		assertEquals(PLAINS, configured.selectId(FOREST, 0, 0, 0));
		// With fallbacks configured, a disabled id with no direct entry lists them in configured
		// order.
		assertEquals(List.of(SAVANNA, DARK_FOREST), configured.possibleOutputs(OCEAN));
		// One region of 16 quarts keeps one fallback; across regions both are used.
		assertEquals(configured.selectId(OCEAN, 16, 0, 16), configured.selectId(OCEAN, 31, 40, 31));
		// The pair above also differs in height, 0 against 40, yet must agree; here x steps 16
		// quarts across 32 regions and both fallbacks must turn up.
		Set<ResourceLocation> chosen = new LinkedHashSet<>();
		for (int region = 0; region < 32; region++) {
			chosen.add(configured.selectId(OCEAN, region * 16, 0, 0));
		}
		assertEquals(Set.of(SAVANNA, DARK_FOREST), chosen);
	}

	@Test
	void invalidDirectAndConfiguredEntriesAreSkipped() {
		// FOREST points at DESERT, which is disabled, DESERT at an unavailable id, and no fallback
		// is both available and enabled. So FOREST reselects DARK_FOREST (tied at 0.7 with
		// FLOWER_FOREST, first by id) and DESERT reselects SAVANNA (same 2.0).
		BiomeReplacementPolicy policy = policy(Set.of(FOREST, DESERT), Map.of(FOREST, DESERT, DESERT, id("missing")),
				List.of(id("missing"), DESERT, FOREST));
		assertEquals(DARK_FOREST, policy.selectId(FOREST, 0, 0, 0));
		assertEquals(SAVANNA, policy.selectId(DESERT, 0, 0, 0));
		// No configured entry is usable, and dark_forest comes first by id among the enabled ids.
		assertEquals(Optional.of(DARK_FOREST), policy.safeFallback());
	}

	@Test
	void withoutACompatibleCandidateTheIdIsKeptAndWithoutAnyTheStateSaysSo() {
		BiomeReplacementPolicy policy = policy(Set.of(NETHER_WASTES), Map.of(), List.of());
		// nether_wastes is the only is_nether biome and every available biome has tags, so nothing
		// is compatible: null is expected, and its only possible output is itself.
		assertNull(policy.selectId(NETHER_WASTES, 0, 0, 0));
		assertEquals(List.of(NETHER_WASTES), policy.possibleOutputs(NETHER_WASTES));
		assertEquals(BiomeReplacementPolicy.State.READY, policy.state());
		// A biome without tags matches any dimension, but its unknown temperature ranks last.
		Set<ResourceLocation> withModded = Set.of(NETHER_WASTES, PLAINS, FOREST, SAVANNA, MODDED);
		assertEquals(MODDED, new BiomeReplacementPolicy(withModded, Set.of(NETHER_WASTES), Map.of(), List.of(), PROFILES)
				.selectId(NETHER_WASTES, 0, 0, 0));
		// Forest has precipitation and savanna does not, yet savanna beats the NaN grove, so a
		// precipitation mismatch does not rule a candidate out.
		assertEquals(SAVANNA, new BiomeReplacementPolicy(Set.of(FOREST, SAVANNA, MODDED), Set.of(FOREST), Map.of(), List.of(), PROFILES)
				.selectId(FOREST, 0, 0, 0));

		// Every id is disabled, including the single fallback plains, so no replacement exists
		// even for plains.
		BiomeReplacementPolicy everything = policy(PROFILES.keySet(), Map.of(), List.of(PLAINS));
		assertEquals(Optional.empty(), everything.safeFallback());
		assertEquals(BiomeReplacementPolicy.State.NO_VALID_REPLACEMENT, everything.state());
		assertNull(everything.selectId(PLAINS, 0, 0, 0));
	}

	@Test
	void safeFallbackIsTheFirstValidConfiguredCandidateElseTheFirstEnabledId() {
		// Forest is skipped as disabled, leaving savanna as the first valid configured entry.
		assertEquals(Optional.of(SAVANNA), policy(Set.of(FOREST), Map.of(), List.of(FOREST, SAVANNA, PLAINS)).safeFallback());
		assertEquals(Optional.of(DARK_FOREST), policy(Set.of(FOREST), Map.of(), List.of()).safeFallback());
	}

	@Test
	void answersDoNotDependOnTheOrderOfTheGivenSetsAndMaps() {
		List<ResourceLocation> ids = new ArrayList<>(PROFILES.keySet());
		ids.remove(MODDED);
		Collections.sort(ids);
		List<ResourceLocation> reversed = new ArrayList<>(ids);
		Collections.reverse(reversed);
		Set<ResourceLocation> disabled = Set.of(FOREST, OCEAN, DESERT);
		BiomeReplacementPolicy sorted = ordered(ids, disabled);
		BiomeReplacementPolicy backwards = ordered(reversed, disabled);
		// Each disabled id is checked at x from -64 to 60 in steps of 4, with z mirrored, under
		// both orderings.
		for (ResourceLocation id : disabled) {
			assertEquals(sorted.possibleOutputs(id), backwards.possibleOutputs(id));
			for (int quart = -64; quart < 64; quart += 4) {
				assertEquals(sorted.selectId(id, quart, 0, -quart), backwards.selectId(id, quart, 0, -quart));
			}
		}
		assertEquals(sorted.safeFallback(), backwards.safeFallback());
	}

	/**
	 * Insertion-ordered collections make available, disabled and profiles iterate in the given
	 * order, so the two builds differ only in that order.
	 */
	private static BiomeReplacementPolicy ordered(List<ResourceLocation> order, Set<ResourceLocation> disabled) {
		Set<ResourceLocation> available = new LinkedHashSet<>(order);
		Set<ResourceLocation> disabledInOrder = new LinkedHashSet<>();
		Map<ResourceLocation, BiomeReplacementPolicy.BiomeProfile> profiles = new LinkedHashMap<>();
		order.forEach(id -> profiles.put(id, PROFILES.get(id)));
		order.stream().filter(disabled::contains).forEach(disabledInOrder::add);
		return new BiomeReplacementPolicy(available, disabledInOrder, Map.of(), List.of(), profiles);
	}
}
