// Stand-in for Minecraft's title screen: panorama, logo, its own menu buttons and the branding lines.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.internal.BrandingControl;

public class TitleScreen extends Screen {
    private final LogoRenderer logoRenderer;

    public TitleScreen() {
        this(false, new LogoRenderer(false));
    }

    /**
     * fading is ignored; Minecraft uses it to fade the menu in.
     */
    public TitleScreen(boolean fading, LogoRenderer logoRenderer) {
        super(Component.literal("Title Screen"));
        this.logoRenderer = logoRenderer;
    }

    @Override
    protected void init() {
        // Only three buttons; Minecraft's title menu also has Singleplayer, Realms and the
        // language and accessibility buttons.
        int top = height / 4 + 48;
        addRenderableWidget(Button.builder(Component.literal("Multiplayer"), this::multiplayer)
                .bounds(width / 2 - 100, top, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Options..."), this::options)
                .bounds(width / 2 - 100, top + 24, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Quit Game"), this::quit)
                .bounds(width / 2 + 2, top + 24, 98, 20).build());
    }

    private void multiplayer(Button button) {
        minecraft.setScreenAndShow(new JoinMultiplayerScreen(this));
    }

    private void options(Button button) {
        minecraft.setScreenAndShow(new OptionsScreen(this, minecraft.options));
    }

    private void quit(Button button) {
        minecraft.stop();
    }

    protected void extractPanorama(GuiGraphicsExtractor graphics, float delta) {
        // A flat blue fill where Minecraft draws its rotating panorama.
        graphics.fill(0, 0, width, height, 0xFF3A6EA5);
    }

    /** The branding lambda must stay this class's first lambda: mods redirect inside it by name. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        extractPanorama(graphics, delta);
        logoRenderer.extractRenderState(graphics, width, delta);
        BrandingControl.forEachLine(true, true, (index, line) ->
                graphics.text(font, line, 2, height - (10 + index * (font.lineHeight + 1)), 0xFFFFFFFF));
        BrandingControl.forEachAboveCopyrightLine((index, line) ->
                graphics.text(font, line, width - font.width(line), height - (10 + (index + 1) * (font.lineHeight + 1)), 0xFFFFFFFF));
        Component copyright = Component.translatable("title.credits");
        graphics.text(font, copyright, width - font.width(copyright) - 2, height - 10, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
