package com.raldelor.ui;

/** How a player's monkey is drawn for the viewer this frame. */
public record MonkeyVisibility(boolean renderBase, boolean translucent, boolean renderOutline) {
    /**
     * The base model is drawn unless the player is invisible and invisible to the viewer; it is translucent when
     * invisible but still visible to the viewer. A non-zero outline colour (glowing) adds the outline pass.
     */
    public static MonkeyVisibility resolve(boolean invisible, boolean invisibleToPlayer, int outlineColor) {
        boolean base = !(invisible && invisibleToPlayer);
        return new MonkeyVisibility(base, invisible && base, outlineColor != 0);
    }

    public boolean hidden() { return !renderBase && !renderOutline; }
}
