// Stand-in for NeoForge's launcher: it loads the mod as NeoForge does, starts the stand-in server
// with one operator whose client runs here, and reads the player's input from a console.
package net.neoforged.fml;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInLauncher {
    static {
        // exec:java shares Maven's JVM, whose -q quiets slf4j-simple; the game logs at INFO.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        System.setProperty("org.slf4j.simpleLogger.showShortLogName", "true");
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(StandInLauncher.class);
    private static final long SEED = 20240613L;

    private final IEventBus modBus = BusBuilder.builder().build();
    private final ModContainer container;
    private final List<Class<?>> modClasses;
    private final MinecraftServer server;
    private final Minecraft client = Minecraft.getInstance();
    private ServerPlayer player;
    private int mouseX;
    private int mouseY;

    public StandInLauncher(Path runDirectory) throws IOException, ReflectiveOperationException {
        this.modClasses = scanModFile();
        this.container = new ModContainer(runDirectory.resolve("config"));
        for (Class<?> modClass : modClasses) {
            if (modClass.isAnnotationPresent(Mod.class)) {
                // Only a public constructor taking exactly an IEventBus and a ModContainer is
                // found, while NeoForge also accepts other parameter lists.
                modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            }
        }
        // A RegisterEvent goes out for the biome source registry alone, where NeoForge posts one
        // for every registry.
        modBus.post(new RegisterEvent(BuiltInRegistries.BIOME_SOURCE));
        for (ModConfig config : container.getConfigs()) {
            config.getSpec().load(config.getFullPath());
            modBus.post(new ModConfigEvent.Loading(config));
        }
        modBus.post(new RegisterPayloadHandlersEvent());

        this.server = new MinecraftServer(SEED);
        for (ServerLevel level : server.getAllLevels()) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        if (server.isRunning()) {
            join("Player", 4);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInLauncher launcher = new StandInLauncher(Path.of("run"));
        if (!launcher.server.isRunning()) {
            return;
        }
        System.out.println("Ready: Player (operator) joined. Enter /<command>, biome <dimension> <x> <z>,"
                + " click <x> <y>, type <text>, key <code>, screenshot <file.png>, gametest or stop.");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (launcher.server.isRunning() && (line = input.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.isBlank()) {
                try {
                    String output = launcher.run(line.trim());
                    if (!output.isEmpty()) {
                        System.out.println(output);
                    }
                } catch (RuntimeException exception) {
                    System.out.println("Error: " + exception);
                }
            }
        }
    }

    public MinecraftServer server() {
        return server;
    }

    /**
     * Joins a player whose client is the one in this process.
     */
    public ServerPlayer join(String name, int permissionLevel) {
        player = new ServerPlayer(server, name, permissionLevel);
        server.getPlayerList().getPlayers().add(player);
        client.connect(player);
        return player;
    }

    /**
     * Handles one console line and returns what it prints; chat reaches the client on its own.
     */
    public String run(String line) throws IOException {
        // Changed config files are noticed only when a console line arrives, not by a background
        // watcher as in NeoForge.
        reloadChangedConfigs();
        String[] words = line.split("\\s+");
        Screen screen = client.screen;
        String output = "";
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        } else if (words[0].equals("biome") && words.length == 4) {
            output = biomeAt(words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3]));
        } else if (words[0].equals("gametest")) {
            output = runGameTests();
        } else if (screen == null && List.of("click", "type", "key", "screenshot").contains(words[0])) {
            output = "No screen is open.";
        } else if (words[0].equals("click") && words.length == 3) {
            mouseX = Integer.parseInt(words[1]);
            mouseY = Integer.parseInt(words[2]);
            screen.mouseClicked(mouseX, mouseY, 0);
            screen.mouseReleased(mouseX, mouseY, 0);
        } else if (words[0].equals("type") && words.length > 1) {
            line.substring(5).chars().forEach(character -> screen.charTyped((char) character, 0));
        } else if (words[0].equals("key") && words.length == 2) {
            screen.keyPressed(Integer.parseInt(words[1]), 0, 0);
        } else if (words[0].equals("screenshot") && words.length == 2) {
            File file = new File(words[1]);
            ImageIO.write(client.renderFrame(mouseX, mouseY), "png", file);
            output = "Saved " + file.getAbsolutePath();
        } else {
            output = "Unknown input: " + line;
        }
        if (client.screen != null) {
            client.renderFrame(mouseX, mouseY);
        }
        return output;
    }

    private String biomeAt(String dimension, int blockX, int blockZ) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimension)));
        if (level == null) {
            return "Unknown dimension: " + dimension;
        }
        // Quart 16 is block height 64, the surface a player stands on.
        return level.getChunkSource().getGenerator().getBiomeSource()
                .getNoiseBiome(blockX >> 2, 16, blockZ >> 2, level.getChunkSource().randomState().sampler())
                .unwrapKey().map(key -> key.location().toString()).orElse("unregistered biome");
    }

    /**
     * As NeoForge's config watcher does: a file that changed on disk is read again.
     */
    private void reloadChangedConfigs() throws IOException {
        for (ModConfig config : container.getConfigs()) {
            if (config.getSpec().changedOnDisk()) {
                try {
                    config.getSpec().load(config.getFullPath());
                    modBus.post(new ModConfigEvent.Reloading(config));
                } catch (RuntimeException exception) {
                    LOGGER.error("Failed to reload config file {}", config.getFullPath(), exception);
                }
            }
        }
    }

    private String runGameTests() {
        List<String> lines = new ArrayList<>();
        int passed = 0;
        for (Class<?> holder : modClasses) {
            if (!holder.isAnnotationPresent(GameTestHolder.class)) {
                continue;
            }
            List<Method> tests = Stream.of(holder.getDeclaredMethods())
                    .filter(method -> method.isAnnotationPresent(GameTest.class))
                    .sorted(Comparator.comparing(Method::getName))
                    .toList();
            for (Method test : tests) {
                String name = holder.getSimpleName() + "." + test.getName();
                // Each test gets a fresh helper on the overworld and runs at once on this thread,
                // with no structure, batching or ticking as the game's test framework has; a test
                // must succeed before it returns.
                GameTestHelper helper = new GameTestHelper(server.overworld());
                try {
                    test.invoke(null, helper);
                    if (!helper.hasSucceeded()) {
                        throw new IllegalStateException("the test returned without succeeding");
                    }
                    passed++;
                    lines.add(name + " passed");
                } catch (InvocationTargetException | IllegalStateException | IllegalAccessException exception) {
                    Throwable cause = exception instanceof InvocationTargetException ? exception.getCause() : exception;
                    lines.add(name + " failed: " + cause.getMessage());
                }
            }
        }
        lines.add(passed + " passed, " + (lines.size() - passed) + " failed");
        return String.join(System.lineSeparator(), lines);
    }

    /**
     * NeoForge finds a mod's entry class and game tests by scanning the mod's own files; here the
     * mod's classes share this folder with the stand-in.
     */
    private static List<Class<?>> scanModFile() throws IOException, ClassNotFoundException {
        Path root;
        try {
            root = Path.of(StandInLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (java.net.URISyntaxException exception) {
            throw new IOException(exception);
        }
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(file -> root.relativize(file).toString())
                    .filter(name -> name.endsWith(".class") && !name.contains("$") && !name.contains("-"))
                    .map(name -> name.substring(0, name.length() - 6).replace(File.separatorChar, '.'))
                    .sorted()
                    .toList();
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            classes.add(Class.forName(name, false, StandInLauncher.class.getClassLoader()));
        }
        return classes;
    }
}
