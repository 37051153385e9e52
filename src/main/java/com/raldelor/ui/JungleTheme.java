/*
 * Draws the themed menu pieces from textures under the primalrealms_ui namespace: a cover-fitted
 * landscape, a nine-slice panel, wooden plank buttons, a logo and a footer. Each texture call
 * passes the file's pixel size, so those numbers must match the images. screen and footer read
 * menuSettings().highContrast() and swap textures for black-and-white fills when it is on.
 */
package com.raldelor.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class JungleTheme {
    private JungleTheme() {}

    private static Identifier asset(String name) {
        return Identifier.fromNamespaceAndPath("primalrealms_ui",
                "textures/ui/" + name + ".png");
    }

    /**
     * Texture paths of the newer art set live under a v2 subfolder.
     */
    private static Identifier expedition(String name) { return asset("v2/" + name); }

    public static void landscape(GuiGraphicsExtractor graphics, int width, int height) {
        cover(graphics, expedition("landscape-clean-signpost-v1"), 0, 0, width, height,
                1672, 941, 0xffffffff);
    }
    static void cover(GuiGraphicsExtractor graphics, Identifier texture, int x, int y,
            int width, int height, int sourceWidth, int sourceHeight, int color) {
        // The crop from ArtworkLayout is the source region that gets stretched to fill the
        // destination rectangle.
        ArtworkLayout.Crop crop = ArtworkLayout.cover(sourceWidth, sourceHeight, width, height);
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, crop.x(), crop.y(), width,
                height, crop.width(), crop.height(), sourceWidth, sourceHeight, color);
    }

    /**
     * Three-slice wood drawn from a 538 by 42 texture: 42-pixel caps at source x 0 and 496, with
     * the 454-pixel middle at x 42 repeated across the gap.
     */
    private static void plank(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        // A cap is the height wide but never more than half the plank, so middle stays at or above
        // zero.
        int cap = Math.min(height, width / 2), middle = width - cap * 2;
        graphics.blit(RenderPipelines.GUI_TEXTURED, expedition("wood"), x, y, 0, 0, cap, height,
                42, 42, 538, 42);
        for (int offset = 0; offset < middle;) {
            // Each chunk is at most the middle's width scaled to this height; at height 16 that is
            // 454 * 16 / 42 = 172.
            int part = Math.min(middle - offset, Math.max(1, 454 * height / 42));
            // Source width keeps the chunk's aspect: a 68-wide chunk at height 16 samples round(68
            // * 42 / 16) = round(178.5) = 179 source pixels.
            int source = Math.min(454, Math.max(1, (int) Math.round(part * 42.0 / height)));
            graphics.blit(RenderPipelines.GUI_TEXTURED, expedition("wood"), x + cap + offset, y,
                    42, 0, part, height, source, 42, 538, 42);
            offset += part;
        }
        graphics.blit(RenderPipelines.GUI_TEXTURED, expedition("wood"), x + width - cap, y, 496,
                0, cap, height, 42, 42, 538, 42);
    }

    public static void background(GuiGraphicsExtractor graphics, int width, int height, boolean solid) {
        if (solid) {
            graphics.fill(0, 0, width, height, 0xff000000);
        } else {
            landscape(graphics, width, height);
            // A translucent dark teal wash over the landscape.
            graphics.fill(0, 0, width, height, 0x99071c19);
        }
    }

    public static void panel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        // Nine-slice on a 370 by 347 texture: 48-pixel source borders scaled into 12-pixel
        // borders, with the middle stretched to fill.
        int[] sourceX = {0, 48, 322, 370}, sourceY = {0, 48, 299, 347};
        int[] destinationX = {x, x + 12, x + width - 12, x + width};
        int[] destinationY = {y, y + 12, y + height - 12, y + height};
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 3; column++)
                graphics.blit(RenderPipelines.GUI_TEXTURED, asset("panel"),
                        destinationX[column], destinationY[row], sourceX[column], sourceY[row],
                        destinationX[column + 1] - destinationX[column],
                        destinationY[row + 1] - destinationY[row],
                        sourceX[column + 1] - sourceX[column],
                        sourceY[row + 1] - sourceY[row], 370, 347);
    }

    public static void screen(GuiGraphicsExtractor graphics, int width, int height, boolean solid) {
        // High contrast forces the plain black background and omits the framing panel.
        boolean plain = solid || RealmScreen.menuSettings().highContrast();
        background(graphics, width, height, plain);
        if (!plain) panel(graphics, 3, 3, width - 6, height - 6);
    }

    public static void logo(GuiGraphicsExtractor graphics, int screenWidth, int y, int width) {
        // Keeps the 1671 by 941 aspect: a width of 200 gives 200 * 941 / 1671 = 112.
        int height = width * 941 / 1671;
        graphics.blit(RenderPipelines.GUI_TEXTURED, expedition("logo"), (screenWidth - width) / 2,
                y, 0, 0, width, height, 1671, 941, 1671, 941);
    }

    /**
     * Needs at least three buttons, since it reads indexes 0 to 2.
     */
    public static void footer(GuiGraphicsExtractor graphics, ExpeditionLayout layout) {
        boolean contrast = RealmScreen.menuSettings().highContrast();
        ExpeditionLayout.Rect first = layout.buttons()[0], last = layout.buttons()[2];
        // A 9-pixel rope centered on the first button, running from 8 above it to 12 below the
        // third; drawn first so the buttons cover it.
        int rope = first.x() + (first.width() - 9) / 2;
        graphics.fill(rope, first.y() - 8, rope + 9, last.bottom() + 12,
                contrast ? 0xffffffff : 0xff3b2416);
        if (!contrast) graphics.fill(rope + 2, first.y() - 8, rope + 5, last.bottom() + 12,
                0xff80512b);
        for (ExpeditionLayout.Rect button : layout.buttons()) {
            // The outer fill leaves a 2-pixel border around the plank or black interior drawn
            // inset by 2.
            graphics.fill(button.x(), button.y(), button.right(), button.bottom(),
                    contrast ? 0xffffffff : 0xff3b2416);
            if (contrast) {
                graphics.fill(button.x() + 2, button.y() + 2, button.right() - 2,
                        button.bottom() - 2, 0xff000000);
            } else {
                plank(graphics, button.x() + 2, button.y() + 2, button.width() - 4,
                        button.height() - 4);
                graphics.fill(button.x() + 3, button.y() + 3, button.right() - 3, button.y() + 4,
                        0xffd4a363);
                // Two 2-by-2 dark dots at mid-height, one near each end of the plank.
                graphics.fill(button.x() + 5, button.y() + button.height() / 2, button.x() + 7,
                        button.y() + button.height() / 2 + 2, 0xff261b13);
                graphics.fill(button.right() - 7, button.y() + button.height() / 2,
                        button.right() - 5, button.y() + button.height() / 2 + 2, 0xff261b13);
            }
        }
        if (!contrast) for (int index = 0; index < 3; index++) {
            ExpeditionLayout.Rect button = layout.buttons()[index];
            // Green marks on the top-left and bottom-right corners of each of the first three
            // buttons, skipped under high contrast.
            int screw = button.y() + 3;
            graphics.fill(button.x() + 1, screw, button.x() + 3, screw + 7, 0xff355c2b);
            graphics.fill(button.x() + 3, screw, button.x() + 8, screw + 2, 0xff75a94b);
            graphics.fill(button.right() - 4, button.bottom() - 8, button.right() - 2,
                    button.bottom() - 2, 0xff355c2b);
            graphics.fill(button.right() - 9, button.bottom() - 4, button.right() - 3,
                    button.bottom() - 2, 0xff75a94b);
        }
        ExpeditionLayout.Rect preview = layout.preview();
        panel(graphics, preview.x(), preview.y(), preview.width(), preview.height());
    }
}
