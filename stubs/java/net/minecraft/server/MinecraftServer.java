// Stand-in for the game: a server with the three vanilla levels, built from the biome facts in
// stub/biomes.tsv. It has no terrain, no ticking and saves nothing.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.TiledBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;

public final class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private volatile boolean running = true;

    public MinecraftServer(long seed) {
        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        List<Holder.Reference<Biome>> holders = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                MinecraftServer.class.getResourceAsStream("/stub/biomes.tsv"), StandardCharsets.UTF_8))) {
            for (String line : reader.lines().filter(line -> !line.isBlank() && !line.startsWith("#")).toList()) {
                // id, base temperature, precipitation, tags and features; "-" marks an empty list.
                String[] columns = line.trim().split("\\s+");
                Set<TagKey<Biome>> tags = list(columns[3]).stream()
                        .map(tag -> TagKey.create(Registries.BIOME, ResourceLocation.parse(tag)))
                        .collect(Collectors.toSet());
                Biome biome = new Biome(Float.parseFloat(columns[1]), Boolean.parseBoolean(columns[2]),
                        new BiomeGenerationSettings(list(columns[4])));
                holders.add(biomes.register(ResourceLocation.parse(columns[0]), biome, tags));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }

        Registry<LevelStem> stems = new Registry<>(Registries.LEVEL_STEM);
        this.registryAccess = new RegistryAccess(List.of(biomes, stems));
        Map<ResourceKey<Level>, TagKey<Biome>> dimensions = Map.of(
                Level.OVERWORLD, BiomeTags.IS_OVERWORLD, Level.NETHER, BiomeTags.IS_NETHER, Level.END, BiomeTags.IS_END);
        // Each level gets the biomes carrying its dimension's tag, while the game's dimensions
        // take their biomes from their generator settings.
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            List<Holder<Biome>> dimensionBiomes = holders.stream()
                    .filter(holder -> holder.is(dimensions.get(dimension)))
                    .collect(Collectors.toList());
            ChunkGenerator generator = new ChunkGenerator(new TiledBiomeSource(dimensionBiomes));
            stems.register(dimension.location(), new LevelStem(generator), Set.of());
            levels.put(dimension, new ServerLevel(this, dimension, registryAccess, generator, seed));
        }
    }

    private static List<String> list(String column) {
        return column.equals("-") ? List.of() : Arrays.asList(column.split(","));
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(null, 4);
    }

    /**
     * waitForShutdown is ignored and only the running flag drops; the game's halt(true) also waits
     * for its server thread to end.
     */
    public void halt(boolean waitForShutdown) {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
