// Stand-in for NeoForge: one registered config file of a mod.
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    private final ModConfigSpec spec;
    private final Path fullPath;

    /**
     * Drops the type, which NeoForge keeps for getType().
     */
    public ModConfig(Type type, ModConfigSpec spec, Path fullPath) {
        this.spec = spec;
        this.fullPath = fullPath;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public Path getFullPath() {
        return fullPath;
    }

    public enum Type {
        COMMON
    }
}
