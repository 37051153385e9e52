// Stand-in for Minecraft's chat component: plain text; translation keys the stand-in knows no English for show as they are.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(switch (key) {
            case "title.credits" -> "Copyright (stand-in host). Do not distribute!";
            default -> key;
        });
    }
}
