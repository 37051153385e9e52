// Stand-in for Minecraft's button: a left click, Enter or Space runs its action.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractWidget {
    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration);
    }

    private final OnPress onPress;
    private final CreateNarration narration;

    private Button(Builder builder) {
        super(builder.x, builder.y, builder.width, builder.height, builder.message);
        onPress = builder.onPress;
        narration = builder.narration;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 1 || !isMouseOver(event.x(), event.y())) return false;
        onPress();
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.input() != 40 && event.input() != 44) return false;
        onPress();
        return true;
    }

    /**
     * Draws flat filled rectangles and the clipped label, unlike Minecraft, which draws the button
     * sprite.
     */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        int opacity = Math.round(alpha * 255) << 24;
        if (opacity == 0) return;
        graphics.fill(x, y, x + width, y + height, opacity | (isHoveredOrFocused() ? 0xFFFFFF : 0x202020));
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, opacity | 0x5A5A5A);
        var font = Minecraft.getInstance().font;
        String label = font.plainSubstrByWidth(getMessage().getString(), width - 4);
        graphics.centeredText(font, label, x + width / 2, y + (height - 8) / 2, opacity | 0xFFFFFF);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, narration.createNarrationMessage(
                () -> Component.literal("Button: " + getMessage().getString())));
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;
        private CreateNarration narration = Supplier::get;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * This stub drops the tooltip, while Minecraft's builder keeps it and sets it on the built
         * button.
         */
        public Builder tooltip(Tooltip tooltip) {
            return this;
        }

        public Builder createNarration(CreateNarration narration) {
            this.narration = narration;
            return this;
        }

        public Button build() {
            return new Button(this);
        }
    }
}
