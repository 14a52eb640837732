/*
 * Carries only the set of disabled biome ids from server to client, encoded in NetworkHandler's
 * shared set format. The handler hands the set to BiomeRemoverClient.updateDisabledBiomes on the
 * main thread, and only on the client side. The server sends it to all players after a change or
 * reload, and to a single player after an update is rejected.
 */
package com.example.biomeremover.network.client;

import com.example.biomeremover.client.BiomeRemoverClient;
import com.example.biomeremover.network.NetworkHandler;

import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.util.thread.EffectiveSide;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncDisabledBiomesS2CPacket(Set<ResourceLocation> disabledBiomes) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncDisabledBiomesS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("biomeremover", "sync_disabled_biomes"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncDisabledBiomesS2CPacket> STREAM_CODEC =
            StreamCodec.ofMember(SyncDisabledBiomesS2CPacket::encode, SyncDisabledBiomesS2CPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(RegistryFriendlyByteBuf buffer) {
        // An empty set encodes as a single zero count.
        NetworkHandler.writeBiomeSet(buffer, disabledBiomes);
    }

    public static SyncDisabledBiomesS2CPacket decode(RegistryFriendlyByteBuf buffer) {
        return new SyncDisabledBiomesS2CPacket(NetworkHandler.readBiomeSet(buffer));
    }

    public static void handle(SyncDisabledBiomesS2CPacket packet, IPayloadContext context) {
        // Deferring to the main thread keeps the client state update off the network thread.
        context.enqueueWork(() -> {
            if (EffectiveSide.get().isClient()) {
                BiomeRemoverClient.updateDisabledBiomes(packet.disabledBiomes());
            }
        });
    }
}
