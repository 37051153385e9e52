// Stand-in for Minecraft's font: every character advances a fixed 6 pixels.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public final class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    /**
     * A fixed 6 pixels per character, unlike the per-glyph widths of Minecraft's font.
     */
    public int width(String text) {
        return text.length() * ADVANCE;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width) / ADVANCE));
    }
}
