/*
 * Carries an empty client request asking the server to reread the config from disk. It has no
 * fields, so encode writes nothing and decode returns a fresh instance. The handler runs on the
 * main thread, drops requests from non-operators, reloads the config and pushes the resulting set
 * to every player. It then tells the requester whether the reload worked.
 */
package com.example.biomeremover.network.server;

import com.example.biomeremover.config.BiomeRemoverConfig;
import com.example.biomeremover.network.NetworkHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ReloadConfigC2SPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ReloadConfigC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("biomeremover", "reload_config"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ReloadConfigC2SPacket> STREAM_CODEC =
            StreamCodec.ofMember(ReloadConfigC2SPacket::encode, ReloadConfigC2SPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(RegistryFriendlyByteBuf buffer) {
    }

    public static ReloadConfigC2SPacket decode(RegistryFriendlyByteBuf buffer) {
        return new ReloadConfigC2SPacket();
    }

    public static void handle(ReloadConfigC2SPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Any sender that is not a ServerPlayer becomes null, so the check below drops the
            // request.
            ServerPlayer player = context.player() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
            // Only operators (permission level 2) may reload the config
            if (player == null || !player.hasPermissions(2)) {
                return;
            }

            boolean reloaded = BiomeRemoverConfig.reloadFromDisk();
            // The sync runs even when the reload fails, so clients always receive whatever set the
            // config holds after the attempt.
            NetworkHandler.syncDisabledBiomesToAll(player.getServer());
            // Passing false sends the message to chat instead of the action bar.
            player.displayClientMessage(Component.literal(reloaded
                    ? "Biome Remover config reloaded from disk."
                    : "Biome Remover config reload failed."), false);
        });
    }
}
