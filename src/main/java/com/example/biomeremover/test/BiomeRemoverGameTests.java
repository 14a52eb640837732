/*
 * Checks server-wide that the filtering wrapper is installed on every loaded level and that fresh
 * biome lookups never return a biome from the configured disabled set. Both tests pass without
 * checking when biomeremover.perf.disableFilter is true.
 */
package com.example.biomeremover.test;

import com.example.biomeremover.biome.FilteringBiomeSource;
import com.example.biomeremover.config.BiomeRemoverConfig;

import java.util.Set;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@PrefixGameTestTemplate(false)
@GameTestHolder("biomeremover")
public final class BiomeRemoverGameTests {
    private BiomeRemoverGameTests() {
    }

    /**
     * Asserts level by level, so the first level without the wrapper ends the test with its
     * dimension id.
     */
    @GameTest(template = "empty", templateNamespace = "minecraft")
    public static void everyInitialServerLevelUsesTheFilteringSource(GameTestHelper helper) {
        if (Boolean.getBoolean("biomeremover.perf.disableFilter")) {
            helper.succeed();
            return;
        }
        for (ServerLevel level : helper.getLevel().getServer().getAllLevels()) {
            BiomeSource source = level.getChunkSource().getGenerator().getBiomeSource();
            helper.assertTrue(source instanceof FilteringBiomeSource,
                    "The server level " + level.dimension().location()
                            + " was loaded without the biome filtering wrapper.");
        }
        helper.succeed();
    }

    @GameTest(template = "empty", templateNamespace = "minecraft")
    public static void configuredDisabledBiomesDoNotReachFreshSamples(GameTestHelper helper) {
        // An empty disabled set leaves nothing to check.
        Set<ResourceLocation> disabledBiomes = BiomeRemoverConfig.getDisabledBiomes();
        // The baseline run skips the wrapper, so raw sources still return disabled biomes.
        if (disabledBiomes.isEmpty() || Boolean.getBoolean("biomeremover.perf.disableFilter")) {
            helper.succeed();
            return;
        }

        // Reads each level's installed generator source, so the check covers the wrapper as the
        // level actually uses it.
        for (ServerLevel level : helper.getLevel().getServer().getAllLevels()) {
            BiomeSource source = level.getChunkSource().getGenerator().getBiomeSource();
            // Skip levels whose source has no enabled biome to fall back on.
            boolean hasEnabledLocalCandidate = source.possibleBiomes().stream()
                    .map(holder -> holder.unwrapKey().map(ResourceKey::location).orElse(null))
                    .anyMatch(candidateId -> candidateId != null && !disabledBiomes.contains(candidateId));
            if (!hasEnabledLocalCandidate) {
                continue;
            }

            // Samples quart X and Z from -32 to 32 in steps of 4, which is 17x17 = 289 lookups per
            // level covering blocks -128 to 128 every 16 blocks, all at quart Y 0.
            var sampler = level.getChunkSource().randomState().sampler();
            for (int quartX = -32; quartX <= 32; quartX += 4) {
                for (int quartZ = -32; quartZ <= 32; quartZ += 4) {
                    var result = source.getNoiseBiome(quartX, 0, quartZ, sampler);
                    // Holders without a registry key give a null id and pass the assertion.
                    ResourceLocation biomeId = result.unwrapKey()
                            .map(ResourceKey::location)
                            .orElse(null);
                    helper.assertTrue(biomeId == null || !disabledBiomes.contains(biomeId),
                            "Fresh sample in " + level.dimension().location()
                                    + " returned disabled biome " + biomeId);
                }
            }
        }
        helper.succeed();
    }
}
