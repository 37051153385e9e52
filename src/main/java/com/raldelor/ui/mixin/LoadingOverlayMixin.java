/*
 * Replaces only the first fill call (ordinal 0) in LoadingOverlay.extractRenderState with the
 * jungle boot artwork.
 */
package com.raldelor.ui.mixin;

import com.raldelor.ui.JungleBootTheme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(LoadingOverlay.class)
abstract class LoadingOverlayMixin {
    /** The jungle boot artwork replaces the overlay's backdrop, at the backdrop's own alpha. */
    @Redirect(method = "extractRenderState", at = @At(value = "INVOKE", ordinal = 0, target =
            "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V"))
    private void primalrealms$jungleBackdrop(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int color) {
        // The unsigned shift keeps only the alpha byte, for example 0x80FFFFFF gives 128, so the
        // artwork fades with the overlay; the rectangle is not used.
        JungleBootTheme.draw(graphics, color >>> 24);
    }
}
