/*
 * Sends armour leg cube faces to a vertex consumer, reshaping each vertex through LegArmorFit and
 * cutting each face at half-unit Y boundaries. The first emit works in the cube's own space and
 * accepts only quads whose edges pair up into two horizontal ones, then walks them in strips. The
 * second emit first moves faces into root space with an affine matrix, clips them against each
 * boundary with a halfspace clipper, and pads the pieces out to four-vertex groups. Both paths end
 * in a per-vertex writer that asks the fit for a position and a normal, divides the position by 16
 * and applies the destination pose. Bad geometry throws IllegalArgumentException.
 */
package com.raldelor.ui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Emits armour leg cubes through a {@link LegArmorFit}, splitting faces at every
 * half-pixel row so each emitted quad spans at most one row.
 */
public final class LegArmorEmitter {
    /**
     * Holds only static helpers.
     */
    private LegArmorEmitter() {
    }

    public static void emit(List<ModelPart.Cube> source, LegArmorFit fit, PoseStack.Pose leg,
            VertexConsumer consumer, int light, int overlay, int color) {
        // One scratch normal is reused for every vertex, so the pose writes into it instead of
        // allocating per vertex.
        Vector3f normal = new Vector3f();
        for (ModelPart.Cube cube : source)
            for (ModelPart.Polygon polygon : cube.polygons) {
                ModelPart.Vertex[] corners = polygon.vertices();
                if (corners.length != 4)
                    throw new IllegalArgumentException("Native armour face is not a quad");
                // A face with all corners at one Y lies inside a single band and is sent
                // unchanged.
                if (corners[0].y() == corners[1].y() && corners[0].y() == corners[2].y()
                        && corners[0].y() == corners[3].y()) {
                    for (ModelPart.Vertex corner : corners)
                        vertex(corner, fit, leg, consumer, polygon.normal(), normal, light, overlay, color);
                    continue;
                }
                // Rotating the corners by one position makes edges 0-1 and 3-2 the horizontal pair
                // while keeping the winding.
                if (corners[0].y() != corners[1].y())
                    corners = new ModelPart.Vertex[] { corners[1], corners[2], corners[3], corners[0] };
                // Past this check, corners 0 and 1 share one Y, corners 2 and 3 share another, and
                // the two Y values differ.
                if (corners[0].y() != corners[1].y() || corners[2].y() != corners[3].y()
                        || corners[0].y() == corners[3].y())
                    throw new IllegalArgumentException("Non-axis-aligned native cube face");

                double low = corners[0].y();
                double high = corners[3].y();
                // The walk runs up or down depending on which horizontal edge came first.
                double direction = Math.signum(high - low);
                for (double current = low; current != high;) {
                    // Steps to the next half-unit boundary, clamped to the end value so that the
                    // != test ends exactly; e.g. going up from 0.3 to 1.2 visits 0.5, then 1.0,
                    // then 1.2.
                    double next = direction > 0
                            ? Math.min(high, (Math.floor(current * 2) + 1) / 2)
                            : Math.max(high, (Math.ceil(current * 2) - 1) / 2);
                    // Stops the loop rather than spinning forever if the step produced no
                    // progress.
                    if (next == current)
                        throw new IllegalArgumentException("Armour strip failed to advance");
                    // Samples the 0-3 and 1-2 edges at both strip limits so that each strip keeps
                    // the face's winding.
                    ModelPart.Vertex[] strip = {
                            atY(corners[0], corners[3], current), atY(corners[1], corners[2], current),
                            atY(corners[1], corners[2], next), atY(corners[0], corners[3], next)
                    };
                    for (ModelPart.Vertex corner : strip)
                        vertex(corner, fit, leg, consumer, polygon.normal(), normal, light, overlay, color);
                    current = next;
                }
            }
    }

    /**
     * Returns an endpoint unchanged when its Y matches exactly. Otherwise it orders the pair low
     * to high and interpolates position and UV; e.g. y 0.5 between Y 0 and Y 2 gives t = 0.25.
     */
    private static ModelPart.Vertex atY(ModelPart.Vertex a, ModelPart.Vertex b, double y) {
        if (y == a.y())
            return a;
        if (y == b.y())
            return b;
        if (a.y() > b.y()) {
            ModelPart.Vertex temporary = a;
            a = b;
            b = temporary;
        }
        double t = (y - a.y()) / (b.y() - a.y());
        return new ModelPart.Vertex(mix(a.x(), b.x(), t), (float) y, mix(a.z(), b.z(), t),
                mix(a.u(), b.u(), t), mix(a.v(), b.v(), t));
    }

    private static float mix(double a, double b, double t) {
        // Computes t*b + (1-t)*a, with the fused multiply-add rounding the final sum only once.
        return (float) Math.fma(t, b, (1.0 - t) * a);
    }

    /**
     * The fit works in the cube's coordinates. Its point is divided by 16 before the leg pose
     * applies, and its normal goes through the pose's normal transform into the scratch vector.
     */
    private static void vertex(ModelPart.Vertex vertex, LegArmorFit fit, PoseStack.Pose leg, VertexConsumer consumer,
            Vector3fc sourceNormal, Vector3f scratchNormal, int light, int overlay, int color) {
        double[] fitted = fit.point(vertex.x(), vertex.y(), vertex.z());
        double[] fittedNormal = fit.normal(vertex.x(), vertex.y(), vertex.z(),
                sourceNormal.x(), sourceNormal.y(), sourceNormal.z());
        leg.transformNormal((float) fittedNormal[0], (float) fittedNormal[1], (float) fittedNormal[2],
                scratchNormal);
        consumer.addVertex(leg.pose(), (float) (fitted[0] / 16.0), (float) (fitted[1] / 16.0),
                        (float) (fitted[2] / 16.0))
                .setColor(color).setUv(vertex.u(), vertex.v()).setOverlay(overlay).setLight(light)
                .setNormal(scratchNormal.x, scratchNormal.y, scratchNormal.z);
    }

    /**
     * Transforms armour faces by a child-to-root matrix, then clips them at every
     * half-pixel row boundary in root space before fitting. A null matrix falls
     * back to the untransformed overload.
     */
    public static void emit(List<ModelPart.Cube> source, LegArmorFit fit,
            Matrix4fc childToRoot, PoseStack.Pose destination,
            VertexConsumer consumer, int light, int overlay, int color) {
        // Without a matrix the faces already sit in root space, so the plain overload handles
        // them.
        if (childToRoot == null) {
            emit(source, fit, destination, consumer, light, overlay, color);
            return;
        }
        // The matrix is copied so that the caller's matrix is never modified.
        Matrix4f matrix = new Matrix4f(childToRoot);
        double determinant = matrix.determinant();
        // Rejects non-finite, projective or near-singular matrices, since the normal matrix needs
        // an inverse.
        if (!matrix.isFinite() || !matrix.isAffine() || !Double.isFinite(determinant)
                || Math.abs(determinant) < 1.0E-12)
            throw new IllegalArgumentException("Invalid child-to-root affine matrix");
        // JOML's normal() gives the inverse-transpose of the upper 3x3 part, which keeps normals
        // perpendicular under non-uniform scale.
        Matrix3f normalTransform = matrix.normal(new Matrix3f());
        if (!normalTransform.isFinite())
            throw new IllegalArgumentException("Nonfinite child normal matrix");

        Vector3f scratchNormal = new Vector3f();
        Vector3f normal = new Vector3f();
        for (ModelPart.Cube cube : source)
            for (ModelPart.Polygon polygon : cube.polygons) {
                ModelPart.Vertex[] vertices = polygon.vertices();
                if (vertices.length != 4)
                    throw new IllegalArgumentException("Native armour face is not a quad");
                Vector3fc localNormal = polygon.normal();
                normal.set(localNormal.x(), localNormal.y(), localNormal.z());
                normalTransform.transform(normal);
                // A zero-length normal cannot be normalized.
                if (!normal.isFinite() || normal.lengthSquared() == 0)
                    throw new IllegalArgumentException("Degenerate child face normal");
                normal.normalize();

                List<ClipVertex> polygonCorners = new ArrayList<>(4);
                double minimumY = Double.POSITIVE_INFINITY;
                double maximumY = Double.NEGATIVE_INFINITY;
                for (ModelPart.Vertex vertex : vertices) {
                    Vector3f transformed = new Vector3f(vertex.x(), vertex.y(), vertex.z());
                    matrix.transformPosition(transformed);
                    // Coordinates beyond 1e6 are rejected, which keeps the later boundary and clip
                    // arithmetic bounded.
                    if (!Float.isFinite(transformed.x) || !Float.isFinite(transformed.y)
                            || !Float.isFinite(transformed.z)
                            || Math.max(Math.abs(transformed.x),
                                    Math.max(Math.abs(transformed.y), Math.abs(transformed.z))) > 1.0E6F)
                        throw new IllegalArgumentException("Nonfinite transformed vertex");
                    polygonCorners.add(new ClipVertex(transformed.x, transformed.y, transformed.z,
                            vertex.u(), vertex.v()));
                    minimumY = Math.min(minimumY, transformed.y);
                    maximumY = Math.max(maximumY, transformed.y);
                }
                if (determinant < 0)
                    // A mirroring transform flips the winding; reverse it back.
                    Collections.reverse(polygonCorners);
                // Bounds the number of bands: a 2048-unit span allows about 4096 half-unit cuts
                // per face.
                if (maximumY - minimumY > 2048.0)
                    throw new IllegalArgumentException("Transformed quad Y span exceeds safety cap ("
                            + (maximumY - minimumY) + " px)");

                // Gives the first boundary strictly above the minimum and the last one strictly
                // below the maximum; e.g. Y 0.2 to 1.3 gives 0.5 and 1.0, while Y 0.6 to 0.9 gives
                // 1.0 and 0.5, so the face is sent whole.
                double firstBoundary = (Math.floor(minimumY * 2.0) + 1.0) / 2.0;
                double lastBoundary = (Math.ceil(maximumY * 2.0) - 1.0) / 2.0;
                if (firstBoundary > lastBoundary || maximumY == minimumY) {
                    emitPolygon(polygonCorners, fit, destination, consumer, normal, scratchNormal,
                            light, overlay, color);
                    continue;
                }

                List<ClipVertex> remaining = polygonCorners;
                // Each pass sends the piece at or below the boundary and keeps the piece at or
                // above it; adding 0.5 is exact in binary, so the boundaries never drift.
                for (double boundary = firstBoundary; boundary <= lastBoundary; boundary += 0.5) {
                    emitPolygon(clipHalfspace(remaining, false, boundary), fit, destination, consumer,
                            normal, scratchNormal, light, overlay, color);
                    remaining = clipHalfspace(remaining, true, boundary);
                    if (remaining.isEmpty())
                        break;
                }
                // Whatever remains above the last boundary forms the top band.
                if (!remaining.isEmpty())
                    emitPolygon(remaining, fit, destination, consumer, normal, scratchNormal,
                            light, overlay, color);
            }
    }

    /**
     * Keeps the position in double precision for the clip arithmetic, with UV left as float like
     * the source vertices.
     */
    private record ClipVertex(double x, double y, double z, float u, float v) {
    }

    /**
     * Runs one Sutherland-Hodgman pass against a horizontal line. Vertices exactly on the line
     * count as inside for both sides, so the two pieces share that edge, and an empty polygon
     * passes through unchanged.
     */
    private static List<ClipVertex> clipHalfspace(List<ClipVertex> polygon, boolean keepAbove,
            double boundary) {
        if (polygon.isEmpty())
            return polygon;
        List<ClipVertex> result = new ArrayList<>(polygon.size() + 2);
        int count = polygon.size();
        for (int i = 0; i < count; i++) {
            ClipVertex a = polygon.get(i);
            ClipVertex b = polygon.get((i + 1) % count);
            boolean aInside = keepAbove ? a.y >= boundary : a.y <= boundary;
            boolean bInside = keepAbove ? b.y >= boundary : b.y <= boundary;
            if (aInside) {
                result.add(a);
                if (!bInside)
                    result.add(intersectY(a, b, boundary));
            } else if (bInside) {
                result.add(intersectY(a, b, boundary));
            }
        }
        return result;
    }

    private static ClipVertex intersectY(ClipVertex a, ClipVertex b, double boundary) {
        // Include exactly representable endpoints to avoid needless float drift.
        if (boundary == a.y)
            return a;
        if (boundary == b.y)
            return b;
        if (a.y > b.y) {
            ClipVertex temporary = a;
            a = b;
            b = temporary;
        }
        // Ordering the pair low to high makes the factor run from the lower endpoint, so one edge
        // clipped from either side yields the same point.
        double factor = (boundary - a.y) / (b.y - a.y);
        return new ClipVertex(Math.fma(factor, b.x, (1.0 - factor) * a.x),
                boundary,
                Math.fma(factor, b.z, (1.0 - factor) * a.z),
                (float) Math.fma(factor, b.u, (1.0 - factor) * a.u),
                (float) Math.fma(factor, b.v, (1.0 - factor) * a.v));
    }

    /**
     * Output always comes in groups of four vertices. A triangle repeats its last vertex, a quad
     * is sent as is, larger polygons fan out from vertex 0 into padded triangles, and pieces with
     * fewer than three vertices are dropped.
     */
    private static void emitPolygon(List<ClipVertex> polygon, LegArmorFit fit, PoseStack.Pose destination,
            VertexConsumer consumer, Vector3f normal, Vector3f scratch, int light, int overlay, int color) {
        if (polygon.size() < 3)
            return;
        if (polygon.size() == 3) {
            ClipVertex a = polygon.get(0);
            ClipVertex b = polygon.get(1);
            ClipVertex c = polygon.get(2);
            emitVertex(a, fit, destination, consumer, normal, scratch, light, overlay, color);
            emitVertex(b, fit, destination, consumer, normal, scratch, light, overlay, color);
            emitVertex(c, fit, destination, consumer, normal, scratch, light, overlay, color);
            emitVertex(c, fit, destination, consumer, normal, scratch, light, overlay, color);
        } else if (polygon.size() == 4) {
            for (ClipVertex vertex : polygon)
                emitVertex(vertex, fit, destination, consumer, normal, scratch, light, overlay, color);
        } else {
            ClipVertex a = polygon.get(0);
            for (int i = 1; i < polygon.size() - 1; i++) {
                ClipVertex b = polygon.get(i);
                ClipVertex c = polygon.get(i + 1);
                emitVertex(a, fit, destination, consumer, normal, scratch, light, overlay, color);
                emitVertex(b, fit, destination, consumer, normal, scratch, light, overlay, color);
                emitVertex(c, fit, destination, consumer, normal, scratch, light, overlay, color);
                emitVertex(c, fit, destination, consumer, normal, scratch, light, overlay, color);
            }
        }
    }

    /**
     * Matches the local-space writer, but the source normal has already been moved to root space
     * and normalized by the caller.
     */
    private static void emitVertex(ClipVertex vertex, LegArmorFit fit, PoseStack.Pose destination,
            VertexConsumer consumer, Vector3f sourceNormal, Vector3f scratchNormal,
            int light, int overlay, int color) {
        double[] fitted = fit.point(vertex.x, vertex.y, vertex.z);
        double[] fittedNormal = fit.normal(vertex.x, vertex.y, vertex.z,
                sourceNormal.x(), sourceNormal.y(), sourceNormal.z());
        destination.transformNormal((float) fittedNormal[0], (float) fittedNormal[1],
                (float) fittedNormal[2], scratchNormal);
        consumer.addVertex(destination.pose(), (float) (fitted[0] / 16.0),
                        (float) (fitted[1] / 16.0), (float) (fitted[2] / 16.0))
                .setColor(color).setUv(vertex.u, vertex.v).setOverlay(overlay).setLight(light)
                .setNormal(scratchNormal.x(), scratchNormal.y(), scratchNormal.z());
    }
}
