/*
 * Builds one frame's bone-rotation overrides in degrees. It starts from the sampled animation and
 * sets head yaw and pitch. For swingProgress strictly between 0 and 1, and outside UI previews, it
 * adds a swing onto the main arm's rx, ry and rz.
 */
package com.raldelor.ui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class MonkeyActionPose {
    private MonkeyActionPose() {
    }

    static Map<WardrobeAnimation.Channel, Double> overrides(
            WardrobeModel model,
            WardrobeSettings settings,
            double frame,
            double headYaw,
            double headPitch,
            boolean leftHanded,
            double swingProgress,
            boolean uiPreview) {
        var result = new HashMap<>(WardrobeAnimation.sample(settings, frame));
        result.put(new WardrobeAnimation.Channel("head", "ry"), headYaw);
        result.put(new WardrobeAnimation.Channel("head", "rx"), headPitch);
        if (!Double.isFinite(swingProgress) || swingProgress <= 0 || swingProgress >= 1 || uiPreview) {
            return Map.copyOf(result);
        }
        String arm = leftHanded ? "arm_left" : "arm_right";
        var armBone = Arrays.stream(model.definition.bones()).filter(bone -> bone.name().equals(arm)).findFirst().orElseThrow();
        // For swingProgress 0.25, up = sin(0.5π) = 1 and across = sin(0.25π) ≈ 0.707. That gives
        // offsets of about -71.6, ±31.5 and ±10.1 degrees, and inward flips ry and rz for the left
        // arm.
        double up = Math.sin(Math.sqrt(swingProgress) * Math.PI);
        double across = Math.sin(swingProgress * Math.PI);
        double inward = leftHanded ? -1 : 1;
        double[] offsets = {-Math.toDegrees(1.25) * up, inward * Math.toDegrees(0.55) * up, inward * Math.toDegrees(0.25) * across};
        String[] axes = {"rx", "ry", "rz"};
        for (int i = 0; i < axes.length; ++i) {
            var channel = new WardrobeAnimation.Channel(arm, axes[i]);
            // Without a sampled value, the offset starts from the bone's rest rotation, whose
            // indices 0 to 2 follow axes.
            result.put(channel, result.getOrDefault(channel, armBone.rotation()[i]) + offsets[i]);
        }
        return Map.copyOf(result);
    }
}
