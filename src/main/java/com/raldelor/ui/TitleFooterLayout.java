package com.raldelor.ui;

public final class TitleFooterLayout {
    private TitleFooterLayout() {}

    /**
     * @return the shift for one footer slot when the centre half-width, the footer
     * width and an 8-pixel gap together exceed the screen width; otherwise 0.
     */
    public static int leftShift(int screenWidth, int centreHalfWidth, int footerWidth, int slotFromRight) {
        if (screenWidth <= 0 || centreHalfWidth < 0 || footerWidth < 0 || slotFromRight < 0) {
            throw new IllegalArgumentException("Invalid footer geometry");
        }
        // Summed as long so large widths cannot overflow.
        if ((long) centreHalfWidth + footerWidth + 8L <= screenWidth) {
            return 0;
        }
        // 10 pixels per slot counting from the right, e.g. slot 0 gives 10 and slot 2 gives 30;
        // exact arithmetic throws rather than wrapping.
        return Math.multiplyExact(10, Math.addExact(slotFromRight, 1));
    }
}
