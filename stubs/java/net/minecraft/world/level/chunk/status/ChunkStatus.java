// Stand-in for the game: chunks here are only ever built whole.
package net.minecraft.world.level.chunk.status;

public enum ChunkStatus {
    FULL
}
