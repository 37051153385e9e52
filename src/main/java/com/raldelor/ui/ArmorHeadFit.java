/*
 * Builds a matrix that maps a native 8×8×8 head box onto the fitted player head. from multiplies
 * the visible head_main cube's bone transform by the cube's own matrix. box validates that result,
 * rescales it and re-anchors it at the box corner. blockMatrix then emits a column-major float
 * copy with the translation divided back by 16.
 */
package com.raldelor.ui;

import java.util.Map;

public record ArmorHeadFit(double[] matrix) {
    /**
     * Both the constructor and matrix() clone, so callers can never alter the stored array.
     */
    public ArmorHeadFit { matrix = matrix.clone(); }
    public double[] matrix() { return matrix.clone(); }
    public float[] blockMatrix() {
        float[] result = new float[16];
        for (int row = 0; row < 4; row++) for (int column = 0; column < 4; column++) {
            // Only rows 0–2 of column 3, the translation, are divided by 16, and storage is
            // transposed to column-major, so matrix[3] = 32 ends up as result[12] = 2.
            float value = (float) (matrix[row * 4 + column] / (column == 3 && row < 3 ? 16 : 1));
            if (!Float.isFinite(value)) throw new IllegalArgumentException("Head transform overflows native coordinates");
            result[column * 4 + row] = value;
        }
        return result;
    }

    static ArmorHeadFit from(WardrobeModel model, WardrobeSettings settings, PlayerModelFit fit, double partialTick, Map<WardrobeAnimation.Channel, Double> channels) {
        // The first match wins, and orElseThrow throws NoSuchElementException when no visible cube
        // has this id.
        WardrobeModel.Cube head = model.cubes.stream().filter(value -> value.visible && value.id.equals("head_main")).findFirst().orElseThrow();
        double[] local = WardrobeMesh.multiply(WardrobeMesh.boneTransforms(model, settings, partialTick, channels).get(head.bone), WardrobeMesh.matrix(head.offset, head.rotation, head.size));
        return fromMatrix(local, fit);
    }
    static ArmorHeadFit fromMatrix(double[] local, PlayerModelFit fit) {
        return box(local, fit, new double[] {0, -4, 0}, new double[] {8, 8, 8});
    }
    static ArmorHeadFit box(double[] local, PlayerModelFit fit, double[] min, double[] size) {
        if (local.length != 16) throw new IllegalArgumentException("Head matrix size");
        if (min.length != 3 || size.length != 3) throw new IllegalArgumentException("Native box size");
        for (int i = 0; i < 3; i++) if (!Double.isFinite(min[i]) || !Double.isFinite(size[i]) || size[i] <= 0) throw new IllegalArgumentException("Invalid native box");
        for (double value : local) if (!Double.isFinite(value)) throw new IllegalArgumentException("Nonfinite head matrix");
        if (local[12] != 0 || local[13] != 0 || local[14] != 0 || local[15] != 1) throw new IllegalArgumentException("Non-affine head matrix");
        // Determinant of the upper-left 3×3 block: zero means a flattened basis and a negative
        // value a mirrored one.
        double det = local[0] * (local[5] * local[10] - local[6] * local[9])
                - local[1] * (local[4] * local[10] - local[6] * local[8])
                + local[2] * (local[4] * local[9] - local[5] * local[8]);
        if (!Double.isFinite(det) || det <= 0) throw new IllegalArgumentException("Singular or reflected head basis");
        double[] result = new double[16];
        result[15] = 1;
        // Each row is scaled by its axis fit factor and by 16, and each column is divided by the
        // box size, so with size 8 and scale 1 an identity basis becomes 2 on the diagonal.
        for (int row = 0; row < 3; row++) for (int column = 0; column < 3; column++) result[row * 4 + column] = local[row * 4 + column] * fit.axisScale(row) * 16 / size[column];
        result[3] = fit.x(local[3]) * 16.0F;
        result[7] = fit.y(local[7]) * 16.0F;
        result[11] = fit.z(local[11]) * 16.0F;
        // Subtracts the linear part times min so the box corner min, not the origin, lands on the
        // fitted point; with diagonal 2 and min y = -4, result[7] grows by 8.
        for (int row = 0; row < 3; row++) for (int column = 0; column < 3; column++)
            result[row * 4 + 3] -= result[row * 4 + column] * min[column];
        return new ArmorHeadFit(result);
    }
}
