/*
 * Tests the biome screen end to end through the launcher's console, by sending clicks, keys and
 * typed text and then checking the result in BiomeRemoverConfig, the config file on disk, fresh
 * biome samples, the client's chat or a rendered frame. One game is started for the whole class,
 * so every test runs against the same world and config file. Before each test the disabled set is
 * cleared, a player joins and /biomeremover is run, so each test begins on a newly opened screen
 * with every biome enabled.
 */
package com.example.biomeremover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.biomeremover.biome.FilteringBiomeSource;
import com.example.biomeremover.config.BiomeRemoverConfig;
import com.example.biomeremover.network.NetworkHandler;
import com.example.biomeremover.network.server.UpdateBiomeStateC2SPacket;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the screen with the console's clicks and keys, in GUI coordinates of the 640x360 window.
 */
class BiomeScreenTest {
    /**
     * Each constant is a whole console line that input sends as it stands. FIRST_ROW_BUTTON clicks
     * the toggle of the top visible row. FIRST_ROW_TEXT clicks the same row away from its button,
     * which by itself changes nothing in the disabled set.
     */
    private static final String FIRST_ROW_BUTTON = "click 570 164";
    private static final String FIRST_ROW_TEXT = "click 100 160";
    private static final String SEARCH_BOX = "click 100 54";
    private static final String STATE_FILTER = "click 100 80";
    private static final String SORT = "click 400 80";
    private static final String DIMENSION_FILTER = "click 400 104";
    private static final String RELOAD = "click 100 342";
    private static final ResourceLocation FOREST = ResourceLocation.parse("minecraft:forest");
    private static final ResourceLocation DESERT = ResourceLocation.parse("minecraft:desert");

    /**
     * The field is static, so JUnit makes one directory for the class and every test shares the
     * game and config file created there.
     */
    @TempDir
    static Path run;
    static StandInLauncher launcher;

    @BeforeAll
    static void start() throws Exception {
        // Passing null writes no config file before the launcher starts.
        launcher = TestGame.start(run, null);
    }

    @BeforeEach
    void openScreen() throws Exception {
        // Without this reset, a biome left disabled by an earlier test would shift which row each
        // click toggles.
        BiomeRemoverConfig.setDisabledBiomes(Set.of());
        launcher.join("Player", 4);
        launcher.run("/biomeremover");
    }

    /**
     * The lines run one by one in the given order, since each click depends on the screen state
     * the earlier ones left.
     */
    private static void input(String... lines) throws Exception {
        for (String line : lines) {
            launcher.run(line);
        }
    }

    /**
     * Only paths are kept, so expected sets read "forest" rather than "minecraft:forest"; ids in
     * two namespaces with the same path would count once.
     */
    private static Set<String> disabled() {
        return BiomeRemoverConfig.getDisabledBiomes().stream().map(ResourceLocation::getPath).collect(Collectors.toSet());
    }

    @Test
    void searchFiltersAndSortsDecideWhichRowAClickToggles() throws Exception {
        // Typing the full id narrows the list so that forest is the top row, and the button click
        // disables it.
        input("type minecraft:forest", FIRST_ROW_BUTTON);
        assertEquals(Set.of("forest"), disabled());
        input(SEARCH_BOX);
        // After focusing the search box, sends key 259 once for each character of the typed id,
        // which is 16 times.
        for (int i = 0; i < "minecraft:forest".length(); i++) {
            input("key 259");
        }
        // State filter All -> Enabled -> Disabled leaves forest as the only row.
        input(STATE_FILTER, STATE_FILTER, FIRST_ROW_BUTTON);
        assertEquals(Set.of(), disabled());
        // Back to All; the dimension filter's first value after All is End.
        input(STATE_FILTER, DIMENSION_FILTER, FIRST_ROW_BUTTON);
        // Forest was re-enabled by the previous toggle, so the only disabled biome is the top row
        // under the End filter.
        assertEquals(Set.of("end_barrens"), disabled());
        // These four presses move the dimension filter on again; the later expected badlands shows
        // that the list is no longer limited to End.
        input(DIMENSION_FILTER, DIMENSION_FILTER, DIMENSION_FILTER, DIMENSION_FILTER);
        // Sort Name -> Mod -> Dimension: End comes first; then State puts enabled biomes first.
        input(SORT, SORT, FIRST_ROW_BUTTON, SORT, FIRST_ROW_BUTTON);
        // Trace: under the dimension sort the top row is end_barrens, which is disabled, so the
        // first toggle re-enables it and empties the set. Under the state sort every row is then
        // enabled and badlands is on top, so the second toggle disables badlands alone.
        assertEquals(Set.of("badlands"), disabled());
    }

    @Test
    void enterTogglesTheSelectedRowButNotWhileTheSearchBoxHasFocus() throws Exception {
        // Clicking the row's text selects the row without toggling it.
        input(FIRST_ROW_TEXT);
        assertEquals(Set.of(), disabled());
        // Badlands is the top row under the starting name sort, so it is the row the text click
        // selected.
        input("key 257");
        assertEquals(Set.of("badlands"), disabled());
        // While the search box has focus, the same key goes to the box and the set is left as it
        // was.
        input(SEARCH_BOX, "key 257");
        assertEquals(Set.of("badlands"), disabled());
    }

    @Test
    void aToggleIsSavedAndFollowedByFreshSamplesUnlessTheRequestIsRefused() throws Exception {
        // Samples the unfiltered delegate along quartZ 0 at quartY 16, stepping 16 quarts, until
        // it finds a forest column to watch.
        ServerLevel overworld = launcher.server().overworld();
        var delegate = ((FilteringBiomeSource) overworld.getChunkSource().getGenerator().getBiomeSource()).delegate();
        int quartX = 0;
        while (!TestGame.id(delegate.getNoiseBiome(quartX, 16, 0, overworld.getChunkSource().randomState().sampler())).equals(FOREST)) {
            quartX += 16;
        }
        // Multiplying by 4 turns quarts into block coordinates; for example, quart 32 becomes
        // block 128.
        String forestSample = "biome overworld " + quartX * 4 + " 0";
        assertEquals("minecraft:forest", launcher.run(forestSample));

        input("type minecraft:forest", FIRST_ROW_BUTTON);
        assertTrue(Files.readString(TestGame.configFile(run)).contains("disabledBiomes = [\"minecraft:forest\"]"));
        // A fresh sample changes without a restart because FilteringBiomeSource builds a new
        // controller whenever the config snapshot's version differs from the one its current
        // controller was built for.
        assertNotEquals("minecraft:forest", launcher.run(forestSample));
        // Toggling the same top row again re-enables forest, and the file and samples return to
        // their first state.
        input(FIRST_ROW_BUTTON);
        assertTrue(Files.readString(TestGame.configFile(run)).contains("disabledBiomes = []"));
        assertEquals("minecraft:forest", launcher.run(forestSample));

        // The server changes without telling the client; an unknown id brings the client the
        // current set and changes nothing.
        BiomeRemoverConfig.setBiomeDisabled(DESERT, true);
        NetworkHandler.sendToServer(new UpdateBiomeStateC2SPacket(ResourceLocation.parse("minecraft:no_such_biome"), true));
        // The set still holds only the server-side desert; the request with an unknown id added
        // nothing.
        assertEquals(Set.of("desert"), disabled());
        // Reads the screen's private set by reflection, to show that the server's current set
        // reached the open screen.
        Field screenSet = Minecraft.getInstance().screen.getClass().getDeclaredField("disabledBiomes");
        screenSet.setAccessible(true);
        assertEquals(Set.of(DESERT), screenSet.get(Minecraft.getInstance().screen));

        // After a join with 0 as the second argument, the request to disable forest leaves the set
        // unchanged.
        launcher.join("Guest", 0);
        NetworkHandler.sendToServer(new UpdateBiomeStateC2SPacket(FOREST, true));
        assertEquals(Set.of("desert"), disabled());
    }

    @Test
    void reloadAppliesAnEditedFileAndReportsABrokenOne() throws Exception {
        Minecraft client = Minecraft.getInstance();
        // Overwrites the file behind the game's back; only the reload button makes the game read
        // it again.
        Files.writeString(TestGame.configFile(run), "disabledBiomes = [\"minecraft:desert\"]\n");
        input(RELOAD);
        assertEquals(Set.of("desert"), disabled());
        assertEquals("Biome Remover config reloaded from disk.", client.chat.get(client.chat.size() - 1));

        // The list's closing bracket is missing, so the file does not parse, and the previous set
        // of desert is kept.
        Files.writeString(TestGame.configFile(run), "disabledBiomes = [\"minecraft:forest\"\n");
        input(RELOAD);
        assertEquals(Set.of("desert"), disabled());
        assertEquals("Biome Remover config reload failed.", client.chat.get(client.chat.size() - 1));
    }

    @Test
    void aFrameDrawsTheTranslucentBackgroundOnce() {
        Minecraft client = Minecraft.getInstance();
        // Renders a whole frame, then draws only the background onto a blank image of the same
        // size. A second translucent background pass in the frame would blend over the first and
        // change the corner pixel.
        BufferedImage frame = client.renderFrame(0, 0);
        BufferedImage once = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
        client.screen.renderBackground(new GuiGraphics(once, 1), 0, 0, 0.0F);
        assertEquals(once.getRGB(0, 0), frame.getRGB(0, 0));
    }
}
