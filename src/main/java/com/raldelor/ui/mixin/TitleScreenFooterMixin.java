package com.raldelor.ui.mixin;

import com.raldelor.ui.JungleTitleScreen;
import com.raldelor.ui.TitleFooterLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.internal.BrandingControl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
abstract class TitleScreenFooterMixin {
    @Unique
    private int primalrealms$brandingShift;

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void primalrealms$measureFooter(GuiGraphicsExtractor extractor,
            int mouseX, int mouseY, float partialTick, CallbackInfo info) {
        // The shift is reset on every frame, so any other title screen draws at y minus zero,
        // which is unchanged.
        this.primalrealms$brandingShift = 0;
        if (!((Object) this instanceof JungleTitleScreen screen) || !screen.nativeMenus()) {
            return;
        }

        Font font = Minecraft.getInstance().font;
        // Single-element arrays let the lambdas below update these counters, since captured locals
        // must be effectively final.
        int[] maxLineWidth = {0};
        int[] copyrightWidth = {font.width(Component.translatable("title.credits"))};
        int[] aboveCopyrightCount = {0};
        BrandingControl.forEachLine(true, true,
                (index, line) -> maxLineWidth[0] = Math.max(maxLineWidth[0], font.width(line)));
        BrandingControl.forEachAboveCopyrightLine((index, line) -> {
            copyrightWidth[0] = Math.max(copyrightWidth[0], font.width(line));
            aboveCopyrightCount[0]++;
        });
        this.primalrealms$brandingShift = TitleFooterLayout.leftShift(
                screen.width, maxLineWidth[0], copyrightWidth[0], aboveCopyrightCount[0]);
    }

    @Redirect(method = "lambda$extractRenderState$0", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;text(Lnet/minecraft/client/gui/Font;Ljava/lang/String;III)V"))
    private void primalrealms$drawLeftBranding(GuiGraphicsExtractor extractor,
            Font font, String text, int x, int y, int color) {
        // Only y moves; x, font, text and color pass through unchanged.
        extractor.text(font, text, x, y - this.primalrealms$brandingShift, color);
    }
}
