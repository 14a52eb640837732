// Stand-in for the game: a fixed-width font of 6 pixels a character.
package net.minecraft.client.gui;

public final class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.max(0, Math.min(text.length(), maxWidth / 6)));
    }
}
