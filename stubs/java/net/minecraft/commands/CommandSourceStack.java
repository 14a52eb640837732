// Stand-in for the game: who runs a command, a player or the console.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class CommandSourceStack {
    @Nullable
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(@Nullable ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public void sendFailure(Component message) {
        // Unlike the game, the text is not coloured red and is shown even to a silent source, and
        // the console case just prints it.
        if (player != null) {
            player.displayClientMessage(message, false);
        } else {
            System.out.println(message.getString());
        }
    }
}
