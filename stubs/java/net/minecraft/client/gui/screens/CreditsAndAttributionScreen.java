// Stand-in for Minecraft's credits and attribution menu.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class CreditsAndAttributionScreen extends Screen {
    private final Screen parent;

    public CreditsAndAttributionScreen(Screen parent) {
        super(Component.literal("Credits & Attribution"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Only Done here; Minecraft's screen also offers credits and licence buttons.
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(parent);
    }
}
