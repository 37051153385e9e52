// Stand-in for Minecraft's in-game GUI: the open screen, the loading overlay and the chat HUD.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Screen;

public final class Gui {
    public final ChatComponent chat = new ChatComponent();
    Screen screen;
    LoadingOverlay overlay;

    public Screen screen() {
        return screen;
    }

    public LoadingOverlay overlay() {
        return overlay;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public void setOverlay(LoadingOverlay overlay) {
        this.overlay = overlay;
    }
}
