/*
 * Shows a welcome screen with two buttons: one opens RealmScreen on its WARDROBE page, the other
 * equips WardrobeSettings.DEFAULT and closes. Drawing puts the themed background and two centered
 * text lines under the widgets.
 */
package com.raldelor.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class FirstCosmeticScreen extends Screen {
    FirstCosmeticScreen() { super(Component.literal("Choose your BlockMonkey")); }

    @Override protected void init() {
        // The choose button is 220 wide and centered (width / 2 - 110); the default button below
        // is 120 wide, 25 pixels lower.
        addRenderableWidget(Button.builder(Component.literal("Choose a BlockMonkey"), button ->
                minecraft.setScreenAndShow(new RealmScreen(null, RealmScreen.Page.WARDROBE)))
                .bounds(width / 2 - 110, height / 2, 220, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Keep default Monkey"), button -> {
            ClientCosmetics.equip(WardrobeSettings.DEFAULT);
            onClose();
        }).bounds(width / 2 - 60, height / 2 + 25, 120, 20).build());
    }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX,
            int mouseY, float partialTicks) {
        // Background and text go first and super last, so the buttons are drawn on top of them.
        JungleTheme.screen(graphics, width, height, false);
        graphics.centeredText(font, "WELCOME TO PRIMAL REALMS", width / 2, height / 2 - 45,
                0xffffd565);
        graphics.centeredText(font, "Pick a cosmetic. Your choice stays with this server.",
                width / 2, height / 2 - 25, 0xfff5f0d9);
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
    }

    /**
     * Setting no screen dismisses this one rather than returning to an earlier screen.
     */
    @Override public void onClose() { minecraft.setScreenAndShow(null); }
    @Override public Component getNarrationMessage() {
        return Component.literal("Welcome to Primal Realms. Choose your BlockMonkey. "
                + "Pick a cosmetic. Your choice stays with this server.");
    }
}
