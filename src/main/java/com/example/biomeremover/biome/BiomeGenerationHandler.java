/*
 * Swaps the chunk generator's biome source for a FilteringBiomeSource whenever a server level
 * loads. The base biomeSource field of ChunkGenerator is resolved by reflection once, when the
 * class loads, and is checked for type, non-static status and accessibility, so a mismatch fails
 * at that point. Installation is skipped when a JVM flag turns it off. It is also skipped when the
 * source is already a filter, which stops repeated loads from nesting wrappers, and when
 * getBiomeSource does not return the stored field value.
 */
package com.example.biomeremover.biome;

import com.example.biomeremover.BiomeRemoverMod;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

public final class BiomeGenerationHandler {
	private static final Field BIOME_SOURCE_FIELD = resolveBiomeSourceField();

	private BiomeGenerationHandler() {
	}

	@SubscribeEvent
	public static void onLevelLoad(LevelEvent.Load event) {
		// Client levels raise Load events too; only ServerLevel instances get the wrapper.
		if (event.getLevel() instanceof ServerLevel level) {
			injectFilteringBiomeSource(level);
		}
	}

	public static void injectFilteringBiomeSource(ServerLevel level) {
		// JVM flag that turns biome-source filtering off entirely.
		if (Boolean.getBoolean("biomeremover.perf.disableFilter")) {
			return;
		}
		ChunkGenerator generator = level.getChunkSource().getGenerator();
		BiomeSource originalBiomeSource = generator.getBiomeSource();
		if (originalBiomeSource instanceof FilteringBiomeSource) {
			return;
		}

		try {
			Object storedBiomeSource = BIOME_SOURCE_FIELD.get(generator);
			// A generator that overrides getBiomeSource reports something other than the base
			// field, so replacing the field would not change the source it reports; such levels
			// are left alone.
			if (storedBiomeSource != originalBiomeSource) {
				BiomeRemoverMod.LOGGER.warn(
						"Skipping biome-source filtering for level {} because its custom chunk generator does not expose the base biomeSource field.",
						level.dimension().location()
				);
				return;
			}
			BIOME_SOURCE_FIELD.set(generator, new FilteringBiomeSource(originalBiomeSource));
		} catch (IllegalAccessException | IllegalArgumentException exception) {
			throw new IllegalStateException("Failed to install filtering biome source through the transformed ChunkGenerator field.", exception);
		}

		BiomeRemoverMod.LOGGER.info("Installed filtering biome source for level {}.", level.dimension().location());
	}

	private static Field resolveBiomeSourceField() {
		try {
			Field field = ChunkGenerator.class.getDeclaredField("biomeSource");
			if (field.getType() != BiomeSource.class) {
				throw new IllegalStateException("ChunkGenerator.biomeSource has an unexpected type: " + field.getType().getName());
			}
			if (Modifier.isStatic(field.getModifiers())) {
				throw new IllegalStateException("ChunkGenerator.biomeSource unexpectedly became static.");
			}
			if (!field.trySetAccessible()) {
				throw new IllegalStateException("ChunkGenerator.biomeSource is not accessible; verify the access transformer.");
			}
			return field;
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Could not resolve ChunkGenerator.biomeSource; verify mappings and the access transformer.", exception);
		}
	}
}
