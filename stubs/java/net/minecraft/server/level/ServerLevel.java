// Stand-in for the game: a server level whose chunks are built once, on first request, and kept.
package net.minecraft.server.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;

public final class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final Map<Long, ChunkAccess> chunks = new ConcurrentHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, RegistryAccess registryAccess,
                       ChunkGenerator generator, long seed) {
        super(dimension, registryAccess);
        this.server = server;
        this.chunkSource = new ServerChunkCache(generator, new RandomState(seed));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /**
     * status is ignored and a chunk is always built whole, unlike the game's staged generation.
     */
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        long key = (long) chunkX << 32 | (chunkZ & 0xFFFFFFFFL);
        return load ? chunks.computeIfAbsent(key, ignored -> new ChunkAccess(this, chunkX, chunkZ)) : chunks.get(key);
    }
}
