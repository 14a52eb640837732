/*
 * Registers a /biomeremover command for command sources with permission level 2. When a player
 * runs it, the command asks NetworkHandler to open the biome remover screen for that player and
 * sends them a translated confirmation message.
 */
package com.example.biomeremover.command;

import com.example.biomeremover.network.NetworkHandler;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class BiomeRemoverCommand {
    private BiomeRemoverCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // getPlayerOrException makes the command fail when a non-player source, such as the server
        // console, runs it, so openScreen always receives a player.
        dispatcher.register(Commands.literal("biomeremover")
                .requires(source -> source.hasPermission(2))
                .executes(context -> openScreen(context.getSource().getPlayerOrException())));
    }

    private static int openScreen(ServerPlayer player) {
        NetworkHandler.openBiomeRemoverScreen(player);
        player.displayClientMessage(Component.translatable("biomeremover.command.opened"), false);
        // A return value of 1 reports one successful execution to Brigadier.
        return 1;
    }
}
