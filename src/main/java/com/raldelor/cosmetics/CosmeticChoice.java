package com.raldelor.cosmetics;

import com.raldelor.ui.WardrobeSettings;

import java.util.Arrays;
import java.util.Optional;

/** A player's cosmetic as the server stores it: a wardrobe style and a presentation. */
public record CosmeticChoice(String style, Presentation presentation) {
    public enum Presentation {
        MALE("male"), FEMALE("female");

        private final String wire;

        Presentation(String wire) { this.wire = wire; }

        /** The word sent over the network and used in asset folder names. */
        public String wire() { return wire; }
    }

    /** The same style and presentation as WardrobeSettings.DEFAULT. */
    public static final CosmeticChoice DEFAULT = new CosmeticChoice(WardrobeSettings.DEFAULT.styleId(), Presentation.MALE);

    /**
     * Empty unless the style is one of WardrobeSettings.VALID_STYLES and the presentation is a known wire word.
     */
    public static Optional<CosmeticChoice> parse(String style, String presentation) {
        if (!WardrobeSettings.VALID_STYLES.contains(style)) return Optional.empty();
        return Arrays.stream(Presentation.values()).filter(value -> value.wire.equals(presentation)).findFirst()
                .map(value -> new CosmeticChoice(style, value));
    }
}
