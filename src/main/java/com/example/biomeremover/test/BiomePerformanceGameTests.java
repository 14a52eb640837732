/*
 * Times fresh chunk generation in every server level under a biome-disabling scenario named by the
 * biomeremover.perf.scenario property. It logs the time with the BiomePerformanceMetrics counters
 * as one BIOME_PERF line. The scenario's disabled set is written to the static BiomeRemoverConfig
 * unless biomeremover.perf.disableFilter is true, and visual scenarios first log overworld biome
 * samples as BIOME_VISUAL lines. A warmup grid runs before the counters are reset, so the timed
 * grid and the metrics cover the same chunks.
 */
package com.example.biomeremover.test;

import com.example.biomeremover.BiomeRemoverMod;
import com.example.biomeremover.biome.BiomePerformanceMetrics;
import com.example.biomeremover.biome.FilteringBiomeSource;
import com.example.biomeremover.config.BiomeRemoverConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Measures fresh-chunk generation. */
@PrefixGameTestTemplate(false)
@GameTestHolder("biomeremover")
public final class BiomePerformanceGameTests {
    private BiomePerformanceGameTests() {
    }

    @GameTest(template = "empty", templateNamespace = "minecraft")
    public static void benchmarkFreshChunkGeneration(GameTestHelper helper) {
        // An unset or blank scenario makes the test pass without benchmarking.
        String scenario = System.getProperty("biomeremover.perf.scenario");
        if (scenario == null || scenario.isBlank()) {
            helper.succeed();
            return;
        }

        List<ServerLevel> levels = new ArrayList<>();
        helper.getLevel().getServer().getAllLevels().forEach(levels::add);
        boolean disableFilter = Boolean.getBoolean("biomeremover.perf.disableFilter");
        // With the filter flag set, the config is left untouched, which gives a baseline run.
        if (!disableFilter) {
            BiomeRemoverConfig.setDisabledBiomes(disabledForScenario(scenario, levels));
        }
        // visual-matrix logs each of six scenarios under its own disabled set; the last one,
        // visual-mixed, stays active for the timed run below.
        if (scenario.equals("visual-matrix")) {
            for (String visualScenario : List.of(
                    "visual-forest", "visual-desert", "visual-ocean",
                    "visual-frozen-ocean", "visual-mushroom", "visual-mixed")) {
                BiomeRemoverConfig.setDisabledBiomes(
                        disabledForScenario(visualScenario, levels));
                logVisualSamples(visualScenario, levels);
            }
        } else if (scenario.startsWith("visual-")) {
            logVisualSamples(scenario, levels);
        }

        // Both values are chunk coordinates; the defaults time a 5x5 grid centred on chunk
        // 4096,4096 in each level.
        int origin = Integer.getInteger("biomeremover.perf.origin", 4096);
        int radius = Integer.getInteger("biomeremover.perf.radius", 2);

        // Separate warmup coordinates from the measured area.
        int warmupRadius = Math.min(1, radius);
        // The warmup radius is capped at 1, so with the default radius a 3x3 grid centred at
        // origin+2048 is generated in every level first.
        for (ServerLevel level : levels) {
            generateChunkGrid(level, origin + 2048, warmupRadius);
        }
        // Resetting after the warmup keeps warmup lookups out of the logged counters.
        BiomePerformanceMetrics.reset();

        long started = System.nanoTime();
        long chunkCount = 0;
        for (ServerLevel level : levels) {
            chunkCount += generateChunkGrid(level, origin, radius);
        }
        long elapsedNanos = System.nanoTime() - started;
        BiomePerformanceMetrics.Snapshot metrics = BiomePerformanceMetrics.snapshot();
        // Elapsed time is logged as fractional milliseconds; for example, 1,500,000 ns is logged
        // as 1.5.
        BiomeRemoverMod.LOGGER.info(
                "BIOME_PERF scenario={} chunks={} elapsedMs={} filteringLookups={}"
                        + " delegateSamples={} replacementCalls={} disabledLookups={}"
                        + " nearbySamples={} avgNearby={} maxNearby={}"
                        + " extraDelegateSamples={}",
                scenario, chunkCount, elapsedNanos / 1_000_000.0,
                metrics.filteringLookups(), metrics.delegateSamples(),
                metrics.replacementCalls(), metrics.disabledLookups(),
                metrics.nearbySamples(),
                metrics.averageNearbySamplesPerDisabledLookup(),
                metrics.maxNearbySamplesPerLookup(), metrics.extraDelegateSamples());
        helper.succeed();
    }

    /**
     * Requests the (2*radius+1)^2 chunks around chunk (origin, origin) at FULL status, generating
     * any that are absent. It returns how many it requested whether or not they were already
     * loaded, so radius 2 gives 25.
     */
    private static long generateChunkGrid(ServerLevel level, int origin, int radius) {
        long generated = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                level.getChunk(origin + x, origin + z, ChunkStatus.FULL, true);
                generated++;
            }
        }
        return generated;
    }

    /**
     * Maps a scenario name to the biome ids to disable. all-disabled takes every id advertised by
     * any level's unfiltered source, and an unknown name throws IllegalArgumentException, which
     * fails the test.
     */
    private static Set<ResourceLocation> disabledForScenario(
            String scenario, List<ServerLevel> levels) {
        return switch (scenario) {
            case "none" -> Set.of();
            case "one-common" -> ids("minecraft:plains");
            case "several" -> ids("minecraft:plains", "minecraft:forest",
                    "minecraft:birch_forest", "minecraft:taiga", "minecraft:desert");
            case "contiguous" -> ids(
                    "minecraft:plains", "minecraft:sunflower_plains",
                    "minecraft:forest", "minecraft:flower_forest",
                    "minecraft:birch_forest", "minecraft:old_growth_birch_forest",
                    "minecraft:dark_forest",
                    "minecraft:taiga", "minecraft:old_growth_pine_taiga",
                    "minecraft:old_growth_spruce_taiga", "minecraft:snowy_taiga",
                    "minecraft:desert", "minecraft:savanna",
                    "minecraft:windswept_hills", "minecraft:meadow", "minecraft:grove",
                    "minecraft:snowy_plains", "minecraft:ice_spikes",
                    "minecraft:ocean", "minecraft:deep_ocean", "minecraft:frozen_ocean");
            case "all-disabled" -> allSourceBiomes(levels);
            case "visual-matrix" -> Set.of();
            case "visual-forest" -> ids("minecraft:forest");
            case "visual-desert" -> ids("minecraft:desert");
            case "visual-ocean" -> ids("minecraft:ocean");
            case "visual-frozen-ocean" -> ids("minecraft:frozen_ocean");
            case "visual-mushroom" -> ids("minecraft:mushroom_fields");
            case "visual-mixed" -> ids("minecraft:forest", "minecraft:desert",
                    "minecraft:ocean", "minecraft:frozen_ocean",
                    "minecraft:mushroom_fields");
            default -> throw new IllegalArgumentException(
                    "Unknown biome performance scenario: " + scenario);
        };
    }

    /**
     * Logs one BIOME_VISUAL line per distance of 0, 500, 1000 and 2000 blocks, sampled through the
     * overworld's installed source: the origin alone at distance 0, and otherwise the four
     * diagonal corners. Each point gets a labelled centre sample plus a 25-sample window.
     * windowIds keeps distinct window ids in first-seen order, and disabledOutputs counts window
     * samples whose biome is in the current disabled set. Does nothing when no overworld is
     * loaded.
     */
    private static void logVisualSamples(String scenario, List<ServerLevel> levels) {
        ServerLevel overworld = levels.stream()
                .filter(level -> level.dimension() == Level.OVERWORLD)
                .findFirst()
                .orElse(null);
        if (overworld == null) {
            return;
        }
        var source = overworld.getChunkSource().getGenerator().getBiomeSource();
        var sampler = overworld.getChunkSource().randomState().sampler();
        // Read once per call, so it reflects the set the caller has just installed.
        Set<ResourceLocation> disabled = BiomeRemoverConfig.snapshot().disabledBiomes();
        for (int distance : new int[] {0, 500, 1_000, 2_000}) {
            int[][] points = distance == 0
                    ? new int[][] {{0, 0}}
                    : new int[][] {
                    {distance, distance}, {distance, -distance},
                    {-distance, distance}, {-distance, -distance}
                    };
            List<String> samples = new ArrayList<>();
            Set<String> windowIds = new LinkedHashSet<>();
            int disabledOutputs = 0;
            for (int[] point : points) {
                // floorDiv turns block coordinates into quart coordinates rounding down, so block
                // -2 maps to quart -1 where plain division would give 0; quart Y 16 is block 64.
                Holder<Biome> biome = source.getNoiseBiome(
                        Math.floorDiv(point[0], 4), 16, Math.floorDiv(point[1], 4), sampler);
                samples.add(point[0] + "," + point[1] + "=" + biomeId(biome));
                // Sample a 5x5 grid of block offsets spanning 256 blocks around the point.
                for (int offsetX = -128; offsetX <= 128; offsetX += 64) {
                    for (int offsetZ = -128; offsetZ <= 128; offsetZ += 64) {
                        Holder<Biome> windowBiome = source.getNoiseBiome(
                                Math.floorDiv(point[0] + offsetX, 4), 16,
                                Math.floorDiv(point[1] + offsetZ, 4), sampler);
                        windowIds.add(biomeId(windowBiome));
                        // Null and keyless results never count as disabled.
                        if (windowBiome != null && windowBiome.unwrapKey()
                                .map(key -> disabled.contains(key.location()))
                                .orElse(false)) {
                            disabledOutputs++;
                        }
                    }
                }
            }
            BiomeRemoverMod.LOGGER.info(
                    "BIOME_VISUAL scenario={} dimension=overworld distance={}"
                            + " samples={} windowIds={} disabledOutputs={}",
                    scenario, distance, samples, windowIds, disabledOutputs);
        }
    }

    /**
     * Gives "null" for a missing holder and "unresolved" for one without a registry key, so each
     * log entry shows a value.
     */
    private static String biomeId(Holder<Biome> biome) {
        if (biome == null) {
            return "null";
        }
        return biome.unwrapKey()
                .map(key -> key.location().toString())
                .orElse("unresolved");
    }

    /**
     * Unwraps a filtering source to its delegate so that disabled biomes are still listed; the
     * linked set drops ids repeated across levels.
     */
    private static Set<ResourceLocation> allSourceBiomes(List<ServerLevel> levels) {
        Set<ResourceLocation> result = new LinkedHashSet<>();
        for (ServerLevel level : levels) {
            var source = level.getChunkSource().getGenerator().getBiomeSource();
            if (source instanceof FilteringBiomeSource filtering) {
                source = filtering.delegate();
            }
            source.possibleBiomes().forEach(holder -> holder.unwrapKey()
                    .ifPresent(key -> result.add(key.location())));
        }
        return result;
    }

    /**
     * Set.of throws IllegalArgumentException if the same string is passed twice; each string is
     * then parsed into a ResourceLocation.
     */
    private static Set<ResourceLocation> ids(String... values) {
        return Set.of(values).stream()
                .map(ResourceLocation::parse)
                .collect(Collectors.toUnmodifiableSet());
    }
}
