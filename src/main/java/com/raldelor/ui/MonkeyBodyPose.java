/*
 * Prepares a pose override map. restArms makes the arms' rz relative to their rest angle. apply
 * then turns any per-bone scale into a uniform one and, when sneaking, adds a crouch tilt to six
 * named bones. Each step copies its input and returns an unmodifiable map.
 */
package com.raldelor.ui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MonkeyBodyPose {
    private MonkeyBodyPose() {
    }

    static Map<WardrobeAnimation.Channel, Double> restArms(
            WardrobeModel model,
            Map<WardrobeAnimation.Channel, Double> overrides) {
        var result = new HashMap<>(overrides);
        for (String name : List.of("arm_left", "arm_right")) {
            var bone = Arrays.stream(model.definition.bones())
                    .filter(candidate -> candidate.name().equals(name))
                    .findFirst()
                    .orElseThrow();
            var channel = new WardrobeAnimation.Channel(name, "rz");
            // An arm with no rz override gets 0 rather than its rest angle, and rest 10 with an
            // override of 25 becomes 15. The lookup throws if the model lacks either arm bone.
            result.put(channel, result.getOrDefault(channel, bone.rotation()[2]) - bone.rotation()[2]);
        }
        return Map.copyOf(result);
    }

    static Map<WardrobeAnimation.Channel, Double> apply(
            WardrobeModel model,
            Map<WardrobeAnimation.Channel, Double> source,
            boolean sneaking) {
        var result = new HashMap<>(restArms(model, source));
        for (WardrobeModel.Bone bone : model.definition.bones()) {
            var xChannel = new WardrobeAnimation.Channel(bone.name(), "sx");
            var yChannel = new WardrobeAnimation.Channel(bone.name(), "sy");
            var zChannel = new WardrobeAnimation.Channel(bone.name(), "sz");
            // A bone with no scale channel stays without one; a bone with only some of the
            // channels gets 1.0 for the others.
            if (!result.containsKey(xChannel) && !result.containsKey(yChannel) && !result.containsKey(zChannel)) {
                continue;
            }
            double x = result.getOrDefault(xChannel, 1.0);
            double y = result.getOrDefault(yChannel, 1.0);
            double z = result.getOrDefault(zChannel, 1.0);
            for (double value : new double[] {x, y, z}) {
                if (!Double.isFinite(value) || value <= 0) {
                    throw new IllegalArgumentException("Invalid player pose scale");
                }
            }
            // The geometric mean keeps the volume: x = 2, y = 1, z = 4 gives 2 on all three axes.
            // Multiplying cube roots avoids forming the raw product x * y * z.
            double scale = Math.cbrt(x) * Math.cbrt(y) * Math.cbrt(z);
            result.put(xChannel, scale);
            result.put(yChannel, scale);
            result.put(zChannel, scale);
        }
        if (!sneaking) {
            return Map.copyOf(result);
        }
        // Crouch tilt per bone, in radians
        Map<String, Double> crouchTilt = Map.of(
                "body", 0.5,
                "head", -0.5,
                "arm_left", -0.1,
                "arm_right", -0.1,
                "leg_left", -0.5,
                "leg_right", -0.5);
        for (var entry : crouchTilt.entrySet()) {
            var bone = Arrays.stream(model.definition.bones())
                    .filter(candidate -> candidate.name().equals(entry.getKey()))
                    .findFirst()
                    .orElseThrow();
            // Only body and its direct children can be tilted; any other parent throws.
            if (!bone.name().equals("body") && !"body".equals(bone.parent())) {
                throw new IllegalArgumentException("Unsupported crouch parent: " + bone.name());
            }
            var channel = new WardrobeAnimation.Channel(bone.name(), "rx");
            // The radians are converted to degrees and added to the sampled or rest rx; 0.5 adds
            // about 28.6 degrees.
            result.put(channel, result.getOrDefault(channel, bone.rotation()[0]) + Math.toDegrees(entry.getValue()));
        }
        return Map.copyOf(result);
    }
}
