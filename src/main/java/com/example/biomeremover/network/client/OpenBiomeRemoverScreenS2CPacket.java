/*
 * Carries the full biome list and the disabled set from server to client to open the biome screen.
 * Each entry is written as id, display name, namespace and dimensions after a VarInt count, and
 * the disabled set follows in NetworkHandler's set format. The handler defers to the main thread
 * and opens the screen only on the client side.
 */
package com.example.biomeremover.network.client;

import com.example.biomeremover.biome.BiomeRegistryHelper;
import com.example.biomeremover.client.BiomeRemoverClient;
import com.example.biomeremover.network.NetworkHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.util.thread.EffectiveSide;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenBiomeRemoverScreenS2CPacket(List<BiomeRegistryHelper.BiomeEntry> biomes,
                                              Set<ResourceLocation> disabledBiomes) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OpenBiomeRemoverScreenS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("biomeremover", "open_biome_remover_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenBiomeRemoverScreenS2CPacket> STREAM_CODEC =
            StreamCodec.ofMember(OpenBiomeRemoverScreenS2CPacket::encode, OpenBiomeRemoverScreenS2CPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The field order here must stay identical to the constructor argument order in decode, or
     * every field after the first mismatch is misread.
     */
    public void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(biomes.size());
        for (BiomeRegistryHelper.BiomeEntry biome : biomes) {
            buffer.writeResourceLocation(biome.id());
            buffer.writeUtf(biome.displayName());
            buffer.writeUtf(biome.namespace());
            buffer.writeUtf(biome.dimensions());
        }
        NetworkHandler.writeBiomeSet(buffer, disabledBiomes);
    }

    public static OpenBiomeRemoverScreenS2CPacket decode(RegistryFriendlyByteBuf buffer) {
        // For two biomes the buffer holds 2, then four fields for the first entry and four for the
        // second, so the loop reads eight values before reaching the set.
        int size = buffer.readVarInt();
        List<BiomeRegistryHelper.BiomeEntry> biomes = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            biomes.add(new BiomeRegistryHelper.BiomeEntry(
                    buffer.readResourceLocation(),
                    buffer.readUtf(),
                    buffer.readUtf(),
                    buffer.readUtf()
            ));
        }
        // The disabled set is read only after the whole list because encode writes it last.
        return new OpenBiomeRemoverScreenS2CPacket(biomes, NetworkHandler.readBiomeSet(buffer));
    }

    public static void handle(OpenBiomeRemoverScreenS2CPacket packet, IPayloadContext context) {
        // enqueueWork moves the work from the network thread onto the main thread, where a screen
        // may be opened.
        context.enqueueWork(() -> {
            // The side check keeps the client-only screen code from running if the handler is ever
            // invoked on a server side.
            if (EffectiveSide.get().isClient()) {
                BiomeRemoverClient.openScreen(packet.biomes(), packet.disabledBiomes());
            }
        });
    }
}
