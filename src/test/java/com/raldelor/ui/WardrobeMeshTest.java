/*
 * Pins down WardrobeMesh geometry against small hand-built models and against the shipped ones.
 * The cube and model helpers build a three-bone rig, with body at the root and head and arm under
 * it, carrying 4-unit cubes, so expected results can be written out by hand with matrix, multiply
 * and point. The tests go from the bottom up: one matrix against the export quaternion, then the
 * unit face quads, bone chains with overrides, the faces of cubes, whole renders, and last every
 * style and presentation run through the player fitting classes without throwing.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WardrobeMeshTest {
    /**
     * Zero offset or rotation and unit scale, shared by the helpers and the expected matrices.
     */
    private static final double[] ZERO = {0, 0, 0}, ONE = {1, 1, 1};

    /**
     * Builds a 4-unit cube on the given bone, lifted 2 along y and unturned, with all six faces of
     * 1024 entries filled with one opaque colour.
     */
    private static WardrobeModel.Cube cube(String id, String bone, boolean visible) {
        WardrobeModel.Cube cube = new WardrobeModel.Cube();
        cube.id = id; cube.bone = bone; cube.visible = visible; cube.size = new double[] {4, 4, 4};
        cube.offset = new double[] {0, 2, 0}; cube.rotation = ZERO.clone(); cube.pixels = new int[6][1024];
        for (int[] face : cube.pixels) Arrays.fill(face, 0xFF80A040);
        return cube;
    }

    /**
     * Rig used by every hand-built test: body at the root with pivot 6.4 up, head under body at
     * (0, 6, 0) turned 10 about z, and arm under body at (4, 5, 0) turned 20 about x. The excluded
     * ids are the ones playerFaces drops.
     */
    private static WardrobeModel model(String[] excluded, WardrobeModel.Cube... cubes) {
        WardrobeModel.Bone[] bones = {new WardrobeModel.Bone("body", null, new double[] {0, 6.4, 0}, ZERO),
            new WardrobeModel.Bone("head", "body", new double[] {0, 6, 0}, new double[] {0, 0, 10}),
            new WardrobeModel.Bone("arm", "body", new double[] {4, 5, 0}, new double[] {20, 0, 0})};
        return new WardrobeModel(new WardrobeModel.Definition(1, "classic_cute", "male", "test", null, bones, cubes, excluded), "/");
    }

    /**
     * Compares two 4x4 matrices stored as 16 doubles, to within 1e-9 per entry.
     */
    private static void assertMatrix(double[] expected, double[] actual) {
        for (int i = 0; i < 16; i++) assertEquals(expected[i], actual[i], 1e-9, "entry " + i);
    }

    @Test
    void matrixTurnsLikeTheExportQuaternion() {
        // Expands the export quaternion into a row-major rotation matrix with the usual (x, y, z,
        // w) formula, so matrix and the glTF export must turn points the same way.
        double[] q = WardrobeExport.quaternion(new double[] {30, -45, 70});
        double x = q[0], y = q[1], z = q[2], w = q[3];
        double[] rotation = {1 - 2 * (y * y + z * z), 2 * (x * y - z * w), 2 * (x * z + y * w), 0,
            2 * (x * y + z * w), 1 - 2 * (x * x + z * z), 2 * (y * z - x * w), 0,
            2 * (x * z - y * w), 2 * (y * z + x * w), 1 - 2 * (x * x + y * y), 0, 0, 0, 0, 1};
        assertMatrix(rotation, WardrobeMesh.matrix(ZERO, new double[] {30, -45, 70}, ONE));
        // Scale first, then the turn, then the offset.
        double[] m = WardrobeMesh.matrix(new double[] {1, 2, 3}, new double[] {30, -45, 70}, new double[] {2, 3, 4});
        double[] p = WardrobeMesh.point(m, new double[] {0, 1, 0});
        // Worked case: (0, 1, 0) is scaled to (0, 3, 0), turned into 3 times rotation column 1
        // (entries 1, 5 and 9), and then moved by (1, 2, 3).
        for (int i = 0; i < 3; i++) assertEquals(new double[] {1, 2, 3}[i] + 3 * rotation[i * 4 + 1], p[i], 1e-9);
    }

    @Test
    void quadsWindInwardsFromTopLeft() {
        double[][][] quads = WardrobeMesh.localQuads();
        for (int face = 0; face < 6; face++) {
            double[][] v = quads[face];
            double[] a = new double[3], b = new double[3], centre = new double[3];
            for (int i = 0; i < 3; i++) {
                // a and b are the edges from corner 0 to corners 1 and 2. centre is the midpoint
                // of the diagonal from 0 to 2, which is the face centre of a parallelogram.
                a[i] = v[1][i] - v[0][i]; b[i] = v[2][i] - v[0][i]; centre[i] = (v[0][i] + v[2][i]) / 2;
                // Opposite edges match, and every corner sits on the unit cube.
                assertEquals(v[2][i] - v[1][i], v[3][i] - v[0][i], 1e-12);
                for (double[] corner : v) assertEquals(0.5, Math.abs(corner[i]), 1e-12);
            }
            double[] cross = {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
            // The centre points outward from the cube's middle, so a negative dot product means
            // the normal of corners 0, 1, 2 (a cross b) points inward.
            assertTrue(cross[0] * centre[0] + cross[1] * centre[1] + cross[2] * centre[2] < 0, "face " + face);
            // face / 2 picks the axis (0 x, 1 y, 2 z); even faces sit at +0.5 and odd faces at
            // -0.5. For example, face 3 is y = -0.5, which is why faces 2 and 3 are left out of
            // the top-edge check.
            assertEquals(0.5, centre[face / 2] * (face % 2 == 0 ? 1 : -1), 1e-12);
            // Side faces start at the top edge.
            if (face != 2 && face != 3) assertArrayEquals(new double[] {.5, .5, -.5, -.5}, Arrays.stream(v).mapToDouble(c -> c[1]).toArray());
        }
        // Writing into the returned array must not change what the next call returns, so each call
        // has to hand out fresh arrays.
        quads[4][0][0] = 99;
        assertEquals(-0.5, WardrobeMesh.localQuads()[4][0][0]);
    }

    @Test
    void bonesChainParentsHeadScaleAndOverrides() {
        WardrobeModel model = model(new String[0], cube("a", "body", true));
        // A head scale of 1250 milli is 1.25, and it shows up only in the head matrix below.
        WardrobeSettings settings = WardrobeSettings.DEFAULT.withHeadScaleMilli(1250).withReducedMotion(true);
        Map<String, double[]> bones = WardrobeMesh.boneTransforms(model, settings, 0,
            Map.of(new WardrobeAnimation.Channel("body", "y"), 2.0, new WardrobeAnimation.Channel("arm", "rz"), 30.0));
        // Expected chain: body moves to (0, 2, 0), from the y override and not from its 6.4 pivot.
        // The head keeps its offset and its 10 degree z turn and is scaled by 1.25. The arm keeps
        // its 20 degree x turn and gains a 30 degree z turn from the override. Each child is
        // multiplied onto the body matrix, with the parent on the left.
        double[] body = WardrobeMesh.matrix(new double[] {0, 2, 0}, ZERO, ONE);
        assertMatrix(body, bones.get("body"));
        assertMatrix(WardrobeMesh.multiply(body, WardrobeMesh.matrix(new double[] {0, 6, 0}, new double[] {0, 0, 10},
            new double[] {1.25, 1.25, 1.25})), bones.get("head"));
        assertMatrix(WardrobeMesh.multiply(body, WardrobeMesh.matrix(new double[] {4, 5, 0}, new double[] {20, 0, 30}, ONE)),
            bones.get("arm"));
    }

    @Test
    void facesSkipHiddenCubesAndPlayerFacesDropExcluded() {
        // Cube b is on the excluded list and cube c is hidden.
        WardrobeModel model = model(new String[] {"b"}, cube("a", "arm", true), cube("b", "head", true), cube("c", "body", false));
        WardrobeSettings settings = WardrobeSettings.DEFAULT.withReducedMotion(true);
        List<WardrobeMesh.Face> faces = WardrobeMesh.faces(model, settings, 0, Map.of());
        // Hidden c gives no faces, while excluded b still gets faces here, in the order the cubes
        // are given.
        assertEquals(List.of("a", "b"), faces.stream().map(WardrobeMesh.Face::cube).distinct().toList());
        // Two drawn cubes with six faces each make 12.
        assertEquals(12, faces.size());
        // Rebuilds where cube a sits: the arm bone matrix times the cube's own matrix, which has
        // offset (0, 2, 0), no turn and the cube's size 4 as its scale, so the unit quads grow to
        // 4 units.
        double[] m = WardrobeMesh.multiply(WardrobeMesh.boneTransforms(model, settings, 0, Map.of()).get("arm"),
            WardrobeMesh.matrix(new double[] {0, 2, 0}, ZERO, new double[] {4, 4, 4}));
        // Cube a comes first and its faces follow localQuads order, so faces.get(3) is a's face 3,
        // and its corner 2 must be the local corner mapped through m.
        assertArrayEquals(WardrobeMesh.point(m, WardrobeMesh.localQuads()[3][2]), faces.get(3).vertices()[2], 1e-9);
        // The excluded list applies only to playerFaces, which leaves cube a alone.
        assertEquals(List.of("a"), WardrobeMesh.playerFaces(model, settings, 0, Map.of()).stream().map(WardrobeMesh.Face::cube).distinct().toList());
    }

    // {top, bottom, left, right} of the drawn pixels.
    private static int[] bounds(int[] image, int width) {
        // Starts at MAX_VALUE and -1 so the first drawn pixel sets every side. With nothing drawn,
        // the box keeps these values.
        int[] box = {Integer.MAX_VALUE, -1, Integer.MAX_VALUE, -1};
        for (int i = 0; i < image.length; i++) if (image[i] != 0) {
            // The image is row-major, so the row is i / width and the column is i % width.
            box[0] = Math.min(box[0], i / width); box[1] = Math.max(box[1], i / width);
            box[2] = Math.min(box[2], i % width); box[3] = Math.max(box[3], i % width);
        }
        return box;
    }

    @Test
    void renderKeepsTheRestZoomWhileTheBodyBobs() {
        WardrobeModel model = model(new String[0], cube("a", "body", true));
        // Run keeps body rx at 18 and lifts the body 1.5 at time 0 but not at 0.125.
        WardrobeSettings settings = WardrobeSettings.DEFAULT.withAnimation(WardrobeSettings.Animation.run);
        // Two renders at different times with the same view, and a third that changes only the
        // last argument to 45. The pixels are read 64 wide.
        int[] high = bounds(WardrobeMesh.render(model, settings, 0, 64, 128, 0), 64);
        int[] low = bounds(WardrobeMesh.render(model, settings, 0.125, 64, 128, 0), 64);
        int[] turned = bounds(WardrobeMesh.render(model, settings, 0.125, 64, 128, 45), 64);
        // The height of the drawn box stays within 1 pixel across pose and turn, so the zoom stays
        // at the rest framing instead of being refit to each frame.
        assertEquals(high[1] - high[0], low[1] - low[0], 1);
        assertEquals(low[1] - low[0], turned[1] - turned[0], 1);
        // The 1.5 lift at time 0 must leave the top edge at least 12 pixels higher than at 0.125.
        assertTrue(low[0] - high[0] >= 12, "the body moves instead of being re-centred");
    }

    @Test
    void everyShippedModelFitsThePlayer() throws Exception {
        // Covers every style in STYLE_ORDER with every presentation, walking, sampled at time 0.3.
        for (String style : WardrobeSettings.STYLE_ORDER) for (WardrobeSettings.Presentation presentation : WardrobeSettings.Presentation.values()) {
            var settings = WardrobeSettings.DEFAULT.withStyleId(style).withPresentation(presentation).withAnimation(WardrobeSettings.Animation.walk);
            WardrobeModel model = WardrobeModel.load(settings);
            for (boolean crouched : new boolean[] {false, true}) {
                var fit = PlayerModelFit.from(model, settings, crouched);
                // The pose is built from the action overrides and then adjusted for crouching. The
                // same pose feeds both boneTransforms and ArmorHeadFit.
                var pose = MonkeyBodyPose.apply(model,
                    MonkeyActionPose.overrides(model, settings, 0.3, 20, -10, false, 0.3, false), crouched);
                var bones = WardrobeMesh.boneTransforms(model, settings, 0.3, pose);
                // The leg fit is tried with both values of its last flag, and each assertion names
                // the style if it fails.
                assertDoesNotThrow(() -> MonkeyLegFit.from(model, fit, bones, true), style);
                assertDoesNotThrow(() -> MonkeyLegFit.from(model, fit, bones, false), style);
                assertDoesNotThrow(() -> ArmorHeadFit.from(model, settings, fit, 0.3, pose), style);
            }
        }
    }
}
