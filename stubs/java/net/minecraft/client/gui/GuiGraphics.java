// Stand-in for the game: draws GUI coordinates into an image with Java2D.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;

public final class GuiGraphics {
    private final Graphics2D graphics;

    public GuiGraphics(BufferedImage image, int scale) {
        this.graphics = image.createGraphics();
        graphics.scale(scale, scale);
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void hLine(int x1, int x2, int y, int color) {
        fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    public void vLine(int x, int y1, int y2, int color) {
        fill(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color);
    }

    /**
     * Replaces the clip outright, and disableScissor drops it entirely, whereas the game keeps a
     * scissor stack and restores the outer area.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        graphics.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        graphics.setClip(null);
    }

    /**
     * Drawn without the drop shadow that the game's drawString adds.
     */
    public int drawString(Font font, String text, int x, int y, int color) {
        // Text colours without alpha are drawn opaque, as the game does.
        graphics.setColor(new Color((color & 0xFC000000) == 0 ? color | 0xFF000000 : color, true));
        graphics.drawString(text, x, y + 8);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }
}
