/*
 * Sends every fill call in ChatComponent.extractRenderState through HudPanelColors.draw, with the
 * original rectangle and colour.
 */
package com.raldelor.ui.mixin;

import com.raldelor.ui.HudPanelColors;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ChatComponent.class)
abstract class ChatComponentMixin {
    /** Chat backgrounds take the jungle panel colours. */
    @Redirect(method = "extractRenderState", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V"))
    private void primalrealms$jungleBackground(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int color) {
        // The vanilla colour, including its alpha, is passed along for the helper to work from.
        HudPanelColors.draw(graphics, x0, y0, x1, y1, color);
    }
}
