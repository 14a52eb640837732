/*
 * Checks that toggling biomes at runtime through the static BiomeRemoverConfig leaves a
 * FilteringBiomeSource advertising its full delegate biome set while its lookups follow the
 * current config. Two game tests run only when the biomeremover.lifecycle property names their
 * scenario, and a ServerStartedEvent probe runs only when biomeremover.lifecycle.serverProbe is
 * true. The probe and the startup-disabled test share one path: find the forest holder, re-enable
 * forest, check its features, scan the unfiltered delegate for a forest spot, confirm the filter
 * returns forest there, then generate chunks and count logs and leaves. The contract test wraps a
 * fixed source and restores the disabled set afterwards.
 */
package com.example.biomeremover.test;

import com.example.biomeremover.BiomeRemoverMod;
import com.example.biomeremover.biome.FilteringBiomeSource;
import com.example.biomeremover.config.BiomeRemoverConfig;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@PrefixGameTestTemplate(false)
@GameTestHolder("biomeremover")
public final class BiomeLifecycleGameTests {
    /**
     * Vanilla biome ids; only FOREST is toggled by the checks, and the other three just fill the
     * synthetic advertised list.
     */
    private static final ResourceLocation FOREST = ResourceLocation.parse("minecraft:forest");
    private static final ResourceLocation PLAINS = ResourceLocation.parse("minecraft:plains");
    private static final ResourceLocation DESERT = ResourceLocation.parse("minecraft:desert");
    private static final ResourceLocation OCEAN = ResourceLocation.parse("minecraft:ocean");

    private BiomeLifecycleGameTests() {
    }

    /**
     * A failed check throws IllegalStateException, a pass logs LIFECYCLE_SERVER_PROBE_PASS, and
     * the finally block halts the server either way.
     */
    @SubscribeEvent
    public static void normalServerStartupProbe(ServerStartedEvent event) {
        // Returning before the try leaves the server running when the property is not set to true.
        if (!Boolean.getBoolean("biomeremover.lifecycle.serverProbe")) {
            return;
        }
        try {
            var overworld = event.getServer().overworld();
            if (!(overworld.getChunkSource().getGenerator().getBiomeSource() instanceof FilteringBiomeSource source)) {
                throw new IllegalStateException("Normal server overworld was not installed with FilteringBiomeSource.");
            }
            var forest = holder(source, FOREST);
            // Null means the delegate never advertised forest, so the message reports how many
            // biomes it did advertise.
            if (forest == null) {
                throw new IllegalStateException(
                        "Normal server delegate did not advertise minecraft:forest; delegateCount="
                                + source.delegate().possibleBiomes().size());
            }
            boolean disabledAtStartup = BiomeRemoverConfig.getDisabledBiomes().contains(FOREST);
            // Both branches end on a disabled-to-enabled transition: a forest disabled at startup
            // is just re-enabled, and otherwise it is disabled first so the same re-enable path
            // still runs.
            if (disabledAtStartup) {
                BiomeRemoverConfig.setBiomeDisabled(FOREST, false);
            } else {
                BiomeRemoverConfig.setBiomeDisabled(FOREST, true);
                BiomeRemoverConfig.setBiomeDisabled(FOREST, false);
            }
            if (!source.possibleBiomes().contains(forest)
                    || overworld.getChunkSource().getGenerator()
                            .getBiomeGenerationSettings(forest).features().isEmpty()) {
                throw new IllegalStateException(
                        "Re-enabled forest lost its advertised biome or feature settings.");
            }
            // One climate sampler feeds both the delegate scan and the filtered lookup, so both
            // answer for the same noise.
            var sampler = overworld.getChunkSource().randomState().sampler();
            var sample = findForestSample(source, sampler);
            if (sample == null) {
                throw new IllegalStateException("Normal server probe could not find a fresh forest sample.");
            }
            // Quart Y 16 is block Y 64; identity is compared against the holder taken from
            // possibleBiomes.
            if (source.getNoiseBiome(sample.quartX(), 16, sample.quartZ(), sampler) != forest) {
                throw new IllegalStateException(
                        "Normal server probe did not return forest after re-enable.");
            }
            // FULL status means feature placement has run before the blocks are counted.
            int treeBlocks = generateAndCountTreeBlocks(
                    overworld, sample.chunkX(), sample.chunkZ());
            if (treeBlocks <= 0) {
                throw new IllegalStateException(
                        "Normal server probe generated forest with no logs or leaves.");
            }
            BiomeRemoverMod.LOGGER.info(
                    "LIFECYCLE_SERVER_PROBE_PASS startupDisabled={} delegateCount={} treeBlocks={}",
                    disabledAtStartup, source.delegate().possibleBiomes().size(), treeBlocks);
        } finally {
            event.getServer().halt(false);
        }
    }

    /**
     * Passes without checking unless the lifecycle scenario is "contract".
     */
    @GameTest(template = "empty", templateNamespace = "minecraft")
    public static void possibleBiomesContractSurvivesRuntimeToggle(GameTestHelper helper) {
        if (!lifecycleScenario().equals("contract")) {
            helper.succeed();
            return;
        }
        runSyntheticContract(helper, helper.getLevel().getServer().overworld());
        helper.succeed();
    }

    /**
     * Only startup-disabled asserts that forest began disabled; toggle-control runs the same
     * re-enable checks without that precondition.
     */
    @GameTest(template = "empty", templateNamespace = "minecraft")
    public static void startupDisabledForestReenableRetainsFeatures(GameTestHelper helper) {
        if (!lifecycleScenario().equals("startup-disabled")
                && !lifecycleScenario().equals("toggle-control")) {
            helper.succeed();
            return;
        }
        var level = helper.getLevel().getServer().overworld();
        var source = filteringSource(helper, level);
        var forest = holder(source, FOREST);
        helper.assertTrue(forest != null,
                "The active source did not advertise minecraft:forest.");
        if (lifecycleScenario().equals("startup-disabled")) {
            helper.assertTrue(BiomeRemoverConfig.getDisabledBiomes().contains(FOREST),
                    "Lifecycle runtime did not start with forest disabled.");
        }
        BiomeRemoverConfig.setBiomeDisabled(FOREST, false);
        helper.assertTrue(source.possibleBiomes().contains(forest),
                "Re-enabled forest disappeared from possibleBiomes.");
        helper.assertTrue(!level.getChunkSource().getGenerator()
                        .getBiomeGenerationSettings(forest).features().isEmpty(),
                "Forest generation settings have no placed-feature steps.");
        var sampler = level.getChunkSource().randomState().sampler();
        var sample = findForestSample(source, sampler);
        helper.assertTrue(sample != null,
                "Could not find a fresh delegate forest region.");
        // Looked up through the wrapper at the spot where the delegate gave forest; the result
        // must be the advertised holder itself.
        var returned = source.getNoiseBiome(sample.quartX(), 16, sample.quartZ(), sampler);
        helper.assertTrue(returned == forest,
                "Re-enabled forest was not returned at the delegate forest sample.");
        int treeBlocks = generateAndCountTreeBlocks(level, sample.chunkX(), sample.chunkZ());
        helper.assertTrue(treeBlocks > 0,
                "Fresh chunks returned forest but contained no generated logs or leaves.");
        helper.succeed();
    }

    /**
     * Wraps FixedBiomeSource, which advertises plains, forest, desert and ocean and answers forest
     * everywhere. With forest and desert disabled, possibleBiomes must still equal the set
     * captured before and the lookup must avoid forest; once forest is re-enabled the lookup must
     * return it. The fixed delegate ignores the null sampler.
     */
    private static void runSyntheticContract(GameTestHelper helper, ServerLevel level) {
        var advertised = List.of(
                registryHolder(level, PLAINS), registryHolder(level, FOREST),
                registryHolder(level, DESERT), registryHolder(level, OCEAN));
        var forest = advertised.get(1);
        var source = new FilteringBiomeSource(new FixedBiomeSource(advertised, forest));
        var before = source.possibleBiomes();
        // Saved so the finally block restores the global disabled set even when an assertion
        // fails.
        var previousDisabled = BiomeRemoverConfig.getDisabledBiomes();
        try {
            BiomeRemoverConfig.setDisabledBiomes(Set.of(FOREST, DESERT));
            helper.assertTrue(source.possibleBiomes().equals(before),
                    "possibleBiomes did not retain the complete delegate capability set.");
            helper.assertTrue(source.getNoiseBiome(0, 0, 0, null) != forest,
                    "getNoiseBiome returned disabled forest.");
            BiomeRemoverConfig.setBiomeDisabled(FOREST, false);
            helper.assertTrue(source.possibleBiomes().equals(before),
                    "possibleBiomes changed after forest was re-enabled.");
            helper.assertTrue(source.getNoiseBiome(0, 0, 0, null) == forest,
                    "getNoiseBiome could not return forest after re-enable.");
        } finally {
            BiomeRemoverConfig.setDisabledBiomes(previousDisabled);
        }
    }

    /**
     * getHolderOrThrow throws when the id is not registered.
     */
    private static Holder<Biome> registryHolder(ServerLevel level, ResourceLocation id) {
        return level.registryAccess().registryOrThrow(Registries.BIOME)
                .getHolderOrThrow(ResourceKey.create(Registries.BIOME, id));
    }

    /**
     * An empty default keeps the comparisons null-free and makes an unset property skip every
     * lifecycle test.
     */
    private static String lifecycleScenario() {
        return System.getProperty("biomeremover.lifecycle", "");
    }

    /**
     * assertTrue fails the test before the cast is reached when another source type is installed.
     */
    private static FilteringBiomeSource filteringSource(
            GameTestHelper helper, ServerLevel level) {
        BiomeSource source = level.getChunkSource().getGenerator().getBiomeSource();
        helper.assertTrue(source instanceof FilteringBiomeSource,
                "Lifecycle test level was not installed with FilteringBiomeSource.");
        return (FilteringBiomeSource) source;
    }

    /**
     * Finds the first advertised holder whose key location equals id; keyless holders are skipped,
     * and null means no match.
     */
    private static Holder<Biome> holder(FilteringBiomeSource source, ResourceLocation id) {
        return source.possibleBiomes().stream()
                .filter(holder -> holder.unwrapKey()
                        .map(key -> key.location().equals(id))
                        .orElse(false))
                .findFirst()
                .orElse(null);
    }

    /**
     * Scans chunks 128 to 383 on both axes, X outer, and returns the first whose mid-chunk quart
     * the delegate maps to forest, or null after all 65,536 chunks. Quart chunk*4+2 is mid-chunk:
     * chunk 128 gives quart 514, which is block 2056. Asking the delegate rather than the wrapper
     * finds forest regardless of the current config.
     */
    private static ForestSample findForestSample(
            FilteringBiomeSource source, Climate.Sampler sampler) {
        for (int chunkX = 128; chunkX < 384; chunkX++) {
            for (int chunkZ = 128; chunkZ < 384; chunkZ++) {
                int quartX = chunkX * 4 + 2;
                int quartZ = chunkZ * 4 + 2;
                var original = source.delegate()
                        .getNoiseBiome(quartX, 16, quartZ, sampler);
                if (original.unwrapKey()
                        .map(key -> key.location().equals(FOREST))
                        .orElse(false)) {
                    return new ForestSample(chunkX, chunkZ, quartX, quartZ);
                }
            }
        }
        return null;
    }

    /**
     * Loads or generates the 5x5 chunks around the centre to FULL status. It then counts every
     * block tagged as logs or leaves, from the minimum build height up to just below the maximum,
     * which is 25 * 256 * height positions in all.
     */
    private static int generateAndCountTreeBlocks(
            ServerLevel level, int centerChunkX, int centerChunkZ) {
        int blocks = 0;
        for (int chunkX = centerChunkX - 2; chunkX <= centerChunkX + 2; chunkX++) {
            for (int chunkZ = centerChunkZ - 2; chunkZ <= centerChunkZ + 2; chunkZ++) {
                ChunkAccess chunk = level.getChunk(
                        chunkX, chunkZ, ChunkStatus.FULL, true);
                BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        for (int y = level.getMinBuildHeight();
                                y < level.getMaxBuildHeight(); y++) {
                            // World coordinates are chunk * 16 plus the local offset; for example,
                            // chunk 3 with local 5 is block 53.
                            position.set(chunkX * 16 + localX, y, chunkZ * 16 + localZ);
                            BlockState state = chunk.getBlockState(position);
                            if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)) {
                                blocks++;
                            }
                        }
                    }
                }
            }
        }
        return blocks;
    }

    private record ForestSample(int chunkX, int chunkZ, int quartX, int quartZ) {
    }

    /**
     * Delegate for the contract test: advertises the given list and returns the same holder for
     * every coordinate and sampler.
     */
    private static final class FixedBiomeSource extends BiomeSource {
        private final List<Holder<Biome>> advertised;
        private final Holder<Biome> result;

        private FixedBiomeSource(List<Holder<Biome>> advertised, Holder<Biome> result) {
            this.advertised = advertised;
            this.result = result;
        }

        @Override
        protected MapCodec<? extends BiomeSource> codec() {
            // A unit codec encodes no fields and decodes back to this same instance.
            return MapCodec.unit(this);
        }

        @Override
        protected Stream<Holder<Biome>> collectPossibleBiomes() {
            return advertised.stream();
        }

        @Override
        public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ,
                Climate.Sampler sampler) {
            return result;
        }
    }
}
