// Stand-in for NeoForge: what a payload handler knows of the connection it came through.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable task);

    Player player();
}
