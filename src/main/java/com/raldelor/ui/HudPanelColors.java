/*
 * Draws a HUD rectangle, recoloring near-gray colors into the theme's panel color while keeping
 * their alpha.
 */
package com.raldelor.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class HudPanelColors {
    public static void draw(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int color) {
        int a = color >>> 24;
        int r = color >>> 16 & 0xff;
        int g = color >>> 8 & 0xff;
        int b = color & 0xff;
        // Transparent or colored inputs pass through; 0x80202020 has channel spread 0, so it
        // becomes 0x800c332c, or 0x80000000 under high contrast.
        if (a == 0 || Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 8) {
            graphics.fill(x0, y0, x1, y1, color);
            return;
        }
        boolean contrast = RealmScreen.menuSettings().highContrast();
        graphics.fill(x0, y0, x1, y1, (a << 24) | (contrast ? 0 : 0x0c332c));
        if (!contrast && x1 - x0 >= 24 && y1 - y0 >= 6) {
            graphics.fill(x0, y0, x0 + 1, y1, (a << 24) | 0xc39a49);
        }
    }

    private HudPanelColors() {}
}
