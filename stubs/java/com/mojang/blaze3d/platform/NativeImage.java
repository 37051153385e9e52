// Stand-in for Minecraft's native image: ARGB pixels in a BufferedImage.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;

public final class NativeImage {
    public final BufferedImage image;

    public NativeImage(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public void setPixel(int x, int y, int argb) {
        image.setRGB(x, y, argb);
    }
}
