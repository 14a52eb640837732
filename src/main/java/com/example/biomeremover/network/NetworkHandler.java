/*
 * Registers the four payload types of the "biomeremover" channel and provides the send helpers and
 * shared set encoding they rely on. Two payloads travel server to client and two travel client to
 * server, and each is wired to its record's codec and static handler. The server-side helpers
 * build packets from BiomeRemoverConfig.getDisabledBiomes() and send them to one player or to
 * every online player, while sendToServer is the client's outbound path. writeBiomeSet and
 * readBiomeSet define the wire form of a set of biome ids that both server-to-client packets
 * embed.
 */
package com.example.biomeremover.network;

import com.example.biomeremover.biome.BiomeRegistryHelper;
import com.example.biomeremover.config.BiomeRemoverConfig;
import com.example.biomeremover.network.client.OpenBiomeRemoverScreenS2CPacket;
import com.example.biomeremover.network.client.SyncDisabledBiomesS2CPacket;
import com.example.biomeremover.network.server.ReloadConfigC2SPacket;
import com.example.biomeremover.network.server.UpdateBiomeStateC2SPacket;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NetworkHandler {
    /**
     * Every payload registered below carries this version, so a change to any encode/decode layout
     * in these packets needs a matching change here for both sides to agree.
     */
    private static final String PROTOCOL_VERSION = "1";

    private NetworkHandler() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // The namespace matches the one used in each packet's TYPE id.
        PayloadRegistrar registrar = event.registrar("biomeremover").versioned(PROTOCOL_VERSION);
        // These two registrations are the server-to-client payloads, and their handlers run on the
        // receiving client.
        registrar.playToClient(
                OpenBiomeRemoverScreenS2CPacket.TYPE,
                OpenBiomeRemoverScreenS2CPacket.STREAM_CODEC,
                (packet, context) -> OpenBiomeRemoverScreenS2CPacket.handle(packet, context)
        );
        registrar.playToClient(
                SyncDisabledBiomesS2CPacket.TYPE,
                SyncDisabledBiomesS2CPacket.STREAM_CODEC,
                (packet, context) -> SyncDisabledBiomesS2CPacket.handle(packet, context)
        );
        // These two registrations are the client-to-server payloads, and their handlers do their
        // own operator checks.
        registrar.playToServer(
                UpdateBiomeStateC2SPacket.TYPE,
                UpdateBiomeStateC2SPacket.STREAM_CODEC,
                (packet, context) -> UpdateBiomeStateC2SPacket.handle(packet, context)
        );
        registrar.playToServer(
                ReloadConfigC2SPacket.TYPE,
                ReloadConfigC2SPacket.STREAM_CODEC,
                (packet, context) -> ReloadConfigC2SPacket.handle(packet, context)
        );
    }

    /**
     * Sends the biome list and the current disabled set together in one packet, so the client
     * screen opens with both already filled.
     */
    public static void openBiomeRemoverScreen(ServerPlayer player) {
        // registryOrThrow throws rather than returning null if the level has no biome registry.
        Registry<Biome> biomeRegistry = player.serverLevel().registryAccess().registryOrThrow(Registries.BIOME);
        List<BiomeRegistryHelper.BiomeEntry> biomes = BiomeRegistryHelper.collectBiomes(
                biomeRegistry,
                player.serverLevel().registryAccess(),
                player.getServer().getAllLevels()
        );
        sendToPlayer(player, new OpenBiomeRemoverScreenS2CPacket(biomes, BiomeRemoverConfig.getDisabledBiomes()));
    }

    public static void syncDisabledBiomes(ServerPlayer player) {
        sendToPlayer(player, new SyncDisabledBiomesS2CPacket(BiomeRemoverConfig.getDisabledBiomes()));
    }

    /**
     * The packet is built once and the same instance goes to every player, and an empty player
     * list sends nothing.
     */
    public static void syncDisabledBiomesToAll(MinecraftServer server) {
        SyncDisabledBiomesS2CPacket packet = new SyncDisabledBiomesS2CPacket(BiomeRemoverConfig.getDisabledBiomes());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendToPlayer(player, packet);
        }
    }

    private static void sendToPlayer(ServerPlayer player, CustomPacketPayload packet) {
        PacketDistributor.sendToPlayer(player, packet);
    }

    public static void sendToServer(CustomPacketPayload packet) {
        PacketDistributor.sendToServer(packet);
    }

    /**
     * The wire form is a VarInt count followed by each id in the set's iteration order, so {a, b}
     * is written as 2, a, b.
     */
    public static void writeBiomeSet(RegistryFriendlyByteBuf buffer, Set<ResourceLocation> biomeIds) {
        buffer.writeVarInt(biomeIds.size());
        for (ResourceLocation biomeId : biomeIds) {
            buffer.writeResourceLocation(biomeId);
        }
    }

    /**
     * This mirrors writeBiomeSet. The LinkedHashSet keeps ids in the order they were written, a
     * repeated id collapses into one entry, and a count of 0 yields an empty set.
     */
    public static Set<ResourceLocation> readBiomeSet(RegistryFriendlyByteBuf buffer) {
        Set<ResourceLocation> biomeIds = new LinkedHashSet<>();
        int size = buffer.readVarInt();
        for (int i = 0; i < size; i++) {
            biomeIds.add(buffer.readResourceLocation());
        }
        return biomeIds;
    }
}
