// Stand-in for the game: the biome tags the mod reads.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * Only these three of the game's biome tags exist here.
 */
public final class BiomeTags {
    public static final TagKey<Biome> IS_OVERWORLD = TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("is_overworld"));
    public static final TagKey<Biome> IS_NETHER = TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("is_nether"));
    public static final TagKey<Biome> IS_END = TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("is_end"));

    private BiomeTags() {
    }
}
