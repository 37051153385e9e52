// Stand-in for a texture whose pixels the mod writes; upload() makes them what blit draws.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;

public final class DynamicTexture implements AutoCloseable {
    private final NativeImage pixels;
    private BufferedImage uploaded;
    private boolean closed;

    public DynamicTexture(String label, int width, int height, boolean clear) {
        pixels = new NativeImage(width, height);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        BufferedImage source = pixels.image;
        uploaded = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        uploaded.setData(source.getData());
    }

    BufferedImage uploaded() {
        return closed ? null : uploaded;
    }

    @Override
    public void close() {
        // Only marks the texture closed; Minecraft's also frees the pixel memory and the GPU
        // texture.
        closed = true;
    }
}
