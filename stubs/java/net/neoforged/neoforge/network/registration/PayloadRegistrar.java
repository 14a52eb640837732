// Stand-in for NeoForge: records each payload type's codec and handler for its direction.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public static final Map<CustomPacketPayload.Type<?>, Registration<?>> PLAY_TO_CLIENT = new ConcurrentHashMap<>();
    public static final Map<CustomPacketPayload.Type<?>, Registration<?>> PLAY_TO_SERVER = new ConcurrentHashMap<>();

    /**
     * Client and server are the same build in this process, so their versions always match.
     */
    public PayloadRegistrar versioned(String version) {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // A repeated type replaces the earlier entry here, while NeoForge rejects a duplicate
        // registration.
        PLAY_TO_CLIENT.put(type, new Registration<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        PLAY_TO_SERVER.put(type, new Registration<>(codec, handler));
        return this;
    }

    public record Registration<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
