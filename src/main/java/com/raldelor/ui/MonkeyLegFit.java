/*
 * Builds a LegArmorFit for one leg from the model's visible thigh, calf and foot cubes and the
 * given root matrices keyed by bone name. Each segment becomes a cage matrix whose local y matches
 * the fit's fixed bands: the thigh top at 0, the knee centre at 6 and the ankle centre at 10. The
 * knee half width is 3 and the ankle half width is 0.6.
 */
package com.raldelor.ui;

import java.util.Arrays;
import java.util.Map;

public final class MonkeyLegFit {
    private MonkeyLegFit() {
    }

    static LegArmorFit from(
            WardrobeModel model,
            PlayerModelFit fit,
            Map<String, double[]> matrices,
            boolean left) {
        String side = left ? "left" : "right";
        var thigh = cube(model, "thigh_" + side);
        var calf = cube(model, "calf_" + side);
        var foot = cube(model, "foot_" + side);
        double[] thighRoot = matrices.get(thigh.bone);
        double[] calfRoot = matrices.get(calf.bone);
        var calfBone = Arrays.stream(model.definition.bones())
                .filter(candidate -> candidate.name().equals(calf.bone))
                .findFirst()
                .orElseThrow();
        double shoulder = thigh.offset[1] + thigh.size[1] / 2;
        double knee = calfBone.pivot()[1];
        // thighHeight is the height of the thigh top above the knee pivot. It and toeDrop must both
        // be positive.
        double thighHeight = shoulder - knee;
        double[] footLocal = WardrobeMesh.matrix(foot.offset, foot.rotation, new double[] {1, 1, 1});
        // Gives the depth of the foot cube's top centre after the foot's own offset and rotation.
        // This and thighHeight are the source lengths that the cage extents divide.
        double toeDrop = -WardrobeMesh.point(footLocal, new double[] {0, foot.size[1] / 2, 0})[1];
        if (thighHeight <= 0 || toeDrop <= 0) {
            throw new IllegalArgumentException("Invalid source leg joints");
        }
        // The y extents spread each segment over its band gap: thighHeight/6 across local 0 to 6,
        // and toeDrop/4 across 6 to 10. x and z use a quarter of the cube's size.
        double[] upper = cage(thighRoot, fit,
                new double[] {thigh.offset[0], shoulder, thigh.offset[2]},
                new double[] {thigh.size[0] / 4, thighHeight / 6, thigh.size[2] / 4},
                0);
        double[] lower = cage(calfRoot, fit,
                new double[] {calf.offset[0], 0, calf.offset[2]},
                new double[] {calf.size[0] / 4, toeDrop / 4, calf.size[2] / 4},
                6);
        double[] lowerFoot = cage(WardrobeMesh.multiply(calfRoot, footLocal), fit,
                new double[] {0, foot.size[1] / 2, 0},
                new double[] {foot.size[0] / 4, foot.size[1] / 2, foot.size[2] / 4},
                10);
        return new LegArmorFit(upper, lower, lowerFoot, 6, 10, 3, 0.6);
    }

    private static WardrobeModel.Cube cube(WardrobeModel model, String id) {
        return model.cubes.stream()
                .filter(candidate -> candidate.visible && candidate.id.equals(id))
                .findFirst()
                .orElseThrow();
    }

    /**
     * Each linear column is the root's column times that axis's extent, the fit's per-row
     * axisScale, and 16. The translation is the fitted origin times 16.
     */
    private static double[] cage(
            double[] root,
            PlayerModelFit fit,
            double[] source,
            double[] extent,
            double prebend) {
        double[] origin = WardrobeMesh.point(root, source);
        double[] result = {
                0, 0, 0, fit.x(origin[0]) * 16,
                0, 0, 0, fit.y(origin[1]) * 16,
                0, 0, 0, fit.z(origin[2]) * 16,
                0, 0, 0, 1
        };
        for (int column = 0; column < 3; ++column) {
            for (int row = 0; row < 3; ++row) {
                result[row * 4 + column] = root[row * 4 + column] * extent[column] * fit.axisScale(row) * 16;
            }
        }
        // Shift the origin so the cage's local y starts at the prebend offset
        for (int row = 0; row < 3; ++row) {
            // Subtracting prebend times the y column moves local y = prebend onto the origin, so
            // the calf origin lands at local 6 and the foot point at 10.
            result[row * 4 + 3] -= result[row * 4 + 1] * prebend;
        }
        return result;
    }
}
