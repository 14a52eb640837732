// Stand-in for the game: a scrolling list of rows of itemHeight pixels, clipped to its area, with
// one selected row. A left click goes to the row under the pointer.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    @Nullable
    private E selected;
    @Nullable
    private E pressed;
    private double scrollAmount;

    protected ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.literal(""));
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2;
    }

    protected int getScrollbarPosition() {
        return getRowLeft() + getRowWidth() + 4;
    }

    private int getRowTop(int index) {
        return getY() + 4 - (int) scrollAmount + index * itemHeight;
    }

    public int getMaxScroll() {
        return Math.max(0, children.size() * itemHeight - (height - 4));
    }

    public double getScrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(double scrollAmount) {
        this.scrollAmount = Math.max(0, Math.min(scrollAmount, getMaxScroll()));
    }

    protected void replaceEntries(Collection<E> entries) {
        children.clear();
        children.addAll(entries);
        setScrollAmount(scrollAmount);
    }

    public void setSelected(@Nullable E entry) {
        this.selected = entry;
    }

    @Nullable
    public E getSelected() {
        return selected;
    }

    protected int getItemCount() {
        return children.size();
    }

    protected void renderListBackground(GuiGraphics graphics) {
        graphics.fill(getX(), getY(), getRight(), getBottom(), 0x80000000);
    }

    protected void renderListSeparators(GuiGraphics graphics) {
        graphics.hLine(getX(), getRight() - 1, getY() - 1, 0xFF808080);
        graphics.hLine(getX(), getRight() - 1, getBottom(), 0xFF808080);
    }

    protected void renderSelection(GuiGraphics graphics, int top, int width, int height, int outerColor, int innerColor) {
        int left = getRowLeft();
        graphics.fill(left, top - 2, left + width, top + height + 2, outerColor);
        graphics.fill(left + 1, top - 1, left + width - 1, top + height + 1, innerColor);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderListBackground(graphics);
        graphics.enableScissor(getX(), getY(), getRight(), getBottom());
        E hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        for (int index = 0; index < children.size(); index++) {
            int top = getRowTop(index);
            if (top + itemHeight >= getY() && top <= getBottom()) {
                E entry = children.get(index);
                if (entry == selected) {
                    renderSelection(graphics, top, getRowWidth(), itemHeight - 4, 0xFF808080, 0xFF000000);
                }
                entry.render(graphics, index, top, getRowLeft(), getRowWidth(), itemHeight - 4, mouseX, mouseY,
                        entry == hovered, partialTick);
            }
        }
        graphics.disableScissor();
        renderListSeparators(graphics);
        if (getMaxScroll() > 0) {
            int thumbHeight = Math.max(32, height * height / (children.size() * itemHeight));
            int thumbTop = getY() + (int) (scrollAmount * (height - thumbHeight) / getMaxScroll());
            graphics.fill(getScrollbarPosition(), getY(), getScrollbarPosition() + 6, getBottom(), 0xFF000000);
            graphics.fill(getScrollbarPosition(), thumbTop, getScrollbarPosition() + 6, thumbTop + thumbHeight, 0xFF808080);
        }
    }

    @Nullable
    private E getEntryAtPosition(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseY - getY()) + (int) scrollAmount - 4;
        int index = offset / itemHeight;
        boolean inRow = mouseX >= getRowLeft() && mouseX <= getRowLeft() + getRowWidth();
        return inRow && offset >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The game's list also lets a left click on the scrollbar start dragging it. This stub
        // gives every click to the row under the pointer or to nothing.
        if (button != 0 || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        // An entry that accepts the click is only remembered for the release here. In the game the
        // list also focuses that entry, which makes it the selected row, so in this stub the
        // selection changes only through setSelected.
        E entry = getEntryAtPosition(mouseX, mouseY);
        if (entry != null && entry.mouseClicked(mouseX, mouseY, button)) {
            pressed = entry;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        E entry = pressed;
        pressed = null;
        return entry != null && entry.mouseReleased(mouseX, mouseY, button);
    }

    public abstract static class Entry<E extends Entry<E>> {
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovered, float partialTick);

        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            return false;
        }

        public boolean mouseReleased(double mouseX, double mouseY, int button) {
            return false;
        }

        public abstract Component getNarration();
    }
}
