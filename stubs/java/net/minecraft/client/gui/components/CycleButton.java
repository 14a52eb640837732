// Stand-in for the game: a button that steps through its values, showing "caption: value".
package net.minecraft.client.gui.components;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component caption;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component caption, List<T> values, int index,
                        Function<T, Component> valueStringifier, OnValueChange<T> onValueChange) {
        super(x, y, width, height, caption);
        this.caption = caption;
        this.values = values;
        this.index = index;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
        updateMessage();
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    public T getValue() {
        return values.get(index);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Always steps forward; the game steps backwards while Shift is held.
        index = (index + 1) % values.size();
        updateMessage();
        onValueChange.onValueChange(this, getValue());
    }

    private void updateMessage() {
        setMessage(Component.literal(caption.getString() + ": " + valueStringifier.apply(getValue()).getString()));
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderButton(graphics, mouseX, mouseY);
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;

        private Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            return withValues(Arrays.asList(values));
        }

        public Builder<T> withValues(Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public Builder<T> withInitialValue(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        /**
         * With no values, the constructor fails on the index lookup; the game's create throws
         * IllegalStateException instead.
         */
        public CycleButton<T> create(int x, int y, int width, int height, Component caption, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, caption, values, Math.max(0, values.indexOf(initialValue)),
                    valueStringifier, onValueChange);
        }
    }
}
