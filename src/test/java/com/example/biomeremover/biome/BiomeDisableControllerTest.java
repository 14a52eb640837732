/*
 * Unit test of BiomeDisableController built from hand-made holders. Separate registries give two
 * distinct holders with the plains id, forest is listed twice and one holder has no key. The
 * config disables forest and has only the default fallback entry, with version 1. The checks cover
 * which holder is handed out for a disabled id, that other holders come back as they are, and what
 * null and keyless inputs give.
 */
package com.example.biomeremover.biome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.example.biomeremover.config.BiomeRemoverConfig;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;

import org.junit.jupiter.api.Test;

class BiomeDisableControllerTest {
	private static final ResourceLocation PLAINS = ResourceLocation.parse("minecraft:plains");
	private static final ResourceLocation FOREST = ResourceLocation.parse("minecraft:forest");
	private static final Biome BIOME = new Biome(0.7F, true, new BiomeGenerationSettings(List.of()));

	@Test
	void holdersAreReadOnceByIdAndNullOrKeylessHoldersAreHandledSafely() {
		// Each registry is new, so plains and plainsAgain are different objects with the same id.
		Holder<Biome> plains = new Registry<>(Registries.BIOME).register(PLAINS, BIOME, Set.of());
		Holder<Biome> plainsAgain = new Registry<>(Registries.BIOME).register(PLAINS, BIOME, Set.of());
		Holder<Biome> forest = new Registry<>(Registries.BIOME).register(FOREST, BIOME, Set.of());
		// unwrapKey is empty, so this holder has no id to look up.
		Holder<Biome> keyless = new Holder<>() {
			public Biome value() {
				return BIOME;
			}

			public boolean isBound() {
				return true;
			}

			public Optional<ResourceKey<Biome>> unwrapKey() {
				return Optional.empty();
			}

			public Stream<TagKey<Biome>> tags() {
				return Stream.empty();
			}

			public boolean is(TagKey<Biome> tag) {
				return false;
			}
		};
		// The order matters: plains comes before plainsAgain, so plains is the first holder seen
		// for that id.
		BiomeDisableController controller = new BiomeDisableController(List.of(forest, plains, plainsAgain, forest, keyless),
				new BiomeRemoverConfig.EffectiveConfig(Set.of(FOREST), List.of("default:all_enabled"), List.of(), 1L));

		// The first holder seen for an id is the one handed out; a later one with the same id is
		// still left as it is.
		assertSame(plains, controller.replacementFor(forest));
		// plainsAgain is not disabled, so the same object comes back rather than the first plains
		// holder.
		assertSame(plainsAgain, controller.replacementFor(plainsAgain));
		assertEquals(List.of(plains), controller.possibleReplacements(forest));
		// A null input is expected to get plains, the only enabled id here.
		assertSame(plains, controller.replacementFor(null));
		// The keyless holder comes back unchanged, and its only possible output is itself.
		assertSame(keyless, controller.replacementFor(keyless));
		assertEquals(List.of(keyless), controller.possibleReplacements(keyless));
		// A null input has no possible replacements.
		assertEquals(List.of(), controller.possibleReplacements(null));
	}
}
