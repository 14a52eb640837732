/*
 * Tests BiomeRemoverConfig.reloadFromDisk against TOML written into the config file of a test game
 * that is started once for the class. Each test writes a whole file, then reads back the entries,
 * the snapshot and the stored config values, so a reload is seen either to apply or to be refused
 * as a whole.
 */
package com.example.biomeremover.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.biomeremover.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BiomeRemoverConfigTest {
    /**
     * Static, so all tests share one directory and one started game, and the last reload's state
     * carries into the next test.
     */
    @TempDir
    static Path run;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start(run, null);
    }

    private static boolean reload(String toml) throws Exception {
        Files.writeString(TestGame.configFile(run), toml);
        return BiomeRemoverConfig.reloadFromDisk();
    }

    @Test
    void legacyFallbackBiomeIsUsedOnlyWhenTheFileHasNoFallbackBiomes() throws Exception {
        // Only the legacy single key is present, so it becomes the one fallback entry; once
        // fallbackBiomes is present, that key wins.
        assertTrue(reload("fallbackBiome = \"minecraft:desert\"\n"));
        assertEquals(List.of("minecraft:desert"), BiomeRemoverConfig.getFallbackBiomeEntries());
        assertTrue(reload("fallbackBiome = \"minecraft:desert\"\nfallbackBiomes = [\"minecraft:plains\"]\n"));
        assertEquals(List.of("minecraft:plains"), BiomeRemoverConfig.getFallbackBiomeEntries());
    }

    @Test
    void reloadGivesMissingKeysTheirDefaultsAndAnInvalidEntryRollsBackAllKeys() throws Exception {
        assertTrue(reload("""
                disabledBiomes = ["minecraft:forest"]
                fallbackBiomes = ["minecraft:plains"]
                replacementBiomes = ["minecraft:forest=minecraft:taiga"]
                """));
        assertTrue(reload("disabledBiomes = [\"minecraft:desert\"]\n"));
        BiomeRemoverConfig.EffectiveConfig reloaded = BiomeRemoverConfig.snapshot();
        assertEquals(Set.of(ResourceLocation.parse("minecraft:desert")), reloaded.disabledBiomes());
        // Keys absent from this file return to defaults rather than keeping plains and the forest
        // replacement from the previous reload.
        assertEquals(List.of("default:all_enabled"), reloaded.fallbackBiomeEntries());
        assertEquals(List.of(), reloaded.replacementBiomeEntries());

        // The replacement entry lacks its "=target" part, so the whole file is refused and even
        // the valid disabledBiomes line is not applied.
        assertFalse(reload("""
                disabledBiomes = ["minecraft:ocean"]
                fallbackBiomes = ["minecraft:plains"]
                replacementBiomes = ["minecraft:forest"]
                """));
        // Both the snapshot and every stored list must still hold the previous reload's values.
        assertEquals(reloaded, BiomeRemoverConfig.snapshot());
        assertEquals(List.of("minecraft:desert"), BiomeRemoverConfig.DISABLED_BIOMES.get());
        assertEquals(List.of("default:all_enabled"), BiomeRemoverConfig.FALLBACK_BIOMES.get());
        assertEquals(List.of(), BiomeRemoverConfig.REPLACEMENT_BIOMES.get());
    }
}
