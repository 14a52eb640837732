// Stand-in for the game: a player on the server, with an operator permission level.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public final class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, String name, int permissionLevel) {
        super(name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Always the overworld; the game gives the level the player is in.
     */
    public ServerLevel serverLevel() {
        return server.overworld();
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel);
    }

    /**
     * Reaches only the client that plays as this player; a player without one gets nothing.
     */
    public void displayClientMessage(Component message, boolean overlay) {
        Minecraft client = Minecraft.getInstance();
        if (client.serverPlayer == this) {
            client.addChat(message);
        }
    }
}
