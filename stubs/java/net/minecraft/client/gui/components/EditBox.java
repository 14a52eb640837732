// Stand-in for the game: a one-line text field. Typing and Backspace edit it while it has focus,
// and every change goes to its responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private Consumer<String> responder = ignored -> { };
    private Component hint;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Ignored; the game uses this colour while the box is not editable.
     */
    public void setTextColorUneditable(int textColor) {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        responder.accept(value);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!isFocused() || character < ' ') {
            return false;
        }
        // Appends at the end with no cap; the game inserts at the cursor, caps length at 32 by
        // default and also refuses § and DEL.
        setValue(value + character);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 259 is GLFW's Backspace.
        if (!isFocused() || keyCode != 259) {
            return false;
        }
        if (!value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.fill(getX() - 1, getY() - 1, getRight() + 1, getBottom() + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(getX(), getY(), getRight(), getBottom(), 0xFF000000);
        }
        int textY = getY() + (height - 8) / 2;
        if (value.isEmpty() && !isFocused() && hint != null) {
            graphics.drawString(font, hint, getX() + 4, textY, 0x808080);
        } else {
            graphics.drawString(font, font.plainSubstrByWidth(value + (isFocused() ? "_" : ""), width - 8), getX() + 4, textY, textColor);
        }
    }
}
