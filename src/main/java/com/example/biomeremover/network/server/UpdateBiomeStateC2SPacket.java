/*
 * Carries a client request to set one biome's disabled flag on the server. It encodes the id
 * followed by the boolean, and decode reads them back in that order. The handler silently ignores
 * non-operators and checks the id against the server's biome registry. A valid request then
 * updates the config and broadcasts the new disabled set to every player.
 */
package com.example.biomeremover.network.server;

import com.example.biomeremover.config.BiomeRemoverConfig;
import com.example.biomeremover.network.NetworkHandler;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateBiomeStateC2SPacket(ResourceLocation biomeId, boolean disabled) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UpdateBiomeStateC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("biomeremover", "update_biome_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateBiomeStateC2SPacket> STREAM_CODEC =
            StreamCodec.ofMember(UpdateBiomeStateC2SPacket::encode, UpdateBiomeStateC2SPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeResourceLocation(biomeId);
        buffer.writeBoolean(disabled);
    }

    public static UpdateBiomeStateC2SPacket decode(RegistryFriendlyByteBuf buffer) {
        // Java evaluates constructor arguments from left to right, so the id is read before the
        // boolean, matching encode.
        return new UpdateBiomeStateC2SPacket(buffer.readResourceLocation(), buffer.readBoolean());
    }

    public static void handle(UpdateBiomeStateC2SPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = context.player() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
            // Only operators (permission level 2) may change biome states
            if (player == null || !player.hasPermissions(2)) {
                return;
            }

            Registry<Biome> biomeRegistry =
                    player.serverLevel().registryAccess().registryOrThrow(Registries.BIOME);
            // Unknown biome: resend the current state so the client view stays consistent
            if (!biomeRegistry.containsKey(packet.biomeId())) {
                // The config is unchanged here, so only the sender needs resyncing, to undo any
                // optimistic toggle on its screen.
                NetworkHandler.syncDisabledBiomes(player);
                return;
            }

            // After the update, each online player receives the set as getDisabledBiomes returns
            // it, keeping every open screen in step with this change.
            BiomeRemoverConfig.setBiomeDisabled(packet.biomeId(), packet.disabled());
            NetworkHandler.syncDisabledBiomesToAll(player.getServer());
        });
    }
}
