// Stand-in for the game's client: one client in this process, with its current screen, its chat
// and a window whose GUI is 640x360, drawn at twice that size.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final int GUI_SCALE = 2;

    public final Font font = new Font();
    public final List<String> chat = new CopyOnWriteArrayList<>();
    @Nullable
    public Screen screen;
    @Nullable
    public Player player;
    /** The stand-in's own link to the server-side player that this client plays as. */
    @Nullable
    public ServerPlayer serverPlayer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * The old screen gets no removed() call and the size is fixed, unlike the game.
     */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, 640, 360);
        }
    }

    public void connect(ServerPlayer player) {
        this.serverPlayer = player;
        this.player = new Player(player.getScoreboardName());
    }

    public void addChat(Component message) {
        chat.add(message.getString());
        System.out.println("[CHAT] " + message.getString());
    }

    /**
     * Draws one frame, as the game does every frame; widgets only move to where they are drawn.
     */
    public BufferedImage renderFrame(int mouseX, int mouseY) {
        BufferedImage frame = new BufferedImage(640 * GUI_SCALE, 360 * GUI_SCALE, BufferedImage.TYPE_INT_RGB);
        if (screen != null) {
            screen.render(new GuiGraphics(frame, GUI_SCALE), mouseX, mouseY, 0.0F);
        }
        return frame;
    }
}
