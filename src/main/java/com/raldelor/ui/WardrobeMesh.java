package com.raldelor.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Posed wardrobe geometry in model units, with 4x4 row-major matrices, and a small software preview renderer. */
public final class WardrobeMesh {
    private WardrobeMesh() {}

    /** One cube face: the cube id, face index (+X,-X,+Y,-Y,+Z,-Z) and its four corners in model space. */
    public record Face(String cube, int face, double[][] vertices) {}

    private static final double[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /**
     * Per face: outward normal, then the right and up directions as seen from outside (right × up =
     * normal). The top is seen with the back up, the bottom with the front up.
     */
    private static final int[][] SIDES = {{1, 0, 0, 0, 0, -1, 0, 1, 0}, {-1, 0, 0, 0, 0, 1, 0, 1, 0},
            {0, 1, 0, 1, 0, 0, 0, 0, -1}, {0, -1, 0, 1, 0, 0, 0, 0, 1}, {0, 0, 1, 1, 0, 0, 0, 1, 0},
            {0, 0, -1, -1, 0, 0, 0, 1, 0}};

    /** T·Rx·Ry·Rz·S, so a point is scaled, turned about Z, then Y, then X (as WardrobeExport.quaternion), then moved. */
    public static double[] matrix(double[] offset, double[] rotationDegrees, double[] scale) {
        double[] m = {scale[0], 0, 0, 0, 0, scale[1], 0, 0, 0, 0, scale[2], 0, 0, 0, 0, 1};
        for (int axis = 2; axis >= 0; axis--) {
            double angle = Math.toRadians(rotationDegrees[axis]), c = Math.cos(angle), s = Math.sin(angle);
            // Turns in the plane of the next two axes: X turns Y towards Z, Y turns Z towards X, Z turns X towards Y.
            int i = (axis + 1) % 3, j = (axis + 2) % 3; double[] r = IDENTITY.clone();
            r[i * 5] = c; r[j * 5] = c; r[i * 4 + j] = -s; r[j * 4 + i] = s;
            m = multiply(r, m);
        }
        m[3] = offset[0]; m[7] = offset[1]; m[11] = offset[2];
        return m;
    }

    public static double[] multiply(double[] a, double[] b) {
        double[] result = new double[16];
        for (int row = 0; row < 4; row++) for (int column = 0; column < 4; column++) for (int k = 0; k < 4; k++) {
            result[row * 4 + column] += a[row * 4 + k] * b[k * 4 + column];
        }
        return result;
    }

    public static double[] point(double[] m, double[] xyz) {
        double[] result = new double[3];
        for (int row = 0; row < 3; row++) result[row] = m[row * 4] * xyz[0] + m[row * 4 + 1] * xyz[1] + m[row * 4 + 2] * xyz[2] + m[row * 4 + 3];
        return result;
    }

    /**
     * A fresh unit cube centred on 0: [face][corner][axis], corners top-left, top-right, bottom-right,
     * bottom-left seen from outside, so (v1-v0)×(v2-v0) points inwards.
     */
    public static double[][][] localQuads() {
        double[][][] quads = new double[6][4][3];
        int[] right = {-1, 1, 1, -1}, up = {1, 1, -1, -1};
        for (int face = 0; face < 6; face++) for (int corner = 0; corner < 4; corner++) for (int axis = 0; axis < 3; axis++) {
            int[] side = SIDES[face];
            quads[face][corner][axis] = (side[axis] + right[corner] * side[3 + axis] + up[corner] * side[6 + axis]) / 2.0;
        }
        return quads;
    }

    /**
     * Bone name to bone-to-model matrix. Channels from the sampled animation, with overrides on top,
     * replace the rest pivot, rotation and unit scale per axis; the head also takes headScaleMilli.
     * Bones must be listed parents first.
     */
    public static Map<String, double[]> boneTransforms(WardrobeModel model, WardrobeSettings settings, double time,
            Map<WardrobeAnimation.Channel, Double> overrides) {
        Map<WardrobeAnimation.Channel, Double> pose = new HashMap<>(WardrobeAnimation.sample(settings, time));
        pose.putAll(overrides);
        Map<String, double[]> result = new HashMap<>();
        for (WardrobeModel.Bone bone : model.definition.bones()) {
            double[] translation = channels(pose, bone.name(), "x", bone.pivot());
            double[] rotation = channels(pose, bone.name(), "rx", bone.rotation());
            double[] scale = channels(pose, bone.name(), "sx", new double[] {1, 1, 1});
            if (bone.name().equals("head")) for (int i = 0; i < 3; i++) scale[i] *= settings.headScaleMilli() / 1000.0;
            double[] parent = bone.parent() == null ? IDENTITY : result.getOrDefault(bone.parent(), IDENTITY);
            result.put(bone.name(), multiply(parent, matrix(translation, rotation, scale)));
        }
        return result;
    }

    // first is "x", "rx" or "sx"; the other two axes swap its last letter for y and z.
    private static double[] channels(Map<WardrobeAnimation.Channel, Double> pose, String bone, String first, double[] rest) {
        double[] value = new double[3];
        for (int i = 0; i < 3; i++) {
            String name = first.substring(0, first.length() - 1) + "xyz".charAt(i);
            value[i] = pose.getOrDefault(new WardrobeAnimation.Channel(bone, name), rest[i]);
        }
        return value;
    }

    /** The six faces of every visible cube, in cube order, posed. */
    public static List<Face> faces(WardrobeModel model, WardrobeSettings settings, double time,
            Map<WardrobeAnimation.Channel, Double> overrides) {
        Map<String, double[]> bones = boneTransforms(model, settings, time, overrides);
        double[][][] quads = localQuads(); List<Face> faces = new ArrayList<>();
        for (WardrobeModel.Cube cube : model.cubes) {
            if (!cube.visible) continue;
            double[] m = multiply(bones.getOrDefault(cube.bone, IDENTITY), matrix(cube.offset, cube.rotation, cube.size));
            for (int face = 0; face < 6; face++) {
                double[][] vertices = new double[4][];
                for (int corner = 0; corner < 4; corner++) vertices[corner] = point(m, quads[face][corner]);
                faces.add(new Face(cube.id, face, vertices));
            }
        }
        return faces;
    }

    /** faces() less the cubes the definition excludes from the player avatar. */
    public static List<Face> playerFaces(WardrobeModel model, WardrobeSettings settings, double time,
            Map<WardrobeAnimation.Channel, Double> overrides) {
        Set<String> excluded = model.definition.excluded() == null ? Set.of() : Set.of(model.definition.excluded());
        return faces(model, settings, time, overrides).stream().filter(face -> !excluded.contains(face.cube())).toList();
    }

    /**
     * ARGB preview, row-major, transparent background: orthographic, +Z faces the viewer at yaw 0, +X
     * to the right, +Y up. Zoom and centre come from the rest pose about a vertical axis, so neither
     * the animation nor the yaw changes them.
     */
    public static int[] render(WardrobeModel model, WardrobeSettings settings, double time, int width, int height,
            double yawDegrees) {
        int[] image = new int[width * height];
        double[] depth = new double[width * height]; Arrays.fill(depth, Double.NEGATIVE_INFINITY);
        double[] low = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
        double[] high = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        List<Face> rest = faces(model, settings.withReducedMotion(true), 0, Map.of());
        if (rest.isEmpty()) return image;
        for (Face face : rest) for (double[] v : face.vertices()) for (int i = 0; i < 3; i++) {
            low[i] = Math.min(low[i], v[i]); high[i] = Math.max(high[i], v[i]);
        }
        double cx = (low[0] + high[0]) / 2, cy = (low[1] + high[1]) / 2, cz = (low[2] + high[2]) / 2, radius = 1e-6;
        for (Face face : rest) for (double[] v : face.vertices()) radius = Math.max(radius, Math.hypot(v[0] - cx, v[2] - cz));
        // 90% of the view holds the rest pose at any yaw; animation may reach past it.
        double zoom = 0.9 * Math.min(width / (2 * radius), height / Math.max(1e-6, high[1] - low[1]));
        double yaw = Math.toRadians(yawDegrees), cos = Math.cos(yaw), sin = Math.sin(yaw);
        List<WardrobeModel.Cube> cubes = model.cubes.stream().filter(cube -> cube.visible).toList();
        List<Face> posed = faces(model, settings, time, Map.of());
        for (int index = 0; index < posed.size(); index++) {
            Face face = posed.get(index); int[] texels = cubes.get(index / 6).pixels[face.face()];
            // View space: x right, y up, z towards the viewer; screen y grows downwards.
            double[][] p = new double[4][];
            for (int i = 0; i < 4; i++) {
                double[] v = face.vertices()[i]; double x = v[0] - cx, z = v[2] - cz;
                p[i] = new double[] {width / 2.0 + (cos * x + sin * z) * zoom, height / 2.0 - (v[1] - cy) * zoom, -sin * x + cos * z};
            }
            // The projected face is a parallelogram: p0 + s·(p1 - p0) + t·(p3 - p0), s and t in 0..1.
            double ax = p[1][0] - p[0][0], ay = p[1][1] - p[0][1], bx = p[3][0] - p[0][0], by = p[3][1] - p[0][1];
            double det = ax * by - ay * bx;
            if (Math.abs(det) < 1e-9) continue;
            double shade = shade(face.vertices(), cos, sin);
            int minX = Math.max(0, (int) Math.floor(Math.min(Math.min(p[0][0], p[1][0]), Math.min(p[2][0], p[3][0]))));
            int maxX = Math.min(width - 1, (int) Math.ceil(Math.max(Math.max(p[0][0], p[1][0]), Math.max(p[2][0], p[3][0]))));
            int minY = Math.max(0, (int) Math.floor(Math.min(Math.min(p[0][1], p[1][1]), Math.min(p[2][1], p[3][1]))));
            int maxY = Math.min(height - 1, (int) Math.ceil(Math.max(Math.max(p[0][1], p[1][1]), Math.max(p[2][1], p[3][1]))));
            for (int y = minY; y <= maxY; y++) for (int x = minX; x <= maxX; x++) {
                double dx = x + 0.5 - p[0][0], dy = y + 0.5 - p[0][1];
                double s = (dx * by - dy * bx) / det, t = (ax * dy - ay * dx) / det;
                if (s < 0 || s > 1 || t < 0 || t > 1) continue;
                double z = p[0][2] + s * (p[1][2] - p[0][2]) + t * (p[3][2] - p[0][2]);
                // Corner 0 is texel (0,0), corner 1 (31,0), corner 3 (0,31).
                int texel = texels[Math.min(31, (int) (t * 32)) * 32 + Math.min(31, (int) (s * 32))];
                if (z <= depth[y * width + x] || texel >>> 24 < 128) continue;
                depth[y * width + x] = z;
                int r = (int) ((texel >> 16 & 255) * shade), g = (int) ((texel >> 8 & 255) * shade), b = (int) ((texel & 255) * shade);
                image[y * width + x] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        return image;
    }

    // 0.6 to 1 by how much the outward normal, turned by the yaw, faces a light above, left and in front.
    private static double shade(double[][] v, double cos, double sin) {
        double[] a = new double[3], b = new double[3];
        for (int i = 0; i < 3; i++) { a[i] = v[3][i] - v[0][i]; b[i] = v[1][i] - v[0][i]; }
        double nx = a[1] * b[2] - a[2] * b[1], ny = a[2] * b[0] - a[0] * b[2], nz = a[0] * b[1] - a[1] * b[0];
        double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length < 1e-12) return 0.6;
        double x = cos * nx + sin * nz, z = -sin * nx + cos * nz;
        return 0.6 + 0.4 * Math.max(0, (-0.4 * x + 0.7 * ny + 0.59 * z) / length);
    }
}
