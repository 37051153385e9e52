// Stand-in for Minecraft's chat HUD: recent lines over a translucent grey background.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<String> lines = new ArrayList<>();

    public void addMessage(Component message) {
        // Nothing is ever dropped here, unlike Minecraft, which keeps only the latest 100
        // messages.
        lines.add(0, message.getString());
    }

    public void clearMessages() {
        lines.clear();
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        var font = Minecraft.getInstance().font;
        int bottom = graphics.guiHeight() - 40;
        for (int index = 0; index < Math.min(10, lines.size()); index++) {
            int top = bottom - (index + 1) * 9;
            graphics.fill(0, top, 320, top + 9, 0x80000000);
            graphics.text(font, lines.get(index), 2, top + 1, 0xFFFFFFFF);
        }
    }
}
