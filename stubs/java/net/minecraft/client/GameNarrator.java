// Stand-in for Minecraft's narrator: keeps what it was last asked to say.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public final class GameNarrator {
    private String lastSaid = "";

    public void saySystemNow(Component text) {
        lastSaid = text.getString();
    }

    public String lastSaid() {
        return lastSaid;
    }
}
