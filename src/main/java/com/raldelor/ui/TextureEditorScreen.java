/*
 * Shows an editor for the six faces of one wardrobe cube, painted with the mouse or with a
 * keyboard cursor on one face at a time. Every edit goes through the FaceEditor built from
 * cube.pixels, and sync() writes editor.getFacesCopy() back into the cube after each change and on
 * close. A paint stroke is held open between beginStroke and endStroke, and strokeX/strokeY
 * remember the last painted cell. The canvas widget only takes keys and draws the cursor outline;
 * extractRenderState draws the pixels and the palette underneath it.
 */
package com.raldelor.ui;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class TextureEditorScreen extends Screen {
    /**
     * Swatches shown in the palette row and stepped through by the palette keys; the zero entry is
     * drawn as a grey swatch because its own value would be invisible.
     */
    private static final int[] PALETTE = {
        0xFFF5F0D9, 0xFFFFD565, 0xFF176A4C, 0xFF0C332C, 0xFF79512E, 0xFF361A06,
        0xFFF472B6, 0xFF38BDF8, 0xFFEF4444, 0xFF000000, 0xFFFFFFFF, 0x00000000
    };

    private final Screen parent;
    private final WardrobeModel.Cube cube;
    private final FaceEditor editor;
    /**
     * Index into FACE_NAMES; the default 4 opens on "+Z front".
     */
    private int face = 4;
    private int color = 0xFFFFD565;
    private boolean eyedropper;
    private EditBox custom;
    private String message = "";
    /**
     * Last painted cell of the open stroke; -1 means no stroke point yet, so the next line starts
     * at the clicked cell.
     */
    private int strokeX = -1;
    private int strokeY = -1;

    /**
     * Keyboard cursor cell on the current face, clamped to 0..31 by the canvas key handler.
     */
    private int cursorX;
    private int cursorY;
    private AbstractWidget canvas;

    public TextureEditorScreen(Screen parent, WardrobeModel.Cube cube) {
        super(Component.literal("Six-face texture editor"));
        this.parent = parent;
        this.cube = cube;
        this.editor = new FaceEditor(cube.pixels);
    }

    /**
     * Called after every change so the cube always holds the editor's current faces, including
     * when the screen closes.
     */
    private void sync() {
        cube.pixels = editor.getFacesCopy();
    }

    private static final String[] FACE_NAMES = {
        "+X right", "-X left", "+Y top", "-Y bottom", "+Z front", "-Z back"
    };

    /**
     * Builds the text spoken after a side-panel button: face, tool, colour as eight upper-case hex
     * digits, plus any pending message.
     */
    private String editorState() {
        return "Face: " + FACE_NAMES[face]
            + ". Tool: " + (eyedropper ? "Eyedropper" : "Pencil")
            + ". ARGB: " + String.format(Locale.ROOT, "%08X", color)
            + (message.isEmpty() ? "" : ". " + message);
    }

    /**
     * Places a button in a two-column grid right of centre. For example, width 400 gives left 204
     * and buttonWidth max(65, 92) = 92, with rows at y = 33 + row * 22.
     */
    private void control(int row, int column, String label, Runnable action) {
        int left = width / 2 + 4;
        int buttonWidth = Math.max(65, (width - left - 12) / 2);
        // The "Face -" and "Face +" labels get spoken names because the symbols alone do not
        // narrate clearly.
        String narrationLabel = label.equals("Face -")
            ? "Previous face"
            : label.equals("Face +")
            ? "Next face"
            : label;
        addRenderableWidget(Button.builder(Component.literal(label), button -> {
                action.run();
                sync();
                // Only narrates when this screen is still shown, since an action may have opened
                // another screen.
                if (minecraft.gui.screen() == this) {
                    minecraft.getNarrator().saySystemNow(Component.literal(editorState()));
                }
            })
            .bounds(left + column * (buttonWidth + 4), 33 + row * 22, buttonWidth, 20)
            .createNarration(supplier -> Component.literal(narrationLabel)).build());
    }

    @Override
    public Component getNarrationMessage() {
        return Component.literal(
            "Six-face texture editor. " + editorState()
                + ". Canvas: arrows move, Space paints or samples, Page Up and Page Down choose palette colours. Tab moves to other controls."
        );
    }

    /**
     * Positions are spoken one-based, so cursor (0, 0) is read as column 1, row 1.
     */
    private String cursorState() {
        return "Column " + (cursorX + 1) + ", row " + (cursorY + 1)
            + ". Pixel ARGB: " + String.format(Locale.ROOT, "%08X", editor.eyedropper(face, cursorX, cursorY))
            + ". Selected ARGB: " + String.format(Locale.ROOT, "%08X", color);
    }

    private void keyboardPaint() {
        // Closes any mouse stroke still open so the key press is not merged into it.
        editor.endStroke();
        strokeX = -1;
        if (eyedropper) {
            color = editor.eyedropper(face, cursorX, cursorY);
            custom.setValue(String.format(Locale.ROOT, "%08X", color));
        } else {
            // A one-cell line wrapped in its own begin/end pair paints just the cursor cell as a
            // separate stroke.
            editor.beginStroke();
            editor.line(face, cursorX, cursorY, cursorX, cursorY, color);
            editor.endStroke();
            sync();
        }
        minecraft.getNarrator().saySystemNow(Component.literal(cursorState()));
    }

    @Override
    protected void init() {
        // Cell size is computed once here, so the canvas widget keeps the bounds and outline size
        // from the last init call.
        int cell = scale();
        canvas = addRenderableWidget(new AbstractWidget(8, 34, FaceEditor.SIZE * cell, FaceEditor.SIZE * cell, Component.literal("Texture canvas")) {
            @Override
            protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
                // The outline is only drawn while the canvas has keyboard focus; the pixels
                // themselves are drawn by the screen.
                if (!isFocused()) {
                    return;
                }
                int left = 8 + cursorX * cell;
                int top = 34 + cursorY * cell;
                // Top and left edges are white, bottom and right edges black, so the cursor shows
                // on both light and dark pixels.
                graphics.fill(left, top, left + cell, top + 1, 0xFFFFFFFF);
                graphics.fill(left, top + cell - 1, left + cell, top + cell, 0xFF000000);
                graphics.fill(left, top, left + 1, top + cell, 0xFFFFFFFF);
                graphics.fill(left + cell - 1, top, left + cell, top + cell, 0xFF000000);
            }

            @Override
            protected void updateWidgetNarration(NarrationElementOutput output) {
                output.add(NarratedElementType.TITLE, Component.literal("Texture canvas. " + cursorState()));
                output.add(
                    NarratedElementType.USAGE,
                    Component.literal("Arrows move. Space paints or samples. Page Up and Page Down choose colours. Tab leaves canvas.")
                );
            }

            @Override
            public boolean keyPressed(KeyEvent event) {
                if (!isFocused()) {
                    return false;
                }
                int key = event.input();
                // Each of these three codes paints or samples at the cursor.
                if (key == 44 || key == 40 || key == 88) {
                    keyboardPaint();
                    return true;
                }
                // Steps the selected colour through PALETTE with wrap-around. If the colour is not
                // in the palette, the first step goes to index 0 forward or the last index
                // backward; otherwise floorMod wraps, so index 0 stepping back gives 11.
                if (key == 75 || key == 78) {
                    int currentPosition = -1;
                    for (int i = 0; i < PALETTE.length; i++) {
                        if (PALETTE[i] == color) {
                            currentPosition = i;
                            break;
                        }
                    }
                    int direction = key == 78 ? 1 : -1;
                    color = PALETTE[currentPosition < 0
                        ? (direction > 0 ? 0 : PALETTE.length - 1)
                        : Math.floorMod(currentPosition + direction, PALETTE.length)];
                    custom.setValue(String.format(Locale.ROOT, "%08X", color));
                } else if (key == 80) {
                    // The four remaining codes move the cursor one cell, stopping at the edges;
                    // any other key returns false so it reaches other handlers.
                    cursorX = Math.max(0, cursorX - 1);
                } else if (key == 79) {
                    cursorX = Math.min(31, cursorX + 1);
                } else if (key == 82) {
                    cursorY = Math.max(0, cursorY - 1);
                } else if (key == 81) {
                    cursorY = Math.min(31, cursorY + 1);
                } else {
                    return false;
                }
                minecraft.getNarrator().saySystemNow(Component.literal(cursorState()));
                return true;
            }
        });
        // Adding 5 modulo 6 steps back one face without going negative: face 0 becomes 5.
        control(0, 0, "Face -", () -> face = (face + 5) % 6);
        control(0, 1, "Face +", () -> face = (face + 1) % 6);
        control(1, 0, "Pencil", () -> { eyedropper = false; message = "Pencil selected."; });
        control(1, 1, "Eyedropper", () -> { eyedropper = true; message = "Eyedropper selected."; });
        control(2, 0, "Fill face", () -> editor.fill(face, color));
        control(2, 1, "Mirror face", () -> editor.horizontalMirror(face));
        control(3, 0, "Copy to all", () -> editor.copyToAll(face));
        control(3, 1, "Undo", editor::undo);
        control(4, 0, "Redo", editor::redo);

        // Sits at y 143, the slot row 5 of the control grid would take, so "Use ARGB" goes on row
        // 6.
        custom = new EditBox(font, width / 2 + 4, 143, Math.max(90, width / 2 - 16), 20, Component.literal("ARGB hexadecimal colour"));
        custom.setMaxLength(8);
        custom.setValue(String.format("%08X", color));
        addRenderableWidget(custom);
        control(6, 0, "Use ARGB", () -> {
            try {
                // The regex check matters because Long.parseLong would also accept a leading sign,
                // for example "-1234567".
                if (!custom.getValue().matches("[0-9a-fA-F]{8}")) {
                    throw new NumberFormatException();
                }
                // Parsing as long and casting keeps the low 32 bits: "FFFFD565" parses to
                // 4294956389 and casts to the negative int 0xFFFFD565.
                color = (int) Long.parseLong(custom.getValue(), 16);
                message = "";
            } catch (NumberFormatException exception) {
                message = "Enter 8 ARGB hex digits.";
            }
        });
        addRenderableWidget(Button.builder(Component.literal("Back · edits kept"), button -> onClose())
            .bounds(8, height - 25, 145, 20).build());
    }

    /**
     * Fits the whole face in the left half and above the palette and footer, and never returns
     * less than 1 pixel per cell.
     */
    private int scale() {
        return Math.max(1, Math.min((width / 2 - 16) / FaceEditor.SIZE, (height - 85) / FaceEditor.SIZE));
    }

    /**
     * For width 400 this is (200 - 16) / 12 = 15, capped to 14; it never drops below 3.
     */
    private int palettePitch() {
        return Math.max(3, Math.min(14, (width / 2 - 16) / PALETTE.length));
    }

    private boolean paint(MouseButtonEvent event, boolean startNew) {
        int cell = scale();
        // Floor instead of truncation, so a click just left of or above the canvas gives -1 and is
        // rejected instead of landing in cell 0.
        int x = (int) Math.floor((event.x() - 8) / cell);
        int y = (int) Math.floor((event.y() - 34) / cell);
        if (x < 0 || y < 0 || x >= FaceEditor.SIZE || y >= FaceEditor.SIZE) {
            strokeX = -1;
            return false;
        }
        // Only buttons 1 and 3 act; an out-of-canvas press has already cleared strokeX above.
        if (event.button() != 1 && event.button() != 3) {
            return false;
        }
        cursorX = x;
        cursorY = y;
        // Button 3 always samples, even with the pencil tool selected.
        if (eyedropper || event.button() == 3) {
            color = editor.eyedropper(face, x, y);
            custom.setValue(String.format("%08X", color));
            return true;
        }
        if (startNew) {
            editor.beginStroke();
            strokeX = -1;
        }
        // Joins the previous point to this one, so a fast drag leaves a connected line and not
        // scattered cells.
        editor.line(face, strokeX < 0 ? x : strokeX, strokeX < 0 ? y : strokeY, x, y, color);
        strokeX = x;
        strokeY = y;
        sync();
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any click first ends the open stroke, which keeps one press from continuing an earlier
        // stroke.
        editor.endStroke();
        strokeX = -1;
        int paletteTop = height - 49;
        int cell = palettePitch();
        if (event.y() >= paletteTop && event.y() < paletteTop + 14
            && event.x() >= 8 && event.x() < 8 + PALETTE.length * cell) {
            // The cast applies to the difference before the integer division: x 37 with pitch 14
            // gives 29 / 14 = 2. The 2-pixel gap between swatches also selects the swatch to its
            // left.
            color = PALETTE[(int) (event.x() - 8) / cell];
            custom.setValue(String.format(Locale.ROOT, "%08X", color));
            setFocused(canvas);
            minecraft.getNarrator().saySystemNow(Component.literal(
                "Selected ARGB: " + String.format(Locale.ROOT, "%08X", color) + ". " + cursorState()
            ));
            return true;
        }
        if (paint(event, true)) {
            setFocused(canvas);
            // Dragging is only set for button 1, so button 3 samples once and does not follow the
            // mouse.
            setDragging(event.button() == 1);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return paint(event, false) || super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Reports the release as handled when a stroke was open, even if no widget took it.
        boolean hadStroke = strokeX >= 0;
        editor.endStroke();
        strokeX = -1;
        boolean handled = super.mouseReleased(event);
        setDragging(false);
        return handled || hadStroke;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        JungleTheme.screen(graphics, width, height, false);
        graphics.centeredText(font, "32×32 · " + FACE_NAMES[face], width / 2, 12, 0xFFFFD565);
        int cell = scale();
        int[] pixels = editor.getFaceCopy(face);
        for (int y = 0; y < FaceEditor.SIZE; y++) {
            for (int x = 0; x < FaceEditor.SIZE; x++) {
                int pixel = pixels[y * FaceEditor.SIZE + x];
                // Cells with zero alpha show a two-tone checkerboard chosen by (x + y) parity.
                if ((pixel >>> 24) == 0) {
                    pixel = ((x + y) % 2 == 0) ? 0xFFAAAAAA : 0xFF777777;
                }
                graphics.fill(8 + x * cell, 34 + y * cell, 8 + (x + 1) * cell, 34 + (y + 1) * cell, pixel);
            }
        }
        int cellWidth = palettePitch();
        for (int i = 0; i < PALETTE.length; i++) {
            graphics.fill(8 + i * cellWidth, height - 49, 8 + i * cellWidth + cellWidth - 2, height - 37, PALETTE[i] == 0 ? 0xFF777777 : PALETTE[i]);
        }
        if (canvas.isFocused()) {
            graphics.text(font, font.plainSubstrByWidth("Pixel " + (cursorX + 1) + "," + (cursorY + 1) + " - arrows/Space", Math.max(1, width / 2 - 20)), 8, height - 76, 0xFFF5F0D9);
        }
        graphics.text(font, font.plainSubstrByWidth(message, Math.max(1, width / 2 - 20)), 8, height - 64, 0xFFFFD565);
        // Called last so the widgets, including the canvas cursor outline, draw on top of the
        // pixels.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        // Ends any open stroke and syncs before returning, so the parent sees every edit.
        editor.endStroke();
        sync();
        minecraft.setScreenAndShow(parent);
    }
}
