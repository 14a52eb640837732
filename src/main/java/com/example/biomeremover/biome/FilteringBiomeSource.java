package com.example.biomeremover.biome;

import com.example.biomeremover.config.BiomeRemoverConfig;
import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/**
 * Wraps a level's biome source and replaces disabled biomes in what it samples.
 *
 * <p>possibleBiomes stays the delegate's full set whatever is disabled, so a biome that is enabled
 * again still has its features in the generator.</p>
 */
public final class FilteringBiomeSource extends BiomeSource {
	/**
	 * Only the delegate is stored. The controller is rebuilt from the config on the first lookup
	 * after loading.
	 */
	public static final MapCodec<FilteringBiomeSource> CODEC = BiomeSource.CODEC.fieldOf("delegate")
			.xmap(FilteringBiomeSource::new, FilteringBiomeSource::delegate);

	private final BiomeSource delegate;
	/**
	 * Swapped whole when the config version changes, so chunk-generation threads always read a
	 * controller and the version it was built for together.
	 */
	private volatile ControllerState controllerState;

	public FilteringBiomeSource(BiomeSource delegate) {
		this.delegate = delegate;
	}

	public BiomeSource delegate() {
		return this.delegate;
	}

	@Override
	protected MapCodec<? extends BiomeSource> codec() {
		return CODEC;
	}

	@Override
	protected Stream<Holder<Biome>> collectPossibleBiomes() {
		return this.delegate.possibleBiomes().stream();
	}

	@Override
	public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
		// Recorded before the delegate call, so it counts even if the delegate throws.
		BiomePerformanceMetrics.recordFilteringLookup();
		Holder<Biome> original = this.delegate.getNoiseBiome(quartX, quartY, quartZ, sampler);
		BiomePerformanceMetrics.recordDelegateSample();
		BiomeDisableController controller = currentController();
		if (controller == null) {
			return original;
		}
		BiomePerformanceMetrics.recordReplacementCall();
		return controller.replacementFor(original, quartX, quartY, quartZ, null);
	}

	@Nullable
	private BiomeDisableController currentController() {
		// The snapshot is taken first, so the version compared is the same one the controller is
		// built from.
		BiomeRemoverConfig.EffectiveConfig configuration = BiomeRemoverConfig.snapshot();
		ControllerState state = this.controllerState;
		// Lock-free path. A null controller is cached as well, so a source with nothing disabled
		// does not rebuild on every lookup.
		if (state != null && state.version() == configuration.version()) {
			return state.controller();
		}
		// Checked again under the lock so that only one thread builds per version. The volatile
		// write publishes the finished state.
		synchronized (this) {
			state = this.controllerState;
			// Any version difference rebuilds, including a smaller one.
			if (state == null || state.version() != configuration.version()) {
				state = new ControllerState(configuration.version(), buildController(configuration));
				this.controllerState = state;
			}
			return state.controller();
		}
	}

	/**
	 * Null when the config disables nothing in this source, so such levels pay for no lookup.
	 */
	@Nullable
	private BiomeDisableController buildController(BiomeRemoverConfig.EffectiveConfig configuration) {
		// Holders without a key never count as disabled.
		boolean disablesHere = possibleBiomes().stream()
				.anyMatch(holder -> holder.unwrapKey()
						.map(key -> configuration.disabledBiomes().contains(key.location()))
						.orElse(false));
		return disablesHere ? new BiomeDisableController(possibleBiomes(), configuration) : null;
	}

	private record ControllerState(long version, @Nullable BiomeDisableController controller) {
	}
}
