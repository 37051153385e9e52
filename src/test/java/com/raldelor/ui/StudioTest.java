/*
 * Exercises the Wardrobe page controls and the creation studio with its texture editor and part
 * transform screens, reading status text from the "screen" answer and comparing screenshots of the
 * preview. wardrobe() and studio() start a game on a fresh @TempDir and navigate to those screens,
 * so saved settings and exports never carry over between tests. Status lines such as "Part N of M"
 * and "Pixel ARGB" are the main way the tests observe edits.
 */
package com.raldelor.ui;

import static java.lang.Integer.parseInt;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 9, 14-16: the Wardrobe page, the creation studio, its texture editor and part transform screen. */
class StudioTest {
    @TempDir Path directory;

    private static Game wardrobe(Path directory) throws Exception {
        Game game = Game.started(directory);
        game.page("BlockMonkey Wardrobe");
        return game;
    }

    private static Game studio(Path directory) throws Exception {
        Game game = wardrobe(directory);
        assertTrue(game.click("Open creation studio").contains("WardrobeStudioScreen"));
        return game;
    }

    /** Whether the 250-pixel preview square differs between two frames. */
    private static boolean previewChanged(BufferedImage before, BufferedImage after) {
        // Scans the square from x 8 to 257 and y 35 to 284, returning on the first pixel that
        // differs.
        for (int y = 35; y < 285; y++) for (int x = 8; x < 258; x++) if (before.getRGB(x, y) != after.getRGB(x, y)) return true;
        return false;
    }

    @Test
    void wardrobeControlsChangeAndSaveTheirSettings() throws Exception {
        Game game = wardrobe(directory);
        // Each control is clicked once, so each setting moves exactly one step from its default.
        for (String control : List.of("Expression", "Presentation", "Lashes", "Bow", "Glint", "Blush", "Head size", "Animation")) {
            game.click(control);
        }
        String saved = Files.readString(directory.resolve("config/primalrealms-ui.properties"));
        for (String value : List.of("expression=cat", "presentation=GIRL", "lashes=true", "bow=true", "glint=true",
                "blush=true", "headScaleMilli=1190", "animation=walk")) {
            assertTrue(saved.contains(value), value);
        }
        game.click("Catalogue");
        game.click("classic m");
        // Picking "classic m" switches the face label to the original source face.
        assertTrue(game.shows("widget \"Face: original source\""), "historical");
        game.click("Open creation studio");
        assertTrue(game.shows("Part 1 of 16: head_main."), "its model and baked animation load");
    }

    @Test
    void studioPreviewsEditsExportsAndLoadsTheLatestExport() throws Exception {
        Game game = studio(directory);
        BufferedImage first = game.shot("shot");
        // A centre pixel that differs from the corner shows the preview holds a drawn model.
        assertNotEquals(first.getRGB(133, 160), first.getRGB(10, 37), "the model is drawn");
        game.click("Turn left");
        // The preview is redrawn at most every 100 ms.
        game.send("sleep 0.2");
        BufferedImage turned = game.shot("shot");
        assertTrue(previewChanged(first, turned));
        game.click("Step +0.1s");
        game.send("sleep 0.2");
        assertTrue(previewChanged(turned, game.shot("shot")));
        game.click("Play / pause");
        assertTrue(game.shows("Part 1 of 16: head_main."));
        game.click("Next part");
        game.click("Clone part");
        // Cloning the second part appends the copy as part 17.
        assertTrue(game.shows("Part 17 of 17: custom_"));
        game.click("Delete part");
        // The first Delete only arms the confirmation; the second, inside 3 seconds, removes the
        // part.
        assertTrue(game.shows("Press Delete part again within 3 seconds to confirm."));
        game.click("Delete part");
        assertTrue(game.shows("Part 16 of 16") && game.shows("Part deleted."));
        game.click("Add cube");
        game.click("Export creation");
        assertTrue(game.shows("Export saved: BlockMonkey-classic_cute-"));
        game.click("Previous part");
        game.click("Delete part");
        game.click("Delete part");
        // Deleting one part after the export leaves 16; Load latest then restores the 17 parts the
        // export held.
        assertTrue(game.shows("Part 16 of 16"));
        game.click("Load latest");
        assertTrue(game.shows("Part 1 of 17: head_main. Loaded local creation."));
    }

    @Test
    void textureEditorToolsEditTheCube() throws Exception {
        Game game = studio(directory);
        assertTrue(game.click("Paint faces").contains("TextureEditorScreen"));
        game.send("click 12 38");
        // The first cell is painted with the pencil's starting colour.
        assertTrue(game.shows("Column 1, row 1. Pixel ARGB: FFFFD565."), "pencil");
        game.click("Undo");
        game.click("Eyedropper");
        game.send("click 12 38");
        assertFalse(game.shows("ARGB: FFFFD565."), "undone");
        game.click("Redo");
        game.send("click 12 38");
        assertTrue(game.shows("ARGB: FFFFD565."), "redone");
        game.click("ARGB");
        // Eight "key 42" presses empty the field; "12" alone has two digits and is refused, and
        // appending "345678" makes the eight that are accepted.
        for (int i = 0; i < 8; i++) game.send("key 42");
        game.send("type 12");
        game.click("Use ARGB");
        assertTrue(game.shows("Enter 8 ARGB hex digits."));
        game.click("ARGB");
        game.send("type 345678");
        game.click("Use ARGB");
        assertTrue(game.shows("ARGB: 12345678."));
        game.click("Pencil");
        game.send("click 12 38");
        game.click("Mirror face");
        game.click("Copy to all");
        game.send("click 123 315");
        // Clicking the palette swatch sets the current colour.
        assertTrue(game.shows("ARGB: FFEF4444."), "palette");
        game.send("key 79");
        game.send("key 44");
        // The key commands move the editing cursor to column 2, and the status reports that pixel.
        assertTrue(game.shows("Column 2, row 1. Pixel ARGB: FFEF4444."), "keyboard cursor");
        game.click("Back");
        game.click("Paint faces");
        game.click("Face +");
        game.click("Eyedropper");
        game.send("click 260 38");
        // On the next face, reopened, the eyedropper reads the custom colour, so mirroring and
        // copying to all faces reached it and the edits stayed in the cube.
        assertTrue(game.shows("Face: -Z back. Tool: Eyedropper. ARGB: 12345678."), "mirrored, copied and kept in the cube");
    }

    @Test
    void partTransformStepsAndClampsTheSelectedPart() throws Exception {
        Game game = studio(directory);
        assertTrue(game.click("Transform").contains("PartTransformScreen"));
        assertTrue(game.shows("Size X: 8. Size Y: 7. Size Z: 7. Offset X: 0. Offset Y: 3.5. Offset Z: 0. Rotation X: 0°."));
        game.click("+", 0);
        game.click("-", 3);
        // The index counts among widgets sharing a label, so these pick different rows: Size X
        // +0.5, Offset X -0.5, Rotation Z +15°.
        game.click("+", 8);
        // Size Z steps 0.5 from 7, reaching 0.5 after 13 presses; the last 3 would reach 0 and are
        // refused with the message below.
        for (int i = 0; i < 16; i++) game.click("-", 2);
        assertTrue(game.shows("Size X: 8.5. Size Y: 7. Size Z: 0.5. Offset X: -0.5."), String.join("\n", game.send("screen")));
        assertTrue(game.shows("Rotation Z: 15°."));
        assertTrue(game.shows("Size must stay above 0."));
        game.send("size 320 240");
        // Widgets, the row labels and the message, each text taken as 120x9 from where it is drawn.
        List<int[]> boxes = new ArrayList<>();
        // Row labels are read as "text:" lines ending in their draw position "@ x,y".
        Pattern label = Pattern.compile("text: (?:Size|Offset|Rotation) .* @ (\\d+),(\\d+)");
        for (String line : game.send("screen")) {
            Matcher widget = Game.WIDGET.matcher(line), text = label.matcher(line);
            if (widget.matches()) boxes.add(new int[] {parseInt(widget.group(2)), parseInt(widget.group(3)), parseInt(widget.group(4)), parseInt(widget.group(5))});
            if (text.matches()) boxes.add(new int[] {parseInt(text.group(1)), parseInt(text.group(2)), 120, 9});
        }
        // 18 step buttons, Back, 9 row labels and the status message make 29 boxes.
        assertEquals(18 + 1 + 9 + 1, boxes.size(), "steps, Back, rows and message");
        for (int[] a : boxes) for (int[] b : boxes) {
            // Two boxes are apart when one ends left of or above the other; the identity check
            // skips comparing a box with itself.
            assertTrue(a == b || a[0] + a[2] <= b[0] || b[0] + b[2] <= a[0] || a[1] + a[3] <= b[1] || b[1] + b[3] <= a[1], "overlap at 320x240");
        }
        assertTrue(game.click("Back").contains("WardrobeStudioScreen"));
        game.click("Transform");
        // Reopening the transform screen shows the earlier size, so edits live in the studio's
        // part, not the screen.
        assertTrue(game.shows("Size X: 8.5."), "edits kept");
    }
}
