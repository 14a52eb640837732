// Stand-in for the game: a generated chunk with no terrain. Its biomes are sampled once through
// the level's biome source at every quart, and each quart column whose surface biome has trees
// gets a small tree of logs and leaves.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;

public final class ChunkAccess {
    private static final BlockState AIR = new BlockState("minecraft:air", Set.of());
    private static final BlockState LOG = new BlockState("minecraft:oak_log", Set.of(BlockTags.LOGS));
    private static final BlockState LEAVES = new BlockState("minecraft:oak_leaves", Set.of(BlockTags.LEAVES));
    private static final int SURFACE_Y = 64;

    private final Map<Long, BlockState> blocks = new HashMap<>();

    public ChunkAccess(ServerLevel level, int chunkX, int chunkZ) {
        BiomeSource source = level.getChunkSource().getGenerator().getBiomeSource();
        Climate.Sampler sampler = level.getChunkSource().randomState().sampler();
        for (int quartX = chunkX * 4; quartX < chunkX * 4 + 4; quartX++) {
            for (int quartZ = chunkZ * 4; quartZ < chunkZ * 4 + 4; quartZ++) {
                Holder<Biome> surface = null;
                for (int quartY = level.getMinBuildHeight() / 4; quartY < level.getMaxBuildHeight() / 4; quartY++) {
                    Holder<Biome> biome = source.getNoiseBiome(quartX, quartY, quartZ, sampler);
                    if (quartY == SURFACE_Y / 4) {
                        surface = biome;
                    }
                }
                // Trees come from the biome at quart height 16 alone and stand in every such
                // column, unlike the game's feature placement.
                if (surface != null && surface.value().getGenerationSettings().hasTrees()) {
                    for (int y = SURFACE_Y; y < SURFACE_Y + 6; y++) {
                        blocks.put(key(quartX * 4 + 2, y, quartZ * 4 + 2), y < SURFACE_Y + 4 ? LOG : LEAVES);
                    }
                }
            }
        }
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(key(pos.getX(), pos.getY(), pos.getZ()), AIR);
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }
}
