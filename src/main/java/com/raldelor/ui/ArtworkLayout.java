/*
 * Computes aspect-preserving centred crops for drawing artwork into a target box.
 */
package com.raldelor.ui;

public final class ArtworkLayout {
    public record Crop(int x, int y, int width, int height) {}

    /** Largest centered source rectangle with the target aspect ratio. */
    public static Crop cover(int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {
        if (sourceWidth < 1 || sourceHeight < 1 || targetWidth < 1 || targetHeight < 1)
            throw new IllegalArgumentException("Positive artwork dimensions required");
        int width = sourceWidth, height = sourceHeight;
        // Compares aspect ratios by cross multiplication in long so large dimensions cannot
        // overflow; for example, 1920×1080 into a square trims width to 1080 and gives x = 420.
        if ((long) sourceWidth * targetHeight > (long) sourceHeight * targetWidth)
            width = Math.max(1, (int) Math.round((double) sourceHeight * targetWidth / targetHeight));
        else
            height = Math.max(1, (int) Math.round((double) sourceWidth * targetHeight / targetWidth));
        // Odd leftovers are floored, so the extra pixel stays on the right or bottom.
        return new Crop((sourceWidth - width) / 2, (sourceHeight - height) / 2, width, height);
    }

    private ArtworkLayout() {}
}
