/*
 * Decides for each biome cell whether a biome from a delegate source must be swapped, and for
 * which biome. The constructor takes a config snapshot, maps each distinct holder to its registry
 * id and marks the disabled holders. It also parses direct replacements and fallback candidates,
 * builds a tag and climate profile for each available biome and hands all of it to
 * BiomeReplacementPolicy; after that the instance only reads its state. replacementFor returns
 * enabled holders unchanged, asks the policy about disabled ones and turns the chosen id back into
 * a holder. Warnings are deduplicated through static flags and sets, so each is logged once per
 * JVM, not once per controller.
 */
package com.example.biomeremover.biome;

import com.example.biomeremover.BiomeRemoverMod;
import com.example.biomeremover.config.BiomeRemoverConfig;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * Holds a pure biome replacement decision object for the current config.
 *
 * <p>The controller translates between holders and biome ids, then delegates the actual replacement
 * decision to {@link BiomeReplacementPolicy}.</p>
 */
public final class BiomeDisableController {
	/**
	 * compareAndSet(false, true) succeeds for exactly one caller across all threads and instances,
	 * so each of these warnings appears at most once.
	 */
	private static final AtomicBoolean NULL_BIOME_HOLDER_WARNING_LOGGED = new AtomicBoolean();
	private static final AtomicBoolean UNRESOLVED_BIOME_HOLDER_WARNING_LOGGED = new AtomicBoolean();
	/**
	 * Concurrent sets keyed by biome id: add returns true only on first insertion, so an id is
	 * warned about once even when several controllers are built.
	 */
	private static final Set<ResourceLocation> INVALID_FALLBACK_WARNINGS = ConcurrentHashMap.newKeySet();
	private static final Set<ResourceLocation> INVALID_DIRECT_REPLACEMENT_WARNINGS = ConcurrentHashMap.newKeySet();
	private static final Set<ResourceLocation> MISSING_REPLACEMENT_WARNINGS = ConcurrentHashMap.newKeySet();

	private final Set<ResourceLocation> disabledBiomes;
	private final Map<ResourceLocation, Holder<Biome>> availableBiomeHolders;
	private final Map<ResourceLocation, ResourceLocation> directReplacements;
	private final List<ResourceLocation> configuredFallbackCandidates;
	private final BiomeReplacementPolicy replacementPolicy;
	/**
	 * Identity-keyed so that a lookup for each cell hashes the reference only; a holder without a
	 * resource key maps to a null id.
	 */
	private final Map<Holder<Biome>, ResourceLocation> sourceBiomeIds;
	private final Map<Holder<Biome>, ResourceLocation> disabledHolders;
	/**
	 * Null when the policy reports no safe fallback or when that id has no holder in this source.
	 */
	@Nullable
	private final Holder<Biome> safeFallback;

	public BiomeDisableController(Collection<Holder<Biome>> availableBiomes) {
		this(availableBiomes, BiomeRemoverConfig.snapshot());
	}

	/**
	 * Creates a controller for an already-taken configuration snapshot.
	 */
	BiomeDisableController(Collection<Holder<Biome>> availableBiomes,
			BiomeRemoverConfig.EffectiveConfig configuration) {
		this.disabledBiomes = configuration.disabledBiomes();

		Map<Holder<Biome>, ResourceLocation> ids = new IdentityHashMap<>();
		Map<ResourceLocation, Holder<Biome>> holders = new LinkedHashMap<>();
		Map<Holder<Biome>, ResourceLocation> disabled = new IdentityHashMap<>();
		for (Holder<Biome> holder : availableBiomes) {
			// A holder object seen before is skipped, even one that mapped to null, so it is
			// neither re-read nor re-warned.
			if (ids.containsKey(holder)) {
				continue;
			}
			ResourceLocation id = readBiomeId(holder);
			ids.put(holder, id);
			if (id != null) {
				// putIfAbsent keeps the first holder for an id, so replacements resolve to that
				// holder; any later holder with the same id is still marked disabled in the
				// identity map.
				holders.putIfAbsent(id, holder);
				if (disabledBiomes.contains(id)) {
					disabled.put(holder, id);
				}
			}
		}
		this.sourceBiomeIds = Collections.unmodifiableMap(ids);
		this.disabledHolders = Collections.unmodifiableMap(disabled);

		// Map.copyOf gives an immutable map with no defined iteration order, so the profiles built
		// below do not follow the source's biome order.
		this.availableBiomeHolders = Map.copyOf(holders);
		this.directReplacements = parseDirectReplacements(configuration.replacementBiomeEntries());
		this.configuredFallbackCandidates = determineConfiguredFallbackCandidates(configuration.fallbackBiomeEntries());
		Map<ResourceLocation, BiomeReplacementPolicy.BiomeProfile> profiles = new LinkedHashMap<>();
		availableBiomeHolders.forEach((biomeId, holder) -> {
			// An unbound holder gets a profile with no tags, NaN temperature and no precipitation,
			// so the policy still knows its id without reading an absent value.
			if (holder.isBound()) {
				Biome biome = holder.value();
				profiles.put(biomeId, BiomeReplacementPolicy.profile(
						biomeId,
						holder.tags().map(tag -> tag.location()).toList(),
						biome.getBaseTemperature(),
						biome.hasPrecipitation()
				));
			} else {
				profiles.put(biomeId, BiomeReplacementPolicy.profile(biomeId, List.of(), Float.NaN, false));
			}
		});
		this.replacementPolicy = new BiomeReplacementPolicy(
				availableBiomeHolders.keySet(),
				disabledBiomes,
				directReplacements,
				configuredFallbackCandidates,
				profiles
		);
		this.safeFallback = replacementPolicy.safeFallback().map(availableBiomeHolders::get).orElse(null);

		// Each distinct disabled id is probed once at quart (0,0,0); a null there is treated as
		// having no replacement and logged once.
		disabledHolders.values().stream()
				.distinct()
				.filter(biomeId -> replacementPolicy.selectId(biomeId, 0, 0, 0) == null)
				.forEach(this::warnMissingReplacement);
		warnInvalidConfiguredCandidates();
		BiomeRemoverMod.LOGGER.info(
				"Biome source replacement policy resolved {} enabled candidates and {} configured fallback candidates.",
				countEnabledAvailableBiomes(),
				configuredFallbackCandidates.size()
		);
	}

	/**
	 * True whenever the config disables anything, even biomes this source never produces;
	 * needsReplacement checks that a disabled biome is actually present here.
	 */
	public boolean hasDisabledBiomes() {
		return !disabledBiomes.isEmpty();
	}

	public boolean needsReplacement() {
		return !disabledHolders.isEmpty();
	}

	boolean hasNoValidReplacement() {
		return replacementPolicy.state() == BiomeReplacementPolicy.State.NO_VALID_REPLACEMENT;
	}

	@Nullable
	public Holder<Biome> resolveFallbackBiomeSafely() {
		return this.safeFallback;
	}

	/**
	 * A null holder gives an empty list, and an unmapped or keyless holder gives only itself.
	 * Otherwise the policy's possible outputs are mapped to holders; ids with no holder here are
	 * dropped, and so are duplicates.
	 */
	public List<Holder<Biome>> possibleReplacements(@Nullable Holder<Biome> originalBiome) {
		ResourceLocation biomeId = resolveBiomeId(originalBiome);
		if (biomeId == null) {
			return originalBiome == null ? List.of() : List.of(originalBiome);
		}
		return replacementPolicy.possibleOutputs(biomeId).stream()
				.map(this.availableBiomeHolders::get)
				.filter(Objects::nonNull)
				.distinct()
				.toList();
	}

	@Nullable
	public Holder<Biome> replacementFor(@Nullable Holder<Biome> originalBiome) {
		// Decides at the origin quart with no sampler.
		return replacementFor(originalBiome, 0, 0, 0, null);
	}

	/**
	 * Performs the per-cell replacement decision. Disabled holders are resolved through the
	 * precomputed reverse map before the policy picks a replacement at the given quart.
	 */
	@Nullable
	public Holder<Biome> replacementFor(@Nullable Holder<Biome> originalBiome, int quartX, int quartY, int quartZ,
			@Nullable BiomeReplacementPolicy.DelegateSampler sampler) {
		// A null cell falls back to the safe fallback, which may itself be null.
		if (originalBiome == null) {
			warnNullBiomeHolder();
			return resolveFallbackBiomeSafely();
		}

		// Enabled holders, and holders that were not in the construction list, return at once
		// without touching the policy or the lookup metric.
		ResourceLocation biomeId = disabledHolders.get(originalBiome);
		if (biomeId == null) {
			return originalBiome;
		}
		BiomePerformanceMetrics.recordDisabledLookup();
		ResourceLocation replacementId = replacementPolicy.selectId(biomeId, quartX, quartY, quartZ);
		return replacementId == null
				? originalBiome
				: this.availableBiomeHolders.get(replacementId);
	}

	private List<ResourceLocation> determineConfiguredFallbackCandidates(List<String> fallbackEntries) {
		// The all-enabled sentinel is dropped before parsing, and unparsable entries are silently
		// discarded; the remaining ids keep their config order.
		return fallbackEntries.stream()
				.filter(entry -> !BiomeRemoverConfig.DEFAULT_ALL_ENABLED_FALLBACK.equals(entry))
				.map(ResourceLocation::tryParse)
				.filter(id -> id != null)
				.toList();
	}

	private Map<ResourceLocation, ResourceLocation> parseDirectReplacements(List<String> replacementEntries) {
		Map<ResourceLocation, ResourceLocation> replacements = new LinkedHashMap<>();
		for (String replacementEntry : replacementEntries) {
			// Example: "minecraft:desert = minecraft:plains" splits at the first '=' into two
			// trimmed ids. An entry with no '=' or with an unparsable side is skipped, and a later
			// entry for the same source replaces an earlier one.
			String[] parts = replacementEntry.split("=", 2);
			if (parts.length != 2) {
				continue;
			}

			ResourceLocation sourceId = ResourceLocation.tryParse(parts[0].trim());
			ResourceLocation replacementId = ResourceLocation.tryParse(parts[1].trim());
			if (sourceId != null && replacementId != null) {
				replacements.put(sourceId, replacementId);
			}
		}
		return Map.copyOf(replacements);
	}

	@Nullable
	ResourceLocation resolveBiomeId(@Nullable Holder<Biome> holder) {
		return this.sourceBiomeIds.get(holder);
	}

	@Nullable
	private ResourceLocation readBiomeId(@Nullable Holder<Biome> holder) {
		if (holder == null) {
			warnNullBiomeHolder();
			return null;
		}

		// A direct holder without a resource key yields null plus a one-time warning, so such a
		// biome can never count as disabled.
		return holder.unwrapKey()
				.map(key -> key.location())
				.orElseGet(() -> {
					if (UNRESOLVED_BIOME_HOLDER_WARNING_LOGGED.compareAndSet(false, true)) {
						BiomeRemoverMod.LOGGER.warn("Biome holder could not be resolved to a ResourceLocation. Keeping the delegate result.");
					}
					return null;
				});
	}

	private long countEnabledAvailableBiomes() {
		return this.availableBiomeHolders.keySet().stream()
				.filter(biomeId -> !disabledBiomes.contains(biomeId))
				.count();
	}

	private void warnInvalidConfiguredCandidates() {
		for (ResourceLocation fallbackId : configuredFallbackCandidates) {
			// A candidate counts as valid only if it is enabled and present in this source; every
			// other candidate is warned about once per id.
			if (!disabledBiomes.contains(fallbackId) && availableBiomeHolders.containsKey(fallbackId)) {
				continue;
			}

			warnInvalidFallback(fallbackId);
		}

		for (ResourceLocation replacementId : directReplacements.values()) {
			if (!disabledBiomes.contains(replacementId) && availableBiomeHolders.containsKey(replacementId)) {
				continue;
			}

			warnInvalidDirectReplacement(replacementId);
		}
	}

	private void warnInvalidFallback(ResourceLocation fallbackId) {
		if (INVALID_FALLBACK_WARNINGS.add(fallbackId)) {
			BiomeRemoverMod.LOGGER.warn(
					"Configured fallback biome {} is outside the active biome source, disabled, or missing and will be skipped.",
					fallbackId
			);
		}
	}

	private void warnInvalidDirectReplacement(ResourceLocation replacementId) {
		if (INVALID_DIRECT_REPLACEMENT_WARNINGS.add(replacementId)) {
			BiomeRemoverMod.LOGGER.warn(
					"Configured replacement biome {} is outside the active biome source, disabled, or missing and will be skipped.",
					replacementId
			);
		}
	}

	private void warnNullBiomeHolder() {
		if (NULL_BIOME_HOLDER_WARNING_LOGGED.compareAndSet(false, true)) {
			BiomeRemoverMod.LOGGER.warn("Received null biome holder while resolving biome replacement. Keeping the delegate result when possible.");
		}
	}

	private void warnMissingReplacement(ResourceLocation biomeId) {
		if (MISSING_REPLACEMENT_WARNINGS.add(biomeId)) {
			BiomeRemoverMod.LOGGER.warn(
					"Disabled biome {} has no enabled compatible candidate in the active biome source. Keeping the delegate result for world stability.",
					biomeId
			);
		}
	}
}
