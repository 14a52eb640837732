// Stand-in for NeoForge: client and server share this process, so a payload is encoded with its
// registered codec, decoded again and handed to the other side's handler at once.
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.LogicalSide;
import net.neoforged.fml.util.thread.EffectiveSide;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        // A player with no client connected to this process has nobody to receive it.
        if (client.serverPlayer == player) {
            deliver(PayloadRegistrar.PLAY_TO_CLIENT, payload, client.player, LogicalSide.CLIENT);
        }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = Minecraft.getInstance().serverPlayer;
        if (sender == null) {
            throw new IllegalStateException("The client is not connected to a server");
        }
        deliver(PayloadRegistrar.PLAY_TO_SERVER, payload, sender, LogicalSide.SERVER);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Registration<?>> registrations,
                                CustomPacketPayload payload, Player player, LogicalSide side) {
        PayloadRegistrar.Registration<CustomPacketPayload> registration =
                (PayloadRegistrar.Registration<CustomPacketPayload>) registrations.get(payload.type());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the " + side);
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, payload);
        CustomPacketPayload received = registration.codec().decode(buffer);
        registration.handler().handle(received, new IPayloadContext() {
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // Runs the task at once on the calling thread and returns an already completed
                // future, unlike NeoForge, which hands the task to the main thread and completes
                // the future afterwards.
                EffectiveSide.runOn(side, task);
                return CompletableFuture.completedFuture(null);
            }

            @Override
            public Player player() {
                return player;
            }
        });
    }
}
