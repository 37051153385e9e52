/*
 * Keeps six 32-by-32 faces of int colors and edits them with pencil, line, fill, mirror and
 * copy-to-all tools, with bounded undo and redo. Every editing method validates its arguments,
 * checks whether the edit would change anything, and only then calls pushUndo to snapshot all
 * faces before writing, so an edit that changes nothing returns false and adds no history.
 * Snapshots are deep copies kept on an undo deque capped at MAX_HISTORY, and each new snapshot
 * empties the redo deque. Edits made between beginStroke and endStroke share one snapshot, and
 * undo and redo close any open stroke.
 */
package com.raldelor.ui;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Objects;
import java.util.stream.IntStream;

public class FaceEditor {
    public static final int FACES = 6;
    public static final int SIZE = 32;
    /**
     * SIZE times SIZE (32 * 32 = 1024), the length of every face array.
     */
    public static final int PIXELS = 1024;
    public static final int MAX_HISTORY = 32;

    /**
     * Indexed as faces[f][y * SIZE + x]; undo and redo swap in whole snapshot arrays, so the field
     * is not final.
     */
    private int[][] faces = new int[FACES][PIXELS];
    /**
     * Newest snapshot sits at the head; the oldest is dropped from the tail once the cap is
     * passed.
     */
    private final Deque<int[][]> undoStack = new ArrayDeque<>();
    /**
     * Filled only by undo and emptied whenever pushUndo records a new edit.
     */
    private final Deque<int[][]> redoStack = new ArrayDeque<>();
    private boolean strokeActive;
    /**
     * True once the open stroke has taken its snapshot, so later edits of the same gesture skip
     * pushUndo's work.
     */
    private boolean strokeSaved;

    public FaceEditor() {}

    /**
     * Copies each face so later writes to the caller's arrays do not reach this editor; anything
     * but exactly 6 faces of 1024 pixels is rejected.
     */
    public FaceEditor(int[][] initialFaces) {
        Objects.requireNonNull(initialFaces, "initialFaces cannot be null");
        if (initialFaces.length != FACES) throw new IllegalArgumentException("Expected 6 faces");
        
        for (int f = 0; f < FACES; f++) {
            if (initialFaces[f] == null || initialFaces[f].length != PIXELS) {
                throw new IllegalArgumentException("Face " + f + " must be length 1024");
            }
            System.arraycopy(initialFaces[f], 0, faces[f], 0, PIXELS);
        }
    }

    private static void validateFace(int face) {
        if (face < 0 || face >= FACES) throw new IllegalArgumentException("Face out of range [0..5]: " + face);
    }

    private static void validateCoords(int x, int y) {
        if (x < 0 || x >= SIZE || y < 0 || y >= SIZE) {
            throw new IllegalArgumentException("Coords out of range [0..31]: (" + x + "," + y + ")");
        }
    }

    /**
     * Deep copy, so a snapshot and the live faces never share a row; expects FACES rows of at
     * least PIXELS entries each.
     */
    private static int[][] cloneFaces(int[][] source) {
        int[][] clone = new int[FACES][PIXELS];
        for (int f = 0; f < FACES; f++) {
            System.arraycopy(source[f], 0, clone[f], 0, PIXELS);
        }
        return clone;
    }

    /**
     * Called just before an edit's first write, so the snapshot holds the state before that edit.
     */
    private void pushUndo() {
        if (strokeActive && strokeSaved) return;
        undoStack.push(cloneFaces(faces));
        // Trimming after the push keeps at most MAX_HISTORY entries: the 33rd push drops the
        // oldest one.
        if (undoStack.size() > MAX_HISTORY) {
            undoStack.removeLast();
        }
        // A fresh edit leaves nothing valid to redo.
        redoStack.clear();
        if (strokeActive) {
            strokeSaved = true;
        }
    }

    public void beginStroke() {
        strokeActive = true;
        // Cleared here so a new gesture takes its own snapshot even if the previous stroke was
        // never ended.
        strokeSaved = false;
    }

    public void endStroke() {
        strokeActive = false;
        strokeSaved = false;
    }

    public int eyedropper(int face, int x, int y) {
        validateFace(face);
        validateCoords(x, y);
        // Row-major lookup: (31,31) maps to 31 * 32 + 31 = 1023, the last pixel.
        return faces[face][y * SIZE + x];
    }

    public boolean pencil(int face, int x, int y, int color) {
        // A one-point line, so pencil shares the same no-change check and history handling.
        return line(face, x, y, x, y, color);
    }

    /**
     * Draws an integer Bresenham line over all octants, endpoints included, and returns true if
     * any pixel changed.
     */
    public boolean line(int face, int x0, int y0, int x1, int y1, int color) {
        validateFace(face);
        validateCoords(x0, y0);
        // Both endpoints are checked before the loop, so a bad endpoint throws with no pixel
        // written.
        validateCoords(x1, y1);

        int dx = Math.abs(x1 - x0);
        int sx = x0 < x1 ? 1 : -1;
        int dy = -Math.abs(y1 - y0);
        int sy = y0 < y1 ? 1 : -1;
        // For (0,0) to (31,31): dx = 31, dy = -31, err = 0; e2 = 0 passes both tests below, so
        // each step moves one in x and one in y and hits every (i,i).
        int err = dx + dy;
        boolean modified = false;

        while (true) {
            int pos = y0 * SIZE + x0;
            if (faces[face][pos] != color) {
                // Snapshot only on the first real change, so a line that is already in place
                // leaves history untouched.
                if (!modified) {
                    pushUndo();
                }
                modified = true;
                faces[face][pos] = color;
            }

            // Checked after plotting so the endpoint itself is drawn; the steps land on it
            // exactly.
            if (x0 == x1 && y0 == y1) break;
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x0 += sx;
            }
            // Both branches may run in one pass, giving a diagonal step.
            if (e2 <= dx) {
                err += dx;
                y0 += sy;
            }
        }
        return modified;
    }

    public boolean fill(int face, int color) {
        validateFace(face);
        // Scanning first lets a face already in this color return false without a snapshot.
        boolean alreadyFilled = true;
        for (int p = 0; p < PIXELS; p++) {
            if (faces[face][p] != color) {
                alreadyFilled = false;
                break;
            }
        }
        if (alreadyFilled) return false;

        pushUndo();
        Arrays.fill(faces[face], color);
        return true;
    }

    public boolean horizontalMirror(int face) {
        validateFace(face);
        boolean hasAsymmetricPixels = false;
        for (int y = 0; y < SIZE; y++) {
            // SIZE / 2 = 16 pairs per row; with 32 columns there is no middle column; x = 5 pairs
            // with 31 - 5 = 26.
            for (int x = 0; x < SIZE / 2; x++) {
                int left = y * SIZE + x;
                int right = y * SIZE + (SIZE - 1 - x);
                if (faces[face][left] != faces[face][right]) {
                    hasAsymmetricPixels = true;
                    break;
                }
            }
            if (hasAsymmetricPixels) break;
        }
        // A symmetric face would look the same after flipping, so nothing is recorded.
        if (!hasAsymmetricPixels) return false;

        pushUndo();
        // Swapping every pair flips each row left to right.
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE / 2; x++) {
                int left = y * SIZE + x;
                int right = y * SIZE + (SIZE - 1 - x);
                int temp = faces[face][left];
                faces[face][left] = faces[face][right];
                faces[face][right] = temp;
            }
        }
        return true;
    }

    public boolean copyToAll(int face) {
        validateFace(face);
        boolean isDifferent = false;
        for (int f = 0; f < FACES; f++) {
            // Only the other faces are compared against the chosen one.
            if (f != face && !Arrays.equals(faces[face], faces[f])) {
                isDifferent = true;
                break;
            }
        }
        if (!isDifferent) return false;

        pushUndo();
        for (int f = 0; f < FACES; f++) {
            if (f != face) {
                System.arraycopy(faces[face], 0, faces[f], 0, PIXELS);
            }
        }
        return true;
    }

    public boolean undo() {
        // Closing the stroke makes the next edit after undo take its own snapshot.
        endStroke();
        if (undoStack.isEmpty()) return false;
        // The current state goes to redo first; the popped snapshot then becomes the live array
        // without another copy.
        redoStack.push(cloneFaces(faces));
        faces = undoStack.pop();
        return true;
    }

    public boolean redo() {
        endStroke();
        if (redoStack.isEmpty()) return false;
        // Same as undo in reverse: the current state is saved for undo, then the redo snapshot
        // goes live.
        undoStack.push(cloneFaces(faces));
        faces = redoStack.pop();
        return true;
    }

    public int[][] getFacesCopy() {
        // Deep copy, so callers can't write into the editor's faces.
        return cloneFaces(faces);
    }

    public int[] getFaceCopy(int face) {
        validateFace(face);
        return Arrays.copyOf(faces[face], PIXELS);
    }

    // Quick verification suite
    public static void main(String[] args) {
        // Runs the checks below in order; the first failure throws AssertionError.
        FaceEditor editor = new FaceEditor();

        // 1. Pencil and Eyedropper boundaries
        check(editor.pencil(0, 0, 0, 0xff112233), "Pencil at (0,0) failed");
        check(editor.eyedropper(0, 0, 0) == 0xff112233, "Eyedropper (0,0) mismatch");
        
        check(editor.pencil(5, 31, 31, 0xff445566), "Pencil at (31,31) failed");
        check(editor.eyedropper(5, 31, 31) == 0xff445566, "Eyedropper (31,31) mismatch");

        // Pencil same color returns false
        check(!editor.pencil(0, 0, 0, 0xff112233), "Pencil identical color must return false");

        // 2. Fill and Undo/Redo
        check(editor.fill(1, 0xff00ff00), "Fill face 1 failed");
        check(editor.eyedropper(1, 15, 15) == 0xff00ff00, "Fill sample mismatch");
        
        check(editor.undo(), "Undo fill failed");
        check(editor.eyedropper(1, 15, 15) == 0, "Undo did not revert fill");
        
        check(editor.redo(), "Redo fill failed");
        check(editor.eyedropper(1, 15, 15) == 0xff00ff00, "Redo did not restore fill");

        // Adding a new edit clears redo
        check(editor.undo(), "Undo before overwrite failed");
        check(editor.pencil(1, 15, 15, 0xffaabbcc), "New edit failed");
        // The pencil edit after undo went through pushUndo, which emptied the redo deque.
        check(!editor.redo(), "Redo must be invalid after new edit");

        // 3. Horizontal Mirror
        FaceEditor fe = new FaceEditor();
        fe.pencil(2, 5, 10, 0xffffffff); // White pixel at (5,10) on face 2
        check(fe.horizontalMirror(2), "Mirroring asymmetrical face must succeed");
        // Should now have white at x = 31-5 = 26, y = 10
        check(fe.eyedropper(2, 26, 10) == 0xffffffff, "Mirror coordinate (31 - 5 = 26) mismatch");
        
        // Mirror again to reset it back
        check(fe.horizontalMirror(2), "Second mirror must restore original");
        check(fe.eyedropper(2, 5, 10) == 0xffffffff, "Second mirror restore mismatch");

        // 4. Copy to All Faces
        FaceEditor fe2 = new FaceEditor();
        fe2.pencil(4, 10, 10, 0xffeeddcc);
        check(fe2.copyToAll(4), "Copy to all faces failed");
        for (int f = 0; f < FACES; f++) {
            check(fe2.eyedropper(f, 10, 10) == 0xffeeddcc, "Face " + f + " missing copied pixel");
        }

        // 5. Defensive Copies
        int[][] copies = fe2.getFacesCopy();
        copies[0][0] = 0x12345678;
        // Face 0 of fe2 started at zero and copyToAll wrote face 4's (0,0), also zero, so the
        // internal pixel must still be zero.
        check(fe2.eyedropper(0, 0, 0) == 0x00000000, "Caller copy mutation compromised internal buffer");

        // 6. Invalid parameter range boundaries
        assertThrows(() -> editor.eyedropper(-1, 0, 0), "Face < 0");
        assertThrows(() -> editor.eyedropper(6, 0, 0), "Face >= 6");
        assertThrows(() -> editor.pencil(0, -1, 0, 1), "X < 0");
        assertThrows(() -> editor.pencil(0, 32, 0, 1), "X >= 32");
        assertThrows(() -> editor.pencil(0, 0, 32, 1), "Y >= 32");

        FaceEditor stroke = new FaceEditor();
        // Two lines inside one stroke share one snapshot: one undo restores the blank face and a
        // second undo finds nothing.
        stroke.beginStroke();
        stroke.line(4, 0, 0, 31, 31, 0xff38bdf8);
        stroke.line(4, 31, 31, 0, 31, 0xff38bdf8);
        stroke.endStroke();
        for (int i = 0; i < SIZE; i++) {
            check(stroke.eyedropper(4, i, i) == 0xff38bdf8, "Sparse diagonal gap");
            check(stroke.eyedropper(4, i, 31) == 0xff38bdf8, "Reverse line gap");
        }
        check(stroke.undo(), "Whole gesture undo");
        check(IntStream.of(stroke.getFaceCopy(4)).allMatch(c -> c == 0), "Gesture left pixels after one undo");
        check(!stroke.undo(), "Gesture added multiple history entries");
        check(stroke.redo(), "Whole gesture redo");
        // x = 32 is out of range, so the line must throw before drawing anything.
        assertThrows(() -> stroke.line(4, 0, 0, 32, 31, 1), "Line endpoint bounds");
        check(stroke.eyedropper(4, 31, 31) == 0xff38bdf8, "Invalid line mutated pixels");

        System.out.println("FaceEditor standalone checks PASSED, including sparse drag continuity and whole-gesture undo/redo.");
    }

    private static void check(boolean condition, String message) {
        if (!condition) throw new AssertionError("Verification failed: " + message);
    }

    /**
     * The AssertionError thrown on success is not an IllegalArgumentException, so it escapes the
     * catch, as does any other exception type.
     */
    private static void assertThrows(Runnable action, String description) {
        try {
            action.run();
            throw new AssertionError("Expected exception for (" + description + ") but passed");
        } catch (IllegalArgumentException expected) {
            // Success
        }
    }
}
