// Stand-in for the game: what every level has, its dimension key, registries and build height.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /**
     * Every level gets the overworld's -64 to 320 here, while the game's Nether and End build from
     * 0 to 256.
     */
    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }
}
