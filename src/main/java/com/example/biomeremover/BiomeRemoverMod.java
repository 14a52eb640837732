/*
 * Wires the mod together when it is constructed. It registers the common config file, then the
 * biome-source codec register and the config-load, config-reload and network listeners on the mod
 * bus. It then subscribes the level-load handler and the command class to the game event bus.
 */
package com.example.biomeremover;

import com.example.biomeremover.biome.BiomeGenerationHandler;
import com.example.biomeremover.biome.BiomeRemoverBiomeSources;
import com.example.biomeremover.command.BiomeRemoverCommand;
import com.example.biomeremover.config.BiomeRemoverConfig;
import com.example.biomeremover.network.NetworkHandler;
import com.example.biomeremover.test.BiomeLifecycleGameTests;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(BiomeRemoverMod.MOD_ID)
public final class BiomeRemoverMod {
	public static final String MOD_ID = "biomeremover";
	public static final Logger LOGGER = LogUtils.getLogger();

	public BiomeRemoverMod(final IEventBus modBus, final ModContainer modContainer) {
		modContainer.registerConfig(ModConfig.Type.COMMON, BiomeRemoverConfig.SPEC, "biomeremover-common.toml");
		BiomeRemoverBiomeSources.BIOME_SOURCES.register(modBus);

		modBus.addListener(BiomeRemoverConfig::onConfigLoading);
		modBus.addListener(BiomeRemoverConfig::onConfigReloading);
		modBus.addListener(NetworkHandler::register);

		NeoForge.EVENT_BUS.register(BiomeGenerationHandler.class);
		NeoForge.EVENT_BUS.register(BiomeRemoverCommand.class);
		// The lifecycle probe is subscribed only when the JVM is started with
		// -Dbiomeremover.lifecycle.serverProbe=true; Boolean.getBoolean returns false when the
		// property is absent or has any other value.
		if (Boolean.getBoolean("biomeremover.lifecycle.serverProbe")) {
			NeoForge.EVENT_BUS.register(BiomeLifecycleGameTests.class);
		}
	}
}
