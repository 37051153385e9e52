/*
 * Replaces the title screen, and unless built in native mode it discards the parent's widgets and
 * lays out its own buttons over a layout computed from the window size. Four menu buttons and the
 * credits button are kept fully transparent, so they only supply clicks, hover and focus.
 * Rendering draws the backdrop, logo and footer, lets the widgets render, then paints its own
 * labels, hover outlines and skin preview on top of them. In native mode both init and rendering
 * fall through to the parent, and only the logo is swapped for one that shrinks to clear wide
 * widgets. Rendering reads the layout and buttons built by init, so init must run before the
 * custom render path.
 */
package com.raldelor.ui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.CreditsAndAttributionScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

public final class JungleTitleScreen extends TitleScreen {
    /**
     * Fixed at construction; the "Minecraft menu" button opens a new instance with this set
     * instead of toggling this one.
     */
    private final boolean nativeMenus;
    /**
     * Rebuilt on every init, so a resize recomputes every rectangle; it stays null in native mode.
     */
    private ExpeditionLayout layout;
    /**
     * Indices 0-2 hold the three menu buttons and index 3 holds the skin preview; rendering reads
     * their hover state to decide which outline to draw.
     */
    private final Button[] actions = new Button[4];
    private Button credits;

    public JungleTitleScreen() {
        this(false);
    }

    public JungleTitleScreen(boolean nativeMenus) {
        super(false, new JungleLogo());
        this.nativeMenus = nativeMenus;
    }

    public boolean nativeMenus() {
        return nativeMenus;
    }

    @Override
    protected void init() {
        super.init();
        // Native mode keeps every widget that super.init added.
        if (nativeMenus) return;
        // Drops the parent's widgets so that only the ones added below take input and render.
        clearWidgets();
        layout = ExpeditionLayout.at(width, height);
        // Slot order must match labels and the layout's button slots.
        Runnable[] handlers = {
                () -> minecraft.setScreenAndShow(new JoinMultiplayerScreen(this)),
                () -> minecraft.setScreenAndShow(new RealmScreen(this, RealmScreen.Page.GUIDE)),
                () -> minecraft.setScreenAndShow(new OptionsScreen(this, minecraft.options)),
                () -> minecraft.setScreenAndShow(
                        new WardrobeCatalogueScreen(this, RealmScreen::selectMenuSkin))
        };
        String[] labels = {
                "Play Hub", "Field Guide", "Settings",
                "Select Skin  -  all 20 BlockMonkey designs"
        };
        for (int slot = 0; slot < 4; slot++) {
            int index = slot;
            // The first three slots are menu buttons; the fourth covers the skin preview.
            ExpeditionLayout.Rect rect = slot < 3 ? layout.buttons()[slot] : layout.preview();
            this.actions[slot] = Button.builder(Component.literal(labels[slot]),
                            button -> handlers[index].run())
                    .bounds(rect.x(), rect.y(), rect.width(), rect.height()).build();
            // Zero alpha hides the vanilla button look but keeps clicking, hovering and focus; the
            // visible label is drawn in extractRenderState.
            this.actions[slot].setAlpha(0.0F);
            addRenderableWidget(this.actions[slot]);
        }
        addRenderableWidget(Button.builder(Component.literal("Minecraft menu"),
                        button -> minecraft.setScreenAndShow(new JungleTitleScreen(true)))
                .bounds(8, height - 40, 102, 20).build());
        MutableComponent creditsMessage = Component.translatable("title.credits");
        int creditsWidth = font.width(creditsMessage);
        // Right-aligned 4 px from the edge, with the width clamped to the window; e.g. text 60
        // wide on a 200-wide screen gives x = 136 and width 60.
        credits = Button.builder(creditsMessage,
                        button -> minecraft.setScreenAndShow(new CreditsAndAttributionScreen(this)))
                .bounds(Math.max(4, width - creditsWidth - 4), height - 12,
                        Math.min(creditsWidth, width - 8), 12).build();
        credits.setAlpha(0.0F);
        addRenderableWidget(credits);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (nativeMenus) {
            super.extractRenderState(graphics, mouseX, mouseY, delta);
            return;
        }
        // High contrast swaps the landscape for a solid black fill.
        if (RealmScreen.menuSettings().highContrast()) {
            graphics.fill(0, 0, width, height, 0xFF000000);
        } else {
            JungleTheme.landscape(graphics, width, height);
        }
        JungleTheme.logo(graphics, width, 4, layout.logoWidth());
        JungleTheme.footer(graphics, layout);
        // Widgets render after the backdrop but before the custom labels, so the labels sit on top
        // of the transparent buttons.
        for (Renderable renderable : renderables) {
            renderable.extractRenderState(graphics, mouseX, mouseY, delta);
        }
        String[] labels = {"PLAY HUB", "FIELD GUIDE", "SETTINGS"};
        for (int slot = 0; slot < 3; slot++) {
            ExpeditionLayout.Rect rect = layout.buttons()[slot];
            // Scale is clamped to 1 or 2 so that "FIELD GUIDE" fits with a 24 px margin and a 9 px
            // line fits with an 8 px margin; e.g. a 200x40 rect with text 60 wide gives
            // min(176/60, 32/9) = min(2, 3) = 2.
            int scale = Math.max(1, Math.min(2, Math.min((rect.width() - 24) / font.width("FIELD GUIDE"),
                    (rect.height() - 8) / 9)));
            graphics.pose().pushMatrix();
            // The finally block pops the matrix even if drawing throws, which keeps the pose stack
            // balanced.
            try {
                graphics.pose().translate(rect.x() + rect.width() / 2, rect.y() + (rect.height() - 9 * scale) / 2);
                graphics.pose().scale(scale, scale);
                graphics.centeredText(font, labels[slot], 0, 0, 0xFFF5F0D9);
            } finally {
                graphics.pose().popMatrix();
            }
            if (actions[slot].isHoveredOrFocused()) {
                outline(graphics, rect);
                graphics.text(font, ">", rect.x() + 9, rect.y() + (rect.height() - 9) / 2, 0xFFFFD565);
            }
        }
        ExpeditionLayout.Rect rect = layout.preview();
        // The preview is a square 12 px smaller than the rect's shorter side, but never under 16
        // px.
        int image = Math.max(16, Math.min(rect.width() - 12, rect.height() - 12));
        Identifier preview = Identifier.fromNamespaceAndPath("primalrealms_ui",
                "textures/catalogue/" + RealmScreen.menuSettings().styleId() + ".png");
        graphics.blit(RenderPipelines.GUI_TEXTURED, preview, rect.x() + (rect.width() - image) / 2,
                rect.y() + 3, 0.0F, 0.0F, image, image, 192, 192, 192, 192);
        if (actions[3].isHoveredOrFocused()) {
            outline(graphics, layout.preview());
        }
        ExpeditionLayout.Rect badge = layout.badge();
        graphics.fill(badge.x(), badge.y(), badge.right(), badge.bottom(), 0xFFFFD565);
        // Falls back to the shorter label when "SELECT SKIN" would not fit inside the badge with 2
        // px on each side.
        String badgeLabel = font.width("SELECT SKIN") <= badge.width() - 4 ? "SELECT SKIN" : "SKINS";
        graphics.centeredText(font, badgeLabel, badge.x() + badge.width() / 2, badge.y() + 2, 0xFF241004);
        graphics.text(font, "26.3 \u00b7 Preview", 4, height - 10, 0xFFF5F0D9);
        // The credits button is invisible, so its text is drawn here at the same x it was given in
        // init, tinted while hovered or focused.
        MutableComponent creditsMessage = Component.translatable("title.credits");
        graphics.text(font, creditsMessage, Math.max(4, width - font.width(creditsMessage) - 4), height - 10,
                credits.isHoveredOrFocused() ? 0xFFFFD565 : 0xFFF5F0D9);
    }

    /**
     * Draws a 1 px border as four thin fills along the rect's top, bottom, left and right edges.
     */
    private static void outline(GuiGraphicsExtractor graphics, ExpeditionLayout.Rect rect) {
        graphics.fill(rect.x(), rect.y(), rect.right(), rect.y() + 1, 0xFFFFD565);
        graphics.fill(rect.x(), rect.bottom() - 1, rect.right(), rect.bottom(), 0xFFFFD565);
        graphics.fill(rect.x(), rect.y(), rect.x() + 1, rect.bottom(), 0xFFFFD565);
        graphics.fill(rect.right() - 1, rect.y(), rect.right(), rect.bottom(), 0xFFFFD565);
    }

    /**
     * Paints the theme background instead of a panorama and passes along the high-contrast
     * setting.
     */
    protected void extractPanorama(GuiGraphicsExtractor graphics, float delta) {
        JungleTheme.background(graphics, width, height, RealmScreen.menuSettings().highContrast());
    }

    private static final class JungleLogo extends LogoRenderer {
        JungleLogo() {
            super(true);
        }

        public void extractRenderState(GuiGraphicsExtractor graphics, int width, float delta) {
            // The cap starts at 184 px or 24 px less than the screen width, whichever is smaller.
            int maximum = Math.min(184, width - 24);
            Screen nativeScreen = Minecraft.getInstance().gui.screen();
            if (nativeScreen != null) {
                // Shrink the logo so it stays above the first wide widget on screen.
                for (GuiEventListener child : nativeScreen.children()) {
                    // Only widgets at least 150 wide whose top lies below y 28 limit the logo.
                    if (!(child instanceof AbstractWidget widget) || widget.getWidth() < 150 || widget.getY() <= 28) {
                        continue;
                    }
                    // The cap is scaled from the gap above the widget; e.g. a widget at y 100
                    // gives 96 * 1671 / 941 = 170.
                    maximum = Math.min(maximum, (widget.getY() - 4) * 1671 / 941);
                }
            }
            JungleTheme.logo(graphics, width, 0, maximum);
        }
    }
}
