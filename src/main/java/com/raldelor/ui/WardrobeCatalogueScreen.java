/*
 * Shows the style catalogue as pages of two rows, with three or four columns depending on screen
 * width. init lays out one select button per style on the current page plus paging and back
 * buttons, and extractRenderState draws the preview images into the same cells using the same
 * layout arithmetic, so the two must change together. Choosing a style hands its id to the
 * callback and returns to the parent screen.
 */
package com.raldelor.ui;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Paged grid of wardrobe style previews. */
public final class WardrobeCatalogueScreen extends Screen {
    private final Screen parent;
    private final Consumer<String> select;
    /**
     * Zero-based page index; it survives rebuildWidgets and resizes.
     */
    private int page;

    public WardrobeCatalogueScreen(Screen parent, Consumer<String> select) {
        super(Component.literal("BlockMonkey catalogue · 20 designs"));
        this.parent = parent;
        this.select = select;
    }

    private int columns() {
        // Screens at least 460 wide get four columns.
        return this.width >= 460 ? 4 : 3;
    }

    private int perPage() {
        return columns() * 2;
    }

    private int cellWidth() {
        // Cell width is capped at 130; a width of 400 gives three columns of 128.
        return Math.min(130, (this.width - 16) / columns());
    }

    private int cellHeight() {
        // Two rows share the height left after 80 pixels of margins, capped at 100 each.
        return Math.min(100, (this.height - 80) / 2);
    }

    @Override
    protected void init() {
        // A resize to more columns leaves fewer pages, so the page is kept within them.
        this.page = Math.min(this.page, (WardrobeSettings.STYLE_ORDER.size() + perPage() - 1) / perPage() - 1);
        int cellWidth = cellWidth();
        int cellHeight = cellHeight();
        int left = (this.width - columns() * cellWidth) / 2;
        for (int slot = 0; slot < perPage(); slot++) {
            int index = this.page * perPage() + slot;
            if (index >= WardrobeSettings.STYLE_ORDER.size()) {
                break;
            }
            String style = WardrobeSettings.STYLE_ORDER.get(index);
            int x = left + (slot % columns()) * cellWidth;
            // Each button sits in the bottom 21 pixels of its cell, below the preview drawn at the
            // cell's top.
            int y = 35 + (slot / columns()) * cellHeight + cellHeight - 21;
            // Underscores appear as spaces on the label only; the unchanged id goes to the
            // callback.
            addRenderableWidget(Button.builder(Component.literal(style.replace('_', ' ')), button -> {
                this.select.accept(style);
                this.onClose();
            }).bounds(x + 2, y, cellWidth - 4, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Previous"), button -> {
            // Previous stops at the first page, while Next wraps around.
            this.page = Math.max(0, this.page - 1);
            this.rebuildWidgets();
        }).bounds(8, this.height - 27, 80, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Next"), button -> {
            int pages = (WardrobeSettings.STYLE_ORDER.size() + perPage() - 1) / perPage();
            // With 20 styles and 8 per page there are 3 pages, so Next on page 2 goes back to page
            // 0.
            this.page = (this.page + 1) % pages;
            this.rebuildWidgets();
        }).bounds(this.width - 88, this.height - 27, 80, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Back"), button -> this.onClose())
                .bounds(this.width / 2 - 35, this.height - 27, 70, 20).build());
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        JungleTheme.screen(graphics, this.width, this.height, false);
        graphics.centeredText(this.font, "BLOCKMONKEY · ALL 20 DESIGNS", this.width / 2, 12, 0xFFFFD565);
        int cellWidth = cellWidth();
        int cellHeight = cellHeight();
        int left = (this.width - columns() * cellWidth) / 2;
        // The square preview leaves 23 pixels for the button and a gap, and 6 pixels of side
        // margin.
        int imageSize = Math.min(cellHeight - 23, cellWidth - 6);
        for (int slot = 0; slot < perPage(); slot++) {
            int index = this.page * perPage() + slot;
            if (index >= WardrobeSettings.STYLE_ORDER.size()) {
                break;
            }
            Identifier texture = Identifier.fromNamespaceAndPath(
                    "primalrealms_ui",
                    "textures/catalogue/" + WardrobeSettings.STYLE_ORDER.get(index) + ".png"
            );
            int x = left + (slot % columns()) * cellWidth + (cellWidth - imageSize) / 2;
            int y = 35 + (slot / columns()) * cellHeight;
            // The whole 192-pixel texture is scaled to fit the imageSize square.
            graphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    texture,
                    x,
                    y,
                    0.0F,
                    0.0F,
                    imageSize,
                    imageSize,
                    192,
                    192,
                    192,
                    192
            );
        }
        // Called last so the buttons draw over the background and previews.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Both Back and a style selection return here to the parent screen.
        this.minecraft.setScreenAndShow(this.parent);
    }
}
