// Stand-in for Minecraft's GUI draw list: draws straight into a BufferedImage, through pose().
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public final class GuiGraphicsExtractor {
    private static final java.awt.Font FACE = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
    private final BufferedImage target;
    private final Graphics2D canvas;
    private final TextureManager textures;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** Every string drawn, in order, with where it was drawn, so the host can list what a frame shows. */
    public final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(BufferedImage target, TextureManager textures) {
        this.target = target;
        this.textures = textures;
        canvas = target.createGraphics();
        canvas.setComposite(AlphaComposite.SrcOver);
        canvas.setFont(FACE);
    }

    public int guiWidth() {
        return target.getWidth();
    }

    public int guiHeight() {
        return target.getHeight();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private void transform() {
        Matrix3x2f m = pose;
        canvas.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m20(), m.m21()));
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        transform();
        canvas.setColor(new Color(color, true));
        canvas.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /**
     * The font argument is ignored here. Each character is drawn in an AWT monospaced face at a
     * fixed 6-pixel step, with the baseline 8 below y, unlike Minecraft, which draws the given
     * font's glyphs.
     */
    public void text(Font font, String text, int x, int y, int color) {
        texts.add(text + " @ " + x + "," + y);
        transform();
        canvas.setColor(new Color(color, true));
        for (int i = 0; i < text.length(); i++) {
            canvas.drawString(String.valueOf(text.charAt(i)), x + i * Font.ADVANCE, y + 8);
        }
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void blit(RenderPipelines pipeline, Identifier texture, int x, int y, float u, float v, int width,
            int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight, -1);
    }

    /** Draws the region (u, v, regionWidth, regionHeight) of a textureWidth x textureHeight texture, tinted by an ARGB colour. */
    public void blit(RenderPipelines pipeline, Identifier texture, int x, int y, float u, float v, int width,
            int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        // The pipeline argument is ignored in this stub. The region is cut from the texture image
        // and drawn scaled into width x height.
        BufferedImage image = textures.image(texture);
        if (image == null || width <= 0 || height <= 0) return;
        double sx = (double) image.getWidth() / textureWidth, sy = (double) image.getHeight() / textureHeight;
        int left = (int) Math.floor(u * sx), top = (int) Math.floor(v * sy);
        int right = Math.max(left + 1, (int) Math.ceil((u + regionWidth) * sx));
        int bottom = Math.max(top + 1, (int) Math.ceil((v + regionHeight) * sy));
        BufferedImage region = image.getSubimage(left, top, Math.min(right, image.getWidth()) - left,
                Math.min(bottom, image.getHeight()) - top);
        if (color != -1) region = tint(region, color);
        transform();
        canvas.drawImage(region, x, y, width, height, null);
    }

    private static BufferedImage tint(BufferedImage source, int color) {
        BufferedImage result = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        int[] factor = {color >>> 24, color >> 16 & 255, color >> 8 & 255, color & 255};
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                int pixel = source.getRGB(x, y), tinted = 0;
                for (int channel = 0; channel < 4; channel++) {
                    int shift = 24 - channel * 8;
                    tinted |= ((pixel >>> shift & 255) * factor[channel] / 255) << shift;
                }
                result.setRGB(x, y, tinted);
            }
        }
        return result;
    }
}
