/*
 * Shared helpers for the integration tests: they start the game in a given run directory,
 * optionally writing a config file first, give the path of that file, and read a biome holder's
 * id.
 */
package com.example.biomeremover;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.fml.StandInLauncher;

/**
 * Starts the game through the launcher, as a player does, in a run directory of the test's own.
 */
public final class TestGame {
    private TestGame() {
    }

    public static StandInLauncher start(Path runDirectory, @Nullable String configToml) throws Exception {
        // The file is written before the launcher is constructed, so the game reads it at startup;
        // with null, the game starts with no file.
        if (configToml != null) {
            Files.createDirectories(configFile(runDirectory).getParent());
            Files.writeString(configFile(runDirectory), configToml);
        }
        return new StandInLauncher(runDirectory);
    }

    public static Path configFile(Path runDirectory) {
        return runDirectory.resolve("config/biomeremover-common.toml");
    }

    public static ResourceLocation id(Holder<Biome> biome) {
        // Throws NoSuchElementException for a holder with no key.
        return biome.unwrapKey().orElseThrow().location();
    }
}
