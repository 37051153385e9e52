/*
 * Computes a screen layout from the GUI size: three stacked centred buttons, a square preview at
 * bottom right with a badge strip along its bottom, a footer panel spanning both, and a logo
 * width. Every size is clamped, so 320×240 gives 128×26 buttons at y 93, 125 and 157 and a
 * 76-pixel preview at (232, 140).
 */
package com.raldelor.ui;

public record ExpeditionLayout(ExpeditionLayout.Rect footer, ExpeditionLayout.Rect[] buttons,
        ExpeditionLayout.Rect preview, ExpeditionLayout.Rect badge, int logoWidth) {
    public record Rect(int x, int y, int width, int height) {
        public int right() { return x + width; }
        public int bottom() { return y + height; }
    }

    public static ExpeditionLayout at(int width, int height) {
        if (width < 320 || height < 240) throw new IllegalArgumentException("Minecraft minimum GUI size required");
        int buttonWidth = Math.min(220, Math.max(128, width * 23 / 100));
        int buttonHeight = Math.min(42, Math.max(26, height / 11));
        int left = (width - buttonWidth) / 2;
        int firstTop = Math.max(92, height * 39 / 100);
        int gap = Math.max(6, buttonHeight / 5);
        Rect[] buttons = new Rect[3];
        for (int i = 0; i < 3; i++) buttons[i] = new Rect(left, firstTop + i * (buttonHeight + gap), buttonWidth, buttonHeight);
        int preview = Math.min(132, Math.max(76, Math.min(width / 5, height / 3)));
        Rect previewRect = new Rect(width - preview - 12, height - preview - 24, preview, preview);
        Rect badge = new Rect(previewRect.x() + 4, previewRect.bottom() - 14, previewRect.width() - 8, 12);
        int footerLeft = Math.min(left - 4, previewRect.x());
        int footerBottom = Math.max(buttons[2].bottom() + 12, previewRect.bottom());
        Rect footer = new Rect(footerLeft, firstTop, width - footerLeft - 12, footerBottom - firstTop);
        // Scales the space above the buttons by 1671/941, capped at 280 and at the screen width
        // minus 32; 320×240 gives 143.
        int logo = Math.min(280, Math.min(width - 32, (firstTop - 12) * 1671 / 941));
        return new ExpeditionLayout(footer, buttons, previewRect, badge, logo);
    }
}
