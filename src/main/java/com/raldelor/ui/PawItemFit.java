package com.raldelor.ui;

import java.util.Map;

/** Places a held item at the monkey's paw by fitting the vanilla arm box onto the arm cube. */
public record PawItemFit(float[] matrix) {
    /**
     * The vanilla arm box spans x -3..1 (right) or -1..3 (left), y -2..10 and z -2..2, so its centre is (∓1, 4, 0)
     * and its size 4×12×4. Like fitBackPart, the box is fitted onto the posed cube.
     */
    static PawItemFit from(WardrobeModel model, PlayerModelFit fit, Map<String, double[]> transforms, boolean left) {
        String id = left ? "arm_left_cube" : "arm_right_cube";
        var cube = model.cubes.stream().filter(value -> value.visible && value.id.equals(id)).findFirst().orElseThrow();
        double[] local = WardrobeMesh.multiply(transforms.get(cube.bone),
                WardrobeMesh.matrix(cube.offset, cube.rotation, cube.size));
        return new PawItemFit(ArmorHeadFit.box(local, fit, new double[] {left ? 1 : -1, 4, 0},
                new double[] {4, 12, 4}).blockMatrix());
    }
}
