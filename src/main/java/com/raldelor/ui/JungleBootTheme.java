/*
 * Draws the boot-screen background, loading the landscape image into a registered texture on first
 * use and covering the screen with it. The static width and height double as the loaded flag; any
 * failure sets failed for the rest of the session and every later draw falls back to a solid fill.
 */
package com.raldelor.ui;

import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;

public final class JungleBootTheme {
    public static final int BACKGROUND_COLOR = 0xff071c19;
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Identifier ID = Identifier.fromNamespaceAndPath("primalrealms_ui",
            "bootstrap_jungle");
    private static int width;
    private static int height;
    private static boolean failed;

    public static boolean draw(GuiGraphicsExtractor graphics) {
        return draw(graphics, 255);
    }

    public static boolean draw(GuiGraphicsExtractor graphics, int alpha) {
        // Alpha is clamped to 0..255; every path returns true.
        int opacity = Math.max(0, Math.min(255, alpha));
        if (opacity == 0) return true;
        if (!failed) {
            try {
                // Width stays 0 until load finishes, so the image is read only once.
                if (width == 0) load();
                JungleTheme.cover(graphics, ID, 0, 0, graphics.guiWidth(), graphics.guiHeight(),
                        width, height, (opacity << 24) | 0xffffff);
                return true;
            } catch (Exception exception) {
                failed = true;
                LOGGER.warn("Primal Realms boot artwork unavailable; using jungle fallback",
                        exception);
            }
        }
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(),
                (opacity << 24) | (BACKGROUND_COLOR & 0xffffff));
        return true;
    }

    private static void load() throws IOException {
        DynamicTexture texture = null;
        try (InputStream stream = JungleBootTheme.class.getResourceAsStream(
                "/assets/primalrealms_ui/textures/ui/v2/landscape.png")) {
            if (stream == null) throw new IOException("Missing boot landscape");
            BufferedImage image = ImageIO.read(stream);
            if (image == null) throw new IOException("Invalid boot landscape");
            texture = new DynamicTexture("Primal Realms loading landscape", image.getWidth(),
                    image.getHeight(), true);
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++) {
                    int rgb = image.getRGB(x, y);
                    // Blend each channel 119:136 toward the fallback colour (7, 28, 25)
                    int red = ((((rgb >> 16) & 0xff) * 119 + 7 * 136 + 127) / 255);
                    int green = ((((rgb >> 8) & 0xff) * 119 + 28 * 136 + 127) / 255);
                    int blue = (((rgb & 0xff) * 119 + 25 * 136 + 127) / 255);
                    texture.getPixels().setPixel(x, y, 0xff000000 | (red << 16)
                            | (green << 8) | blue);
                }
            texture.upload();
            Minecraft.getInstance().getTextureManager().register(ID, texture);
            // Once registered, the texture manager holds it, so clearing the local keeps the
            // finally block from closing it; on any earlier throw the half-built texture is
            // closed.
            texture = null;
            width = image.getWidth();
            height = image.getHeight();
        } finally {
            if (texture != null) texture.close();
        }
    }

    private JungleBootTheme() {}
}
