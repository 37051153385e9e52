/*
 * Measures a wardrobe model's structural cubes in a fixed, reduced-motion pose and turns the
 * result into an axis-aligned mapping from wardrobe world coordinates into player model
 * coordinates. from() always measures the standing pose to fix the scale and horizontal center,
 * and measures the crouched pose only for vertical bounds, lowering the Y origin for crouch. The
 * record then converts positions with x/y/z, already-centered arm pivots with armX/armY/armZ and
 * normals with normal(), inverting all three axes for positions. The compact constructor runs on
 * every construction path, so each converter can rely on finite bounds and positive scales.
 */
package com.raldelor.ui;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Mapping from wardrobe world space into the player model space. */
public record PlayerModelFit(double footY, double crownY, double unitsToModel, double unitsToModelX,
        double unitsToModelZ, double centerX, double centerZ, double modelOriginY) {
    /** Model-space Y of the player model root origin. */
    public static final double NATIVE_MODEL_ORIGIN_Y = 1.501D;
    /**
     * Divides both BODY_HEIGHT and the crouch offset in from().
     */
    public static final double NATIVE_RENDER_SCALE = 0.9375D;
    /**
     * Target foot-to-crown height in model units; with the render scale, 2 / 0.9375 ≈ 2.133, so a
     * standing model spanning 32 world units gets a scale of about 0.0667.
     */
    public static final double BODY_HEIGHT = 2D;
    /**
     * Divided by the render scale in from(): -0.125 / 0.9375 ≈ -0.1333, giving a crouched origin
     * of about 1.3677.
     */
    public static final double CROUCH_RENDER_OFFSET = -0.125D;
    /**
     * Cubes whose vertices set the horizontal extent; measure() requires all of them except the
     * two hand paws.
     */
    static final Set<String> STRUCTURAL = Set.of(
            "head_main", "torso_main", "arm_left_cube", "hand_left_paw", "arm_right_cube", "hand_right_paw",
            "thigh_left", "calf_left", "foot_left", "thigh_right", "calf_right", "foot_right");

    /**
     * Uses one scale for all three axes, a zero center and the native model origin.
     */
    public PlayerModelFit(double footY, double crownY, double unitsToModel) {
        // Delegates so the native origin is filled in by the next constructor.
        this(footY, crownY, unitsToModel, unitsToModel, unitsToModel, 0D, 0D);
    }

    public PlayerModelFit(double footY, double crownY, double unitsToModel, double unitsToModelX,
            double unitsToModelZ, double centerX, double centerZ) {
        this(footY, crownY, unitsToModel, unitsToModelX, unitsToModelZ, centerX, centerZ, NATIVE_MODEL_ORIGIN_Y);
    }

    /**
     * Rejects NaN or infinite bounds, a crown at or below the feet, and any axis scale of zero or
     * below; a zero center is allowed.
     */
    public PlayerModelFit {
        if (!finite(footY) || !finite(crownY) || crownY <= footY || !finite(centerX) || !finite(centerZ)
                || !finite(modelOriginY)) throw new IllegalArgumentException("Invalid player fit bounds");
        for (double scale : new double[]{unitsToModelX, unitsToModel, unitsToModelZ}) {
            if (!finite(scale) || scale <= 0D) throw new IllegalArgumentException("Invalid player fit scale");
        }
    }

    public static PlayerModelFit from(WardrobeModel model, WardrobeSettings settings) {
        return from(model, settings, false);
    }

    /**
     * Scale and horizontal center come only from the standing pose, so crouching changes the
     * vertical bounds and origin but never the size or sideways placement of the fitted model.
     */
    public static PlayerModelFit from(WardrobeModel model, WardrobeSettings settings, boolean crouched) {
        Bounds standing = measure(model, settings, false);
        // Scale is taken from the standing pose, compensated for the native render scale.
        double scale = (BODY_HEIGHT / NATIVE_RENDER_SCALE) / (standing.crownY() - standing.footY());
        Bounds pose = crouched ? measure(model, settings, true) : standing;
        // Only the crouched fit shifts the origin; a standing fit keeps the native origin exactly.
        double originOffset = crouched ? CROUCH_RENDER_OFFSET / NATIVE_RENDER_SCALE : 0D;
        return new PlayerModelFit(pose.footY(), pose.crownY(), scale, scale, scale,
                standing.centerX(), standing.centerZ(), NATIVE_MODEL_ORIGIN_Y + originOffset);
    }

    private record Bounds(double footY, double crownY, double centerX, double centerZ) {}

    /**
     * Builds faces in the pose animation at time 0 with reduced motion, so the measurement ignores
     * the user's chosen animation; footY is the lowest vertex of either foot, crownY the highest
     * head_main vertex, and the center is the midpoint of the X and Z extremes over structural
     * cubes.
     */
    private static Bounds measure(WardrobeModel model, WardrobeSettings settings, boolean crouched) {
        WardrobeSettings base = settings.withAnimation(WardrobeSettings.Animation.pose).withReducedMotion(true);
        List<WardrobeMesh.Face> faces = WardrobeMesh.faces(model, base, 0D,
                MonkeyBodyPose.apply(model, WardrobeAnimation.sample(base, 0D), crouched));
        // Infinite starting values let the first vertex win; a pose with no feet or head leaves
        // them infinite and fails the finite check below.
        double footY = Double.POSITIVE_INFINITY;
        double crownY = Double.NEGATIVE_INFINITY;
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        Set<String> seen = new HashSet<>();
        for (WardrobeMesh.Face face : faces) {
            if (face.cube().equals("foot_left") || face.cube().equals("foot_right")) {
                for (double[] vertex : face.vertices()) footY = Math.min(footY, vertex[1]);
            }
            if (face.cube().equals("head_main")) {
                for (double[] vertex : face.vertices()) crownY = Math.max(crownY, vertex[1]);
            }
            if (STRUCTURAL.contains(face.cube())) {
                seen.add(face.cube());
                for (double[] vertex : face.vertices()) {
                    minX = Math.min(minX, vertex[0]);
                    maxX = Math.max(maxX, vertex[0]);
                    minZ = Math.min(minZ, vertex[2]);
                    maxZ = Math.max(maxZ, vertex[2]);
                }
            }
        }
        // Hand paws may be absent, but every other structural cube must have produced at least one
        // face.
        Set<String> requiredBody = new HashSet<>(STRUCTURAL);
        requiredBody.remove("hand_left_paw");
        requiredBody.remove("hand_right_paw");
        // Written as negated comparisons so NaN extents also count as degenerate; a body flat in X
        // or Z is rejected.
        if (!seen.containsAll(requiredBody) || !(maxX > minX) || !(maxZ > minZ)) {
            throw new IllegalArgumentException("Missing or degenerate structural body");
        }
        if (!finite(footY) || !finite(crownY) || crownY <= footY) {
            throw new IllegalArgumentException("Invalid structural height");
        }
        // Example: X from -4 to 6 gives centerX 1.
        return new Bounds(footY, crownY, (minX + maxX) / 2D, (minZ + maxZ) / 2D);
    }

    /**
     * Axis indices follow vertex arrays: 0 is X, 1 is Y, 2 is Z.
     */
    public double axisScale(int axis) {
        return switch (axis) {
            case 0 -> unitsToModelX;
            case 1 -> unitsToModel;
            case 2 -> unitsToModelZ;
            default -> throw new IllegalArgumentException("Unknown axis");
        };
    }

    /** Convert a world X coordinate into model space around the fitted center. */
    public float x(double value) { return (float) (-(value - centerX) * unitsToModelX); }
    /** Convert a world Y coordinate into model space relative to the feet. */
    public float y(double value) { return (float) (modelOriginY - (value - footY) * unitsToModel); }
    /** Convert a world Z coordinate into model space around the fitted center. */
    public float z(double value) { return (float) (-(value - centerZ) * unitsToModelZ); }
    /** Convert an already-centered arm pivot, where the X center must not shift. */
    public float armX(double value) { return (float) (-value * unitsToModelX); }
    /** Convert an arm pivot without re-applying the body's Y translation. */
    public float armY(double value) { return (float) (-value * unitsToModel); }
    /** Convert an already-centered arm pivot, where the Z center must not shift. */
    public float armZ(double value) { return (float) (-value * unitsToModelZ); }
    /** Convert an outward world normal and renormalize after non-uniform scale. */
    public float[] normal(double x, double y, double z) {
        // Dividing by each axis scale keeps the normal perpendicular to surfaces after non-uniform
        // scaling, and the signs are not flipped as positions are; example: (1, 1, 0) with X scale
        // 2 becomes (0.5, 1, 0), length about 1.118, then about (0.447, 0.894, 0).
        double mx = x / unitsToModelX;
        double my = y / unitsToModel;
        double mz = z / unitsToModelZ;
        double length = Math.sqrt(mx * mx + my * my + mz * mz);
        if (!finite(length) || length <= 0D) throw new IllegalArgumentException("Invalid fitted normal");
        return new float[]{(float) (mx / length), (float) (my / length), (float) (mz / length)};
    }

    private static boolean finite(double value) { return Double.isFinite(value); }
}
