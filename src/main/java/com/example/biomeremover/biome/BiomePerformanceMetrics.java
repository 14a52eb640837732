package com.example.biomeremover.biome;

import java.util.concurrent.atomic.LongAdder;

/**
 * Process-wide counters for biome lookups, read by the performance game test. LongAdder keeps the
 * counting cheap when several chunk-generation threads record at once.
 */
public final class BiomePerformanceMetrics {
	private static final LongAdder FILTERING_LOOKUPS = new LongAdder();
	private static final LongAdder DELEGATE_SAMPLES = new LongAdder();
	private static final LongAdder REPLACEMENT_CALLS = new LongAdder();
	private static final LongAdder DISABLED_LOOKUPS = new LongAdder();

	private BiomePerformanceMetrics() {
	}

	/**
	 * Package-private, so only the biome package records; tests read the counters through snapshot
	 * and reset.
	 */
	static void recordFilteringLookup() {
		FILTERING_LOOKUPS.increment();
	}

	static void recordDelegateSample() {
		DELEGATE_SAMPLES.increment();
	}

	static void recordReplacementCall() {
		REPLACEMENT_CALLS.increment();
	}

	static void recordDisabledLookup() {
		DISABLED_LOOKUPS.increment();
	}

	/**
	 * Each counter clears separately, so reset between runs while no lookup is in flight.
	 */
	public static void reset() {
		FILTERING_LOOKUPS.reset();
		DELEGATE_SAMPLES.reset();
		REPLACEMENT_CALLS.reset();
		DISABLED_LOOKUPS.reset();
	}

	/**
	 * Nearby samples are what a DelegateSampler takes around a disabled biome; no replacement
	 * decision samples nearby yet, so they read 0.
	 */
	public static Snapshot snapshot() {
		return new Snapshot(FILTERING_LOOKUPS.sum(), DELEGATE_SAMPLES.sum(), REPLACEMENT_CALLS.sum(), DISABLED_LOOKUPS.sum(), 0L, 0L);
	}

	public record Snapshot(long filteringLookups, long delegateSamples, long replacementCalls, long disabledLookups,
			long nearbySamples, long maxNearbySamplesPerLookup) {
		public double averageNearbySamplesPerDisabledLookup() {
			// No disabled lookups yields 0.0 rather than a division by zero.
			return disabledLookups == 0 ? 0.0D : (double) nearbySamples / disabledLookups;
		}

		/**
		 * Delegate samples beyond the one each filtering lookup needs.
		 */
		public long extraDelegateSamples() {
			// A lookup whose delegate call throws counts as filtering but not as a delegate
			// sample; the clamp keeps the result at zero or above.
			return Math.max(0L, delegateSamples - filteringLookups);
		}
	}
}
