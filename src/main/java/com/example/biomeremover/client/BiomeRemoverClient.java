package com.example.biomeremover.client;

import com.example.biomeremover.biome.BiomeRegistryHelper;
import com.example.biomeremover.client.screen.BiomeRemoverScreen;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Client side of the server-to-client payloads. It is only reached from their handlers on the
 * client, so the server never loads the screen classes.
 */
public final class BiomeRemoverClient {
    private BiomeRemoverClient() {
    }

    public static void openScreen(List<BiomeRegistryHelper.BiomeEntry> biomes, Set<ResourceLocation> disabledBiomes) {
        // Replaces whatever screen is open.
        Minecraft.getInstance().setScreen(new BiomeRemoverScreen(
                Component.translatable("biomeremover.screen.title"), biomes, disabledBiomes));
    }

    /**
     * Another screen, or none, has nothing to refresh; the next open brings the current set.
     */
    public static void updateDisabledBiomes(Set<ResourceLocation> disabledBiomes) {
        // The pattern test also fails when no screen is open.
        if (Minecraft.getInstance().screen instanceof BiomeRemoverScreen screen) {
            screen.replaceDisabledBiomes(disabledBiomes);
        }
    }
}
