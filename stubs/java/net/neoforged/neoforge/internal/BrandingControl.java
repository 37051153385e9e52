// Stand-in for NeoForge's title screen branding lines.
package net.neoforged.neoforge.internal;

import java.util.List;
import java.util.function.BiConsumer;

public final class BrandingControl {
    private static final List<String> LINES = List.of("NeoForge 26.3 (stand-in)", "Minecraft 26.3 (stand-in)", "1 mod loaded");

    /** Left-side lines, bottom first when reverse is set; index 0 is drawn lowest. */
    public static void forEachLine(boolean includeMinecraft, boolean reverse, BiConsumer<Integer, String> consumer) {
        List<String> lines = includeMinecraft ? LINES : LINES.subList(1, LINES.size());
        for (int index = 0; index < lines.size(); index++) {
            consumer.accept(index, lines.get(reverse ? lines.size() - 1 - index : index));
        }
    }

    /** Right-side lines above the copyright; the stand-in has none. */
    public static void forEachAboveCopyrightLine(BiConsumer<Integer, String> consumer) {}

    private BrandingControl() {}
}
