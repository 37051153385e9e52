/*
 * A screen that edits one wardrobe cube's size, offset and rotation arrays in place, with a "-"
 * and a "+" button for each of the nine rows. Each press calls step, which writes the new value
 * straight into the cube or sets a refusal message, and then the narrator speaks either the new
 * row or that message. The title, the rows, the bottom message line and the screen narration are
 * all rebuilt from the cube and message each time they are needed. Closing returns to the parent
 * without reverting anything, so the parent sees every edit made here.
 */
package com.raldelor.ui;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Nudges one part's size, offset and rotation per axis. Nine rows (size, offset, rotation × X, Y, Z),
 * each with its value and "-"/"+"; edits land in the cube at once.
 */
public final class PartTransformScreen extends Screen {
    /**
     * The index order is relied on elsewhere: values maps 0 to size, 1 to offset and 2 to
     * rotation, and step and row treat group 2 as rotation (15-degree steps, degree sign) and
     * group 0 as size.
     */
    private static final String[] GROUPS = {"Size", "Offset", "Rotation"};
    private static final String[] AXES = {"X", "Y", "Z"};

    private final Screen parent;
    /**
     * The cube is held by reference and its arrays are written directly, so there is no undo here.
     */
    private final WardrobeModel.Cube cube;
    /**
     * Holds the last refusal, or is empty after a successful step; it is drawn at the bottom and
     * appended to the screen narration.
     */
    private String message = "";

    public PartTransformScreen(Screen parent, WardrobeModel.Cube cube) {
        super(Component.literal("Part transform"));
        this.parent = parent;
        this.cube = cube;
    }

    /**
     * Returns the cube's own array rather than a copy, which is how step's write reaches the cube.
     */
    private double[] values(int group) {
        return group == 0 ? cube.size : group == 1 ? cube.offset : cube.rotation;
    }

    private String row(int group, int axis) {
        // Up to three decimals without trailing zeros, e.g. 6.4 and 15.
        String value = String.format(Locale.ROOT, "%.3f", values(group)[axis]).replaceAll("\\.?0+$", "");
        // For example, group 2, axis 1 with value 15 formats as "15.000", which trims to "15" and
        // gives "Rotation Y: 15°".
        return GROUPS[group] + " " + AXES[axis] + ": " + value + (group == 2 ? "°" : "");
    }

    private String state() {
        StringBuilder text = new StringBuilder("Part " + cube.id + ".");
        // Rows are listed group by group, X to Z within each group, matching the order on screen.
        for (int group = 0; group < 3; group++) for (int axis = 0; axis < 3; axis++) text.append(' ').append(row(group, axis)).append('.');
        return message.isEmpty() ? text.toString() : text + " " + message;
    }

    /**
     * Steps 0.5 units, or 15 degrees for rotation, clamped to ±1000; a size step that would reach 0 is
     * refused. These are the bounds WardrobeExport.read accepts.
     */
    private void step(int group, int axis, int direction) {
        double[] values = values(group);
        // The clamp is applied before the size check. For example, offset 999.8 plus 0.5 becomes
        // 1000, and size 0.5 minus 0.5 gives 0, which is refused so the value stays 0.5.
        double next = Math.max(-1000, Math.min(1000, values[axis] + direction * (group == 2 ? 15 : 0.5)));
        if (group == 0 && next <= 0) {
            message = "Size must stay above 0.";
            return;
        }
        // A successful step clears any earlier refusal so it is no longer drawn or narrated.
        message = "";
        values[axis] = next;
    }

    /**
     * For example, group 1 and axis 0 give 24 + 3 × 21 + 2 = 89.
     */
    private int top(int group, int axis) {
        // Rows 21 pixels apart from y=24 with a 2-pixel gap between groups; the last row ends at 216.
        return 24 + (group * 3 + axis) * 21 + group * 2;
    }

    @Override
    protected void init() {
        for (int group = 0; group < 3; group++) for (int axis = 0; axis < 3; axis++) {
            // Copies of the loop variables, because the button lambdas need effectively final
            // values.
            int g = group, a = axis;
            String name = GROUPS[group].toLowerCase(Locale.ROOT) + " " + AXES[axis];
            for (int direction = -1; direction <= 1; direction += 2) {
                int d = direction;
                // The narration supplier calls row when it is asked, so it reads out the current
                // value, not the value at the time init ran.
                addRenderableWidget(Button.builder(Component.literal(d < 0 ? "-" : "+"), button -> {
                        step(g, a, d);
                        minecraft.getNarrator().saySystemNow(Component.literal(message.isEmpty() ? row(g, a) : message));
                    })
                    .bounds(width / 2 + (d < 0 ? 20 : 64), top(group, axis), 40, 20)
                    .createNarration(supplier -> Component.literal((d < 0 ? "Decrease " : "Increase ") + name + ". " + row(g, a)))
                    .build());
            }
        }
        // Goes through onClose like any other way of closing; nothing is rolled back.
        addRenderableWidget(Button.builder(Component.literal("Back · edits kept"), button -> onClose())
            .bounds(8, height - 23, 145, 20).build());
    }

    @Override
    public Component getNarrationMessage() {
        return Component.literal("Part transform. " + state());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        JungleTheme.screen(graphics, width, height, false);
        // Trimmed to the screen width less an 8-pixel margin on each side.
        graphics.centeredText(font, font.plainSubstrByWidth("Transform · " + cube.id, width - 16), width / 2, 12, 0xFFFFD565);
        for (int group = 0; group < 3; group++) for (int axis = 0; axis < 3; axis++) {
            // Labels start at width/2 - 120 and are cut to 136 pixels, so they end at width/2 +
            // 16, before the "-" button at width/2 + 20.
            graphics.text(font, font.plainSubstrByWidth(row(group, axis), 136), width / 2 - 120, top(group, axis) + 6, 0xFFF5F0D9);
        }
        // Starts just right of the Back button (8 + 145 = 153) and is cut to width - 169, so it
        // ends 8 pixels from the right edge.
        graphics.text(font, font.plainSubstrByWidth(message, width - 169), 161, height - 17, 0xFFFFD565);
        // Called after the background and text, so the buttons are drawn over them.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        // Shows the parent screen, which holds the same cube object and so keeps the edits.
        minecraft.setScreenAndShow(parent);
    }
}
