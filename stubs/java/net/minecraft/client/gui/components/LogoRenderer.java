// Stand-in for the title screen's logo renderer: draws a plain word mark.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class LogoRenderer {
    public LogoRenderer(boolean keepLogoThroughFade) {}

    public void extractRenderState(GuiGraphicsExtractor graphics, int width, float delta) {
        graphics.centeredText(Minecraft.getInstance().font, "MINECRAFT", width / 2, 30, 0xFFFFFFFF);
    }
}
