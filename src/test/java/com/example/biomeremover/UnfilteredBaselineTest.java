package com.example.biomeremover;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.neoforged.fml.StandInLauncher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The baseline run for the performance tests, with the filter off while the config still lists
 * disabled biomes; stony_peaks is generated at the world's origin.
 */
class UnfilteredBaselineTest {
    @TempDir
    static Path run;

    @Test
    void theModsGameTestsPassWithTheFilterOff() throws Exception {
        // Set before the launcher starts the game. The property stays set for the rest of this
        // JVM.
        System.setProperty("biomeremover.perf.disableFilter", "true");
        // Stony peaks is disabled in the config while the filter stays off.
        StandInLauncher launcher = TestGame.start(run, "disabledBiomes = [\"minecraft:stony_peaks\"]\n");
        String output = launcher.run("gametest");
        assertTrue(output.endsWith(" passed, 0 failed") && !output.contains("failed:"), output);
    }
}
