/*
 * Runs a game that starts with no config file at all, and checks the file the game writes with its
 * defaults. It also checks the /biomeremover command: the joined player gets the screen listing
 * every registered biome with its dimension label, while the server's own command source and a
 * joined Guest do not. A last test runs the mod's game tests through the console.
 */
package com.example.biomeremover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.biomeremover.biome.BiomeRegistryHelper;
import com.example.biomeremover.client.screen.BiomeRemoverScreen;
import com.example.biomeremover.config.BiomeRemoverConfig;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts with no config file at all.
 */
class CommandTest {
    @TempDir
    static Path run;
    static StandInLauncher launcher;

    @BeforeAll
    static void start() throws Exception {
        // With null, no file exists before the game starts, so the first test reads the one the
        // game wrote itself.
        launcher = TestGame.start(run, null);
    }

    @Test
    void missingConfigFileIsWrittenWithTheDefaults() throws Exception {
        String file = Files.readString(TestGame.configFile(run));
        assertTrue(file.contains("disabledBiomes = []"), file);
        assertTrue(file.contains("fallbackBiomes = [\"default:all_enabled\"]"), file);
        assertTrue(file.contains("replacementBiomes = []"), file);
        assertTrue(BiomeRemoverConfig.getDisabledBiomes().isEmpty());
        assertEquals(List.of("default:all_enabled"), BiomeRemoverConfig.getFallbackBiomeEntries());
    }

    @Test
    @SuppressWarnings("unchecked")
    void operatorOpensTheScreenWithEveryBiomeWhileOthersAreRefused() throws Exception {
        Minecraft client = Minecraft.getInstance();
        launcher.run("/biomeremover");
        BiomeRemoverScreen screen = assertInstanceOf(BiomeRemoverScreen.class, client.screen);
        assertEquals("Opened the Biome Remover screen.", client.chat.get(client.chat.size() - 1));
        // Reads the screen's private biome list by reflection. Collectors.toMap throws on a
        // duplicate id, so the check below also proves that each biome is listed once.
        Field field = BiomeRemoverScreen.class.getDeclaredField("allBiomes");
        field.setAccessible(true);
        Map<ResourceLocation, String> dimensions = ((List<BiomeRegistryHelper.BiomeEntry>) field.get(screen)).stream()
                .collect(Collectors.toMap(BiomeRegistryHelper.BiomeEntry::id, BiomeRegistryHelper.BiomeEntry::dimensions));
        // Matching the registry's key set means every registered biome is listed and nothing else.
        assertEquals(launcher.server().registryAccess().registryOrThrow(Registries.BIOME).keySet(), dimensions.keySet());
        // An id parsed without a namespace falls in the minecraft namespace.
        assertEquals("Overworld", dimensions.get(ResourceLocation.parse("forest")));
        assertEquals("Nether", dimensions.get(ResourceLocation.parse("basalt_deltas")));
        assertEquals("End", dimensions.get(ResourceLocation.parse("the_end")));
        // The expected label for the_void is Unassigned.
        assertEquals("Unassigned", dimensions.get(ResourceLocation.parse("the_void")));

        // The screen is closed first, so a null screen afterwards shows that the command opened
        // nothing.
        client.setScreen(null);
        // Runs the command from the server's own command source, which opens no client screen.
        launcher.server().getCommands().performPrefixedCommand(launcher.server().createCommandSourceStack(), "/biomeremover");
        assertNull(client.screen);
        launcher.join("Guest", 0);
        launcher.run("/biomeremover");
        assertNull(client.screen);
        // For the Guest, the chat reports the command as unknown, not as refused.
        assertTrue(client.chat.get(client.chat.size() - 1).startsWith("Unknown or incomplete command"));
    }

    @Test
    void theModsGameTestsPass() throws Exception {
        String output = launcher.run("gametest");
        // Passes only when the summary ends with zero failures and no failed test is named
        // anywhere in the output.
        assertTrue(output.endsWith(" passed, 0 failed") && !output.contains("failed:"), output);
    }
}
