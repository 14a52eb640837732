// Stand-in for NeoForge: a loaded mod and the config files it registered.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModContainer {
    private final Path configDirectory;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(Path configDirectory) {
        this.configDirectory = configDirectory;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, configDirectory.resolve(fileName)));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
