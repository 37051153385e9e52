/*
 * Full-screen view of the JungleTheme landscape with a title banner and a Back button that returns
 * to the screen it was opened from.
 */
package com.raldelor.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ExpeditionPreviewScreen extends Screen {
    private final Screen parent;
    public ExpeditionPreviewScreen(Screen parent) { super(Component.literal("Jungle Expedition preview")); this.parent = parent; }
    @Override protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose())
            .bounds(8, height - 28, 90, 20).build());
    }
    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        JungleTheme.landscape(graphics, width, height);
        graphics.fill(0, 0, width, 24, 0xBB071C19);
        graphics.centeredText(font, "Jungle Expedition · artwork preview", width / 2, 8, 0xFFF5F0D9);
        // Called after the background and banner so whatever the base screen draws, including the
        // Back button, lands on top.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
    /**
     * Returns to the parent screen passed in rather than closing to no screen.
     */
    @Override public void onClose() { minecraft.setScreenAndShow(parent); }
}
