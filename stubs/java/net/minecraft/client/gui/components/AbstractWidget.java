// Stand-in for the game: a widget with bounds, a message, focus and a hover tooltip. A left click
// inside an active widget is its click.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int width;
    protected int height;
    private int x;
    private int y;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;
    public boolean active = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderWidget(graphics, mouseX, mouseY, partialTick);
        // Drawn at once beside the cursor; the game queues hover tooltips to draw after the whole
        // screen.
        if (tooltip != null && isMouseOver(mouseX, mouseY)) {
            String text = tooltip.message().getString();
            graphics.fill(mouseX + 8, mouseY - 14, mouseX + 12 + text.length() * 6, mouseY - 1, 0xF0100010);
            graphics.drawString(Minecraft.getInstance().font, text, mouseX + 10, mouseY - 12, 0xFFFFFF);
        }
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    protected void renderButton(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hovered = isMouseOver(mouseX, mouseY);
        graphics.fill(x, y, x + width, y + height, hovered || focused ? 0xFFFFFFFF : 0xFF000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, active ? 0xFF6F6F6F : 0xFF2F2F2F);
        String text = message.getString();
        graphics.drawCenteredString(Minecraft.getInstance().font, text, x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }

    /**
     * The game also requires the widget to be visible and plays a click sound before onClick.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (active && button == 0 && isMouseOver(mouseX, mouseY)) {
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean charTyped(char character, int modifiers) {
        return false;
    }

    /**
     * Ignores active, while the game reports no hover for an inactive or hidden widget.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getRight() {
        return x + width;
    }

    public int getBottom() {
        return y + height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }
}
