// Stand-in for Minecraft's loading overlay: a brand-coloured backdrop, a logo line and a progress bar.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class LoadingOverlay {
    private static final int BRAND = 0xEF323D;

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        int width = graphics.guiWidth(), height = graphics.guiHeight();
        graphics.fill(0, 0, width, height, 0xFF000000 | BRAND);
        graphics.centeredText(Minecraft.getInstance().font, "LOADING", width / 2, height / 2 - 20, 0xFFFFFFFF);
        int bar = width / 2 - 80;
        graphics.fill(bar, height / 2 + 10, bar + 160, height / 2 + 14, 0xFFFFFFFF);
        // A fixed half-filled bar; Minecraft's fills with the reload's actual progress.
        graphics.fill(bar + 1, height / 2 + 11, bar + 80, height / 2 + 13, 0xFF808080);
    }
}
