/*
 * Defines the NeoForge config spec for disabled, fallback and replacement biome lists and keeps an
 * immutable, versioned snapshot of the validated values in an AtomicReference, so readers never
 * lock. Every write path (load and reload events, the setters and reloadFromDisk) holds
 * CONFIG_LOCK, updates the spec values and then calls refreshSnapshotLocked, which rebuilds the
 * snapshot and raises its version by one. The setters and reloadFromDisk also save the spec to
 * disk. reloadFromDisk reads the file through NightConfig, validates each key and restores the
 * previous values if any step throws. Fallback entries come from the legacy single key when the
 * file defines only that key.
 */
package com.example.biomeremover.config;

import com.electronwill.nightconfig.core.file.FileConfig;
import com.example.biomeremover.BiomeRemoverMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class BiomeRemoverConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<List<? extends String>> DISABLED_BIOMES = BUILDER
            .comment("Biome ids disabled for newly generated chunks. Example: [\"minecraft:desert\", \"biomesoplenty:lavender_field\"]")
            .defineListAllowEmpty("disabledBiomes", List.of(), BiomeRemoverConfig::isValidBiomeId);

    public static final ModConfigSpec.ConfigValue<String> FALLBACK_BIOME = BUILDER
            .comment("Legacy single fallback biome id used by older configs when fallbackBiomes is not present.")
            .define("fallbackBiome", "minecraft:plains", BiomeRemoverConfig::isValidBiomeId);

    /**
     * The default entry is a marker rather than a biome id, and isValidFallbackBiomeId accepts it
     * for that reason.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FALLBACK_BIOMES = BUILDER
            .comment("Fallback biome candidates for disabled biomes. Use [\"default:all_enabled\"] to reselect from the active biome source.")
            .defineListAllowEmpty("fallbackBiomes", List.of("default:all_enabled"), BiomeRemoverConfig::isValidFallbackBiomeId);

    /**
     * Each entry has the form from=to and is split at its first '='.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> REPLACEMENT_BIOMES = BUILDER
            .comment("Direct biome replacements that win before fallback selection. Format: [\"minecraft:forest=minecraft:plains\"].")
            .defineListAllowEmpty("replacementBiomes", List.of(), BiomeRemoverConfig::isValidReplacementEntry);

    public static final ModConfigSpec SPEC = BUILDER.build();

    public static final String DEFAULT_ALL_ENABLED_FALLBACK = "default:all_enabled";

    /**
     * Guards every change to the spec values and every snapshot publication; readers go through
     * snapshot() without taking it.
     */
    private static final Object CONFIG_LOCK = new Object();
    /**
     * This initial snapshot has version 0 and applies until the first load event replaces it.
     */
    private static final AtomicReference<EffectiveConfig> EFFECTIVE_CONFIG = new AtomicReference<>(
            new EffectiveConfig(Set.of(), List.of(DEFAULT_ALL_ENABLED_FALLBACK), List.of(), 0L));

    /**
     * The load and reload events set this path. While it is null, reloadFromDisk returns false and
     * configuredFallbackBiomes skips the legacy-key check.
     */
    private static volatile Path activeConfigPath;

    private BiomeRemoverConfig() {
    }

    /**
     * Each refresh gives the snapshot a higher version, so a caller can detect a config change by
     * comparing two versions.
     */
    public record EffectiveConfig(
            Set<ResourceLocation> disabledBiomes,
            List<String> fallbackBiomeEntries,
            List<String> replacementBiomeEntries,
            long version
    ) {
        /**
         * Copying into unmodifiable collections keeps the record immutable even if the caller
         * later changes the LinkedHashSet or ArrayList it passed in. The copies reject null
         * elements, and Set.copyOf does not keep insertion order.
         */
        public EffectiveConfig {
            disabledBiomes = Set.copyOf(disabledBiomes);
            fallbackBiomeEntries = List.copyOf(fallbackBiomeEntries);
            replacementBiomeEntries = List.copyOf(replacementBiomeEntries);
        }
    }

    public static void onConfigLoading(ModConfigEvent.Loading event) {
        // The spec is compared by identity, so config events from other mods are ignored.
        if (event.getConfig().getSpec() == SPEC) {
            synchronized (CONFIG_LOCK) {
                activeConfigPath = event.getConfig().getFullPath();
                refreshSnapshotLocked();
            }
        }
    }

    public static void onConfigReloading(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == SPEC) {
            synchronized (CONFIG_LOCK) {
                activeConfigPath = event.getConfig().getFullPath();
                refreshSnapshotLocked();
            }
        }
    }

    /**
     * Each getter below takes its own snapshot, so a caller that needs several fields to agree
     * should call snapshot() once and read the fields from that record.
     */
    public static EffectiveConfig snapshot() {
        return EFFECTIVE_CONFIG.get();
    }

    public static Set<ResourceLocation> getDisabledBiomes() {
        return snapshot().disabledBiomes();
    }

    public static List<String> getFallbackBiomeEntries() {
        return snapshot().fallbackBiomeEntries();
    }

    public static List<String> getReplacementBiomeEntries() {
        return snapshot().replacementBiomeEntries();
    }

    public static boolean isBiomeDisabled(ResourceLocation biomeId) {
        return snapshot().disabledBiomes().contains(biomeId);
    }

    public static long version() {
        return snapshot().version();
    }

    public static void setBiomeDisabled(ResourceLocation biomeId, boolean disabled) {
        synchronized (CONFIG_LOCK) {
            // The read-modify-write happens under the lock so that concurrent toggles cannot
            // overwrite each other. For example, {desert} with (forest, true) becomes {desert,
            // forest}. Removing an id that is absent leaves the set unchanged but still raises the
            // version and saves.
            Set<ResourceLocation> updated = new LinkedHashSet<>(snapshot().disabledBiomes());
            if (disabled) {
                updated.add(biomeId);
            } else {
                updated.remove(biomeId);
            }

            setDisabledBiomesLocked(updated);
        }
    }

    public static void setDisabledBiomes(Collection<ResourceLocation> biomeIds) {
        synchronized (CONFIG_LOCK) {
            setDisabledBiomesLocked(biomeIds);
        }
    }

    private static void setDisabledBiomesLocked(Collection<ResourceLocation> biomeIds) {
        // The ids are sorted as strings so the saved file has a stable order; for example, forest
        // then desert is written as desert, forest.
        List<String> serialized = biomeIds.stream()
                .map(ResourceLocation::toString)
                .sorted()
                .toList();
        DISABLED_BIOMES.set(serialized);
        // The snapshot is published before saving, so if SPEC.save throws, the in-memory state
        // already reflects the change.
        refreshSnapshotLocked();
        SPEC.save();
    }

    public static boolean reloadFromDisk() {
        synchronized (CONFIG_LOCK) {
            Path configPath = activeConfigPath;
            // The method returns false when no load event has recorded a path or when the file has
            // been deleted.
            if (configPath == null || !Files.exists(configPath)) {
                return false;
            }

            // These copies let the catch block restore every key if any later step fails.
            List<String> oldDisabled = List.copyOf(DISABLED_BIOMES.get());
            String oldFallback = FALLBACK_BIOME.get();
            List<String> oldFallbacks = List.copyOf(FALLBACK_BIOMES.get());
            List<String> oldReplacements = List.copyOf(REPLACEMENT_BIOMES.get());
            EffectiveConfig oldSnapshot = EFFECTIVE_CONFIG.get();

            // Each apply call throws IllegalArgumentException on a bad value after the earlier
            // keys have already been set, and the catch block undoes those partial writes.
            try (FileConfig fileConfig = FileConfig.of(configPath)) {
                fileConfig.load();
                applyLoadedList(fileConfig, "disabledBiomes", DISABLED_BIOMES, List.of(), BiomeRemoverConfig::isValidBiomeId);
                applyLoadedString(fileConfig, "fallbackBiome", FALLBACK_BIOME, "minecraft:plains", BiomeRemoverConfig::isValidBiomeId);
                applyLoadedList(fileConfig, "fallbackBiomes", FALLBACK_BIOMES, List.of(DEFAULT_ALL_ENABLED_FALLBACK), BiomeRemoverConfig::isValidFallbackBiomeId);
                applyLoadedList(fileConfig, "replacementBiomes", REPLACEMENT_BIOMES, List.of(), BiomeRemoverConfig::isValidReplacementEntry);
                refreshSnapshotLocked();
                SPEC.save();
                return true;
            } catch (RuntimeException exception) {
                DISABLED_BIOMES.set(oldDisabled);
                FALLBACK_BIOME.set(oldFallback);
                FALLBACK_BIOMES.set(oldFallbacks);
                REPLACEMENT_BIOMES.set(oldReplacements);
                // A failed save comes after the new snapshot is published, so it is rebuilt
                // from the restored values.
                if (EFFECTIVE_CONFIG.get() != oldSnapshot) {
                    refreshSnapshotLocked();
                }
                BiomeRemoverMod.LOGGER.error("Biome Remover config reload failed; retaining the previous valid configuration.", exception);
                return false;
            }
        }
    }

    /**
     * Must run with CONFIG_LOCK held. Entries that fail to parse are logged and skipped instead of
     * failing the refresh, so the snapshot holds only well-formed values even if the spec values
     * do not.
     */
    private static void refreshSnapshotLocked() {
        Set<ResourceLocation> disabledBiomes = new LinkedHashSet<>();
        for (String rawId : DISABLED_BIOMES.get()) {
            ResourceLocation biomeId = ResourceLocation.tryParse(rawId);
            if (biomeId != null) {
                disabledBiomes.add(biomeId);
            } else {
                BiomeRemoverMod.LOGGER.warn("Ignoring invalid biome id '{}' in config.", rawId);
            }
        }

        List<String> fallbackBiomes = new ArrayList<>();
        for (String rawId : configuredFallbackBiomes()) {
            if (DEFAULT_ALL_ENABLED_FALLBACK.equals(rawId) || ResourceLocation.tryParse(rawId) != null) {
                fallbackBiomes.add(rawId);
            } else {
                BiomeRemoverMod.LOGGER.warn("Ignoring invalid fallback biome id '{}' in config.", rawId);
            }
        }

        List<String> replacementBiomes = new ArrayList<>();
        for (String rawReplacement : REPLACEMENT_BIOMES.get()) {
            if (isValidReplacementEntry(rawReplacement)) {
                replacementBiomes.add(rawReplacement);
            } else {
                BiomeRemoverMod.LOGGER.warn("Ignoring invalid replacement biome entry '{}' in config.", rawReplacement);
            }
        }

        // The version is read and then set without compare-and-set, which gives each refresh a
        // unique version only because the lock serialises all callers.
        EffectiveConfig previous = EFFECTIVE_CONFIG.get();
        EffectiveConfig next = new EffectiveConfig(disabledBiomes, fallbackBiomes, replacementBiomes, previous.version() + 1L);
        EFFECTIVE_CONFIG.set(next);
        BiomeRemoverMod.LOGGER.info("Configured fallback biome entries: {}", next.fallbackBiomeEntries());
    }

    private static List<String> configuredFallbackBiomes() {
        // The legacy check reads the file text on every refresh and does not rely on spec values,
        // because the spec reports a default for fallbackBiomes even when the file lacks that key.
        Path configPath = activeConfigPath;
        // Older configs only define the single legacy key
        if (configPath != null && configFileContains(configPath, "fallbackBiome") && !configFileContains(configPath, "fallbackBiomes")) {
            return List.of(FALLBACK_BIOME.get());
        }

        return FALLBACK_BIOMES.get().stream()
                .map(String::valueOf)
                .toList();
    }

    /**
     * Matches a trimmed line that starts with the key followed by '=' or ' ='. A fallbackBiomes
     * line therefore does not match the key fallbackBiome, because the next character is 's'. An
     * IOException counts as absent, so the legacy path is not taken.
     */
    private static boolean configFileContains(Path configPath, String key) {
        try {
            if (!Files.exists(configPath)) {
                return false;
            }

            return Files.readAllLines(configPath).stream()
                    .map(String::trim)
                    .anyMatch(line -> line.startsWith(key + "=") || line.startsWith(key + " ="));
        } catch (IOException exception) {
            return false;
        }
    }

    private static void applyLoadedString(FileConfig fileConfig, String key, ModConfigSpec.ConfigValue<String> value,
                                          String defaultValue, Predicate<Object> validator) {
        // A missing key falls back to the default value, and the raw object is validated before it
        // is converted to a string.
        Object loadedValue = fileConfig.contains(key) ? fileConfig.<Object>get(key) : defaultValue;
        if (!validator.test(loadedValue)) {
            throw new IllegalArgumentException("Invalid value for configuration key " + key);
        }

        value.set(String.valueOf(loadedValue));
    }

    private static void applyLoadedList(FileConfig fileConfig, String key, ModConfigSpec.ConfigValue<List<? extends String>> value,
                                        List<String> defaultValue, Predicate<Object> validator) {
        // A value that is not a list rejects the key. List elements are converted to strings
        // first, and a single failing entry rejects the whole key instead of being dropped.
        Object loadedValue = fileConfig.contains(key) ? fileConfig.<Object>get(key) : defaultValue;
        if (!(loadedValue instanceof List<?> loadedList)) {
            throw new IllegalArgumentException("Invalid list for configuration key " + key);
        }

        List<String> values = loadedList.stream()
                .map(String::valueOf)
                .toList();
        if (!values.stream().allMatch(validator)) {
            throw new IllegalArgumentException("Invalid list entry for configuration key " + key);
        }

        value.set(values);
    }

    private static boolean isValidBiomeId(Object value) {
        // tryParse returns null for a malformed id instead of throwing, so this check never
        // throws.
        return value instanceof String stringValue && ResourceLocation.tryParse(stringValue) != null;
    }

    private static boolean isValidFallbackBiomeId(Object value) {
        return value instanceof String stringValue
                && (DEFAULT_ALL_ENABLED_FALLBACK.equals(stringValue) || ResourceLocation.tryParse(stringValue) != null);
    }

    private static boolean isValidReplacementEntry(Object value) {
        if (!(value instanceof String stringValue)) {
            return false;
        }

        // The split limit of 2 keeps any further '=' in the target, so "a:b=c:d=e" gives target
        // "c:d=e", which fails to parse. The trim calls accept spaces around '=', as in
        // "minecraft:forest = minecraft:plains".
        String[] parts = stringValue.split("=", 2);
        return parts.length == 2
                && ResourceLocation.tryParse(parts[0].trim()) != null
                && ResourceLocation.tryParse(parts[1].trim()) != null;
    }

    /**
     * Returns a new mutable list on each call holding the same two ids shown in the disabledBiomes
     * comment.
     */
    public static List<String> exampleConfigValue() {
        List<String> example = new ArrayList<>();
        example.add("minecraft:desert");
        example.add("biomesoplenty:lavender_field");
        return example;
    }
}
