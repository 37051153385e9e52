/*
 * Validates a convex, planar armour quad, drops repeated corners and cuts it at the plane y = seam
 * into two polygons, interpolating UVs along cut edges. Seam vertices are computed the same way on
 * both sides. Helpers triangulate the pieces as fans and measure area from summed cross products,
 * the same sums that drive the convexity and planarity checks.
 */
package com.raldelor.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Clips armour quads at a horizontal seam plane. */
public final class ArmorQuadSplit {
    private ArmorQuadSplit() {}
    public record Vertex(double x, double y, double z, double u, double v) {
        /**
         * Rejects any NaN or infinite coordinate or UV at construction.
         */
        public Vertex {
            for (double value : new double[] {x, y, z, u, v})
                if (!Double.isFinite(value)) throw new IllegalArgumentException("Nonfinite armour vertex");
        }
    }
    public record Split(List<Vertex> upper, List<Vertex> lower) {
        public Split { upper = List.copyOf(upper); lower = List.copyOf(lower); }
    }

    public static Split split(List<Vertex> quad, double seam) {
        if (quad == null || quad.size() != 4 || !Double.isFinite(seam)) throw new IllegalArgumentException("Finite plane and four vertices required");
        for (Vertex vertex : quad) if (vertex == null) throw new IllegalArgumentException("Null armour vertex");
        validate(quad);
        List<Vertex> cleaned = clean(quad);
        if (cleaned.isEmpty()) return new Split(List.of(), List.of());
        boolean coplanar = true;
        // The comparison is exact: a face lying wholly in the seam plane would be kept whole by
        // both inclusive clips, so it goes to upper only.
        for (Vertex vertex : cleaned) coplanar &= vertex.y == seam;
        if (coplanar) return new Split(cleaned, List.of());
        // upper keeps the part with y at or below seam and lower the part at or above it, so
        // vertices on the seam appear in both.
        return new Split(clip(cleaned, seam, true), clip(cleaned, seam, false));
    }

    public static List<List<Vertex>> triangulate(List<Vertex> polygon) {
        Objects.requireNonNull(polygon);
        ArrayList<List<Vertex>> result = new ArrayList<>();
        // Fan from the first vertex: n vertices give n − 2 triangles, and fewer than three give an
        // empty list.
        for (int index = 1; index + 1 < polygon.size(); index++)
            result.add(List.of(polygon.getFirst(), polygon.get(index), polygon.get(index + 1)));
        return List.copyOf(result);
    }

    /**
     * For each edge start→end, adds the crossing point when the edge changes side and then adds
     * end if it is inside. An on-seam endpoint can be added twice, and the final clean removes the
     * duplicate.
     */
    private static List<Vertex> clip(List<Vertex> quad, double seam, boolean above) {
        ArrayList<Vertex> result = new ArrayList<>();
        for (int index = 0; index < quad.size(); index++) {
            Vertex start = quad.get(index);
            Vertex end = quad.get((index + 1) % quad.size());
            boolean startInside = above ? start.y <= seam : start.y >= seam;
            boolean endInside = above ? end.y <= seam : end.y >= seam;
            if (startInside != endInside) result.add(intersection(start, end, seam));
            if (endInside) result.add(end);
        }
        return clean(result);
    }

    private static Vertex intersection(Vertex start, Vertex end, double y) {
        if (start.y == y) return start;
        if (end.y == y) return end;
        // Ordering the edge by rising y makes it give bit-identical points whichever polygon walks
        // it, so upper and lower share their seam vertices exactly.
        if (start.y > end.y) { Vertex swap = start; start = end; end = swap; }
        double fraction = (y - start.y) / (end.y - start.y);
        if (!Double.isFinite(fraction) || fraction < 0 || fraction > 1) throw new IllegalArgumentException("Invalid clipping intersection");
        return new Vertex(mix(start.x, end.x, fraction), y, mix(start.z, end.z, fraction), mix(start.u, end.u, fraction), mix(start.v, end.v, fraction));
    }

    /**
     * A fraction of 0 yields start and 1 yields end exactly, since the other term is then zero.
     */
    private static double mix(double start, double end, double fraction) { return Math.fma(fraction, end, (1 - fraction) * start); }
    private static boolean same(Vertex a, Vertex b) { return a.x == b.x && a.y == b.y && a.z == b.z; }

    /**
     * Merges consecutive vertices with equal positions, including the last with the first, and
     * throws if such a pair carries different UVs. A result under three vertices or with zero area
     * becomes empty.
     */
    private static List<Vertex> clean(List<Vertex> input) {
        ArrayList<Vertex> result = new ArrayList<>();
        for (Vertex vertex : input) {
            if (result.isEmpty() || !same(result.getLast(), vertex)) result.add(vertex);
            else if (!result.getLast().equals(vertex)) throw new IllegalArgumentException("Conflicting seam UVs");
        }
        if (result.size() > 1 && same(result.getFirst(), result.getLast())) {
            if (!result.getFirst().equals(result.getLast())) throw new IllegalArgumentException("Conflicting seam UVs");
            result.removeLast();
        }
        if (result.size() < 3 || area(result) == 0) return List.of();
        return List.copyOf(result);
    }

    private static double[] cross(Vertex origin, Vertex first, Vertex second) {
        double ax = first.x - origin.x, ay = first.y - origin.y, az = first.z - origin.z;
        double bx = second.x - origin.x, by = second.y - origin.y, bz = second.z - origin.z;
        return new double[] {ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx};
    }

    /**
     * Sum of the fan cross products; its length is twice the area of a planar polygon, so a unit
     * square gives length 2 and area 1.
     */
    private static double[] normal(List<Vertex> polygon) {
        double[] result = new double[3];
        for (int index = 1; index + 1 < polygon.size(); index++) {
            double[] triangle = cross(polygon.getFirst(), polygon.get(index), polygon.get(index + 1));
            for (int axis = 0; axis < 3; axis++) result[axis] += triangle[axis];
        }
        for (double value : result) if (!Double.isFinite(value)) throw new IllegalArgumentException("Armour face arithmetic overflow");
        return result;
    }

    public static double area(List<Vertex> polygon) {
        if (polygon.size() < 3) return 0;
        double[] normal = normal(polygon);
        return Math.hypot(Math.hypot(normal[0], normal[1]), normal[2]) * 0.5d;
    }

    private static void validate(List<Vertex> quad) {
        double[] normal = normal(quad);
        double length = Math.hypot(Math.hypot(normal[0], normal[1]), normal[2]);
        for (int index = 0; index < quad.size(); index++) {
            // Cross product at corner index + 1; a negative dot with the overall normal marks a
            // reflex corner. A zero overall normal combined with any nonzero corner means the
            // turns cancel, as in a bowtie.
            double[] candidate = cross(quad.get(index), quad.get((index + 1) % 4), quad.get((index + 2) % 4));
            if (candidate[0] * normal[0] + candidate[1] * normal[1] + candidate[2] * normal[2] < 0)
                throw new IllegalArgumentException("Nonconvex armour face");
            if (length == 0 && (candidate[0] != 0 || candidate[1] != 0 || candidate[2] != 0)) throw new IllegalArgumentException("Self-intersecting armour face");
            Vertex vertex = quad.get(index), reference = quad.getFirst();
            double x = (vertex.x - reference.x) * normal[0];
            double y = (vertex.y - reference.y) * normal[1];
            double z = (vertex.z - reference.z) * normal[2];
            double sum = x + y + z;
            // Each vertex's offset from the first, projected on the normal, must be zero within
            // eight ulps of the three terms.
            double tolerance = 8 * (Math.ulp(x) + Math.ulp(y) + Math.ulp(z));
            if (!Double.isFinite(sum) || Math.abs(sum) > tolerance) throw new IllegalArgumentException("Nonplanar armour face");
        }
    }
}
