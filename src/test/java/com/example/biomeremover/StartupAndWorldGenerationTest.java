/*
 * Starts a game with a config file that mixes valid entries with ones that cannot be read, and
 * checks what survives into BiomeRemoverConfig's snapshot. It then samples world generation
 * directly: every level's biome source is a FilteringBiomeSource, the overworld replaces disabled
 * biomes in fresh samples, and the Nether, where every biome is disabled, keeps the delegate's
 * biomes.
 */
package com.example.biomeremover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.biomeremover.biome.FilteringBiomeSource;
import com.example.biomeremover.config.BiomeRemoverConfig;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Climate;
import net.neoforged.fml.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartupAndWorldGenerationTest {
    private static final ResourceLocation FOREST = ResourceLocation.parse("minecraft:forest");
    private static final ResourceLocation DESERT = ResourceLocation.parse("minecraft:desert");
    private static final ResourceLocation OCEAN = ResourceLocation.parse("minecraft:ocean");
    private static final ResourceLocation WARM_OCEAN = ResourceLocation.parse("minecraft:warm_ocean");

    @TempDir
    static Path run;
    static StandInLauncher launcher;

    @BeforeAll
    static void start() throws Exception {
        // The disabled list holds eight valid ids, including every Nether biome, plus "Not An Id".
        // The second replacement entry has two '=' signs.
        launcher = TestGame.start(run, """
                disabledBiomes = ["minecraft:forest", "minecraft:desert", "minecraft:ocean", "Not An Id",
                    "minecraft:nether_wastes", "minecraft:soul_sand_valley", "minecraft:crimson_forest",
                    "minecraft:warped_forest", "minecraft:basalt_deltas"]
                fallbackBiomes = ["default:all_enabled", "minecraft:plains"]
                replacementBiomes = ["minecraft:ocean=minecraft:warm_ocean", "minecraft:desert=bad=entry"]
                """);
    }

    @Test
    void configFileLoadsIntoTheSnapshotWithoutItsInvalidEntries() {
        BiomeRemoverConfig.EffectiveConfig config = BiomeRemoverConfig.snapshot();
        // Eight valid ids; "Not An Id" is dropped.
        assertTrue(config.disabledBiomes().containsAll(Set.of(FOREST, DESERT, OCEAN)));
        assertEquals(8, config.disabledBiomes().size());
        assertEquals(List.of("default:all_enabled", "minecraft:plains"), config.fallbackBiomeEntries());
        // The entry with two '=' signs is dropped, and only the valid pair is kept.
        assertEquals(List.of("minecraft:ocean=minecraft:warm_ocean"), config.replacementBiomeEntries());
    }

    @Test
    void freshSamplesReplaceDisabledBiomesWhileTheSourceKeepsAllItsBiomes() {
        for (ServerLevel level : launcher.server().getAllLevels()) {
            // Every level's generator is wrapped, including levels that disable nothing.
            assertInstanceOf(FilteringBiomeSource.class, level.getChunkSource().getGenerator().getBiomeSource());
        }
        ServerLevel overworld = launcher.server().overworld();
        FilteringBiomeSource source = (FilteringBiomeSource) overworld.getChunkSource().getGenerator().getBiomeSource();
        // The possible biomes stay the delegate's full set even though forest, desert and ocean
        // are disabled.
        assertEquals(source.delegate().possibleBiomes(), source.possibleBiomes());

        Climate.Sampler sampler = overworld.getChunkSource().randomState().sampler();
        int oceansReplaced = 0;
        // Steps 8 quarts over -1024 to 1023 on both axes, which is 256 by 256, or 65536 samples at
        // quartY 16.
        for (int quartX = -1024; quartX < 1024; quartX += 8) {
            for (int quartZ = -1024; quartZ < 1024; quartZ += 8) {
                ResourceLocation original = TestGame.id(source.delegate().getNoiseBiome(quartX, 16, quartZ, sampler));
                ResourceLocation generated = TestGame.id(source.getNoiseBiome(quartX, 16, quartZ, sampler));
                assertTrue(!Set.of(FOREST, DESERT, OCEAN).contains(generated), generated + " was generated");
                // Ocean has a direct replacement, and BiomeReplacementPolicy.selectId checks
                // direct replacements before fallbacks, so every ocean becomes warm_ocean.
                if (original.equals(OCEAN)) {
                    assertEquals(WARM_OCEAN, generated);
                    oceansReplaced++;
                } else if (!original.equals(FOREST) && !original.equals(DESERT)) {
                    assertEquals(original, generated);
                }
            }
        }
        // Proves that the grid actually reached ocean, so the direct-replacement branch was
        // exercised.
        assertNotEquals(0, oceansReplaced);

        // Every Nether biome is disabled and none can stand in, so the Nether keeps its biomes.
        ServerLevel nether = launcher.server().getLevel(Level.NETHER);
        FilteringBiomeSource netherSource = (FilteringBiomeSource) nether.getChunkSource().getGenerator().getBiomeSource();
        // The Nether source has no enabled biome, so BiomeReplacementPolicy's state is
        // NO_VALID_REPLACEMENT and selectId finds nothing. The test expects the delegate's holder
        // back at every sample.
        for (int quartX = -512; quartX < 512; quartX += 16) {
            assertEquals(netherSource.delegate().getNoiseBiome(quartX, 16, 0, sampler), netherSource.getNoiseBiome(quartX, 16, 0, sampler));
        }
    }
}
