/*
 * Runs the FaceEditor and WardrobeSettings self-checks and tests ArmorQuadSplit, which cuts a
 * convex quad at a horizontal seam into two polygons and triangulates them.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 26 and 27: the built-in self-checks and the armour quad split. */
class SelfCheckTest {
    @Test
    void faceEditorAndSettingsSelfChecksPass() {
        // FaceEditor.main reports on System.out, so the stream is swapped for a buffer and
        // restored in finally even if main throws.
        PrintStream console = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(output, true));
        try {
            FaceEditor.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        assertTrue(output.toString().contains("PASSED"));
        assertDoesNotThrow(WardrobeSettings::runChecks);
    }

    private static ArmorQuadSplit.Vertex vertex(double x, double y) {
        // A vertex at z 0 whose texture coordinates are its position divided by 4.
        return new ArmorQuadSplit.Vertex(x, y, 0, x / 4, y / 4);
    }

    @Test
    void quadSplitsAtTheSeamIntoTrianglesOfTheRightArea() {
        // A 4x4 square cut at y 1: the part from 0 to 1 has area 4x1 = 4 and the rest 4x3 = 12, so
        // "upper" is the side of smaller y.
        List<ArmorQuadSplit.Vertex> quad = List.of(vertex(0, 0), vertex(4, 0), vertex(4, 4), vertex(0, 4));
        ArmorQuadSplit.Split split = ArmorQuadSplit.split(quad, 1);
        assertEquals(4, ArmorQuadSplit.area(split.upper()), 1e-12);
        assertEquals(12, ArmorQuadSplit.area(split.lower()), 1e-12);
        assertTrue(split.upper().contains(vertex(4, 1)) && split.lower().contains(vertex(4, 1)), "seam vertices in both halves");
        assertEquals(2, ArmorQuadSplit.triangulate(split.lower()).size());
        // A seam at 9 lies beyond the face's y range of 0 to 4, so nothing falls below it.
        assertEquals(List.of(), ArmorQuadSplit.split(quad, 9).lower(), "a seam past the face");
        // Every vertex has y 2, so the face lies on the seam and goes entirely to the upper half.
        List<ArmorQuadSplit.Vertex> flat = List.of(vertex(0, 2), vertex(1, 2), new ArmorQuadSplit.Vertex(1, 2, 1, 0, 0),
                new ArmorQuadSplit.Vertex(0, 2, 1, 0, 0));
        assertEquals(List.of(), ArmorQuadSplit.split(flat, 2).lower(), "a face on the seam goes up only");
        // The vertex at (1, 1) dents the quad inward, and split refuses it.
        assertThrows(IllegalArgumentException.class, () -> ArmorQuadSplit.split(
                List.of(vertex(0, 0), vertex(4, 0), vertex(1, 1), vertex(0, 4)), 1), "nonconvex");
    }
}
