/*
 * Round-trips an OpenBiomeRemoverScreenS2CPacket through its STREAM_CODEC. Two biome entries, one
 * with a comma-joined dimensions string, and a set of one id are written into a buffer and read
 * back. The decoded packet must equal the original.
 */
package com.example.biomeremover.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.biomeremover.biome.BiomeRegistryHelper;
import com.example.biomeremover.network.client.OpenBiomeRemoverScreenS2CPacket;

import java.util.List;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class OpenBiomeRemoverScreenPayloadTest {
    @Test
    void openScreenPayloadSurvivesItsCodec() {
        ResourceLocation forest = ResourceLocation.parse("minecraft:forest");
        OpenBiomeRemoverScreenS2CPacket packet = new OpenBiomeRemoverScreenS2CPacket(List.of(
                new BiomeRegistryHelper.BiomeEntry(forest, "Forest", "minecraft", "Overworld"),
                new BiomeRegistryHelper.BiomeEntry(ResourceLocation.parse("examplemod:ash_fields"), "Ash Fields", "examplemod", "Nether, End")),
                Set.of(forest));
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        OpenBiomeRemoverScreenS2CPacket.STREAM_CODEC.encode(buffer, packet);
        // Decoding reads the same buffer the encoder filled, so encode must run first.
        assertEquals(packet, OpenBiomeRemoverScreenS2CPacket.STREAM_CODEC.decode(buffer));
    }
}
