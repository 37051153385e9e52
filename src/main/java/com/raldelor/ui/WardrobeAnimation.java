/*
 * Builds a pose for a wardrobe animation at a given time, as a map from bone-and-property channels
 * to numbers. The procedural sampler derives each value from the sine and cosine of a phase angle
 * that repeats every 1.0 of time. The settings-based overloads send historical settings down a
 * second path instead: baked frames are loaded from a bundled JSON resource, chosen by style and
 * presentation and cached in a shared concurrent map, and the two neighbouring frames are blended
 * linearly. Both paths return immutable maps, and reduced motion yields an empty one.
 */
package com.raldelor.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Samples per-bone pose channels for wardrobe animations. */
public final class WardrobeAnimation {
    private WardrobeAnimation() {}

    /**
     * Key for one animatable value; record equality lets map entries be found by bone and property
     * alone.
     */
    public record Channel(String bone, String property) {}

    /**
     * Rejects a null animation and any non-finite or negative time or offset with an
     * IllegalArgumentException.
     */
    public static Map<Channel, Double> sample(
            WardrobeSettings.Animation animation,
            double time,
            double offset,
            boolean ears,
            boolean wings,
            boolean reducedMotion
    ) {
        if (animation == null
                || !Double.isFinite(time)
                || !Double.isFinite(offset)
                || time < 0.0D
                || offset < 0.0D) {
            throw new IllegalArgumentException("Invalid animation input");
        }
        LinkedHashMap<Channel, Double> pose = new LinkedHashMap<>();
        if (reducedMotion) {
            // This runs after validation, so bad input still throws even when motion is reduced.
            return Map.of();
        }
        // For example, time 0.25 and offset 0 give angle π/2, so wave is 1 and second is about 0.
        double angle = (time + offset) * Math.PI * 2.0D;
        double wave = Math.sin(angle);
        double second = Math.cos(angle);
        if (wings) {
            // Flapping runs at six times the base frequency with amplitude 28, mirrored between
            // the wings; at angle π/12 the flap is 28, giving -53 for the left wing and 53 for the
            // right.
            double flap = Math.sin(angle * 6.0D) * 28.0D;
            put(pose, "wing_l", "ry", -25.0D - flap);
            put(pose, "wing_r", "ry", 25.0D + flap);
        }
        // The wing channels are already in the map, and no branch below writes them, so wings
        // combine with any animation.
        switch (animation) {
            case idle -> {
                // Taking the absolute value makes the body rise twice per cycle and never drop
                // below the base height of 6.4.
                double lift = Math.abs(wave);
                put(pose, "body", "y", 6.4D + lift * 0.55D);
                put(pose, "body", "rz", wave * 3.5D);
                put(pose, "head", "rz", -wave * 5.5D);
                put(pose, "head", "ry", second * 8.0D);
                if (ears) {
                    put(pose, "ear_left", "rz", Math.sin(angle * 2.0D) * 10.0D);
                    put(pose, "ear_right", "rz", -Math.sin(angle * 2.0D) * 10.0D);
                }
                put(pose, "arm_left", "rz", -14.0D - lift * 8.0D);
                put(pose, "arm_right", "rz", 14.0D + lift * 8.0D);
                put(pose, "tail_1", "ry", wave * 24.0D);
                put(pose, "tail_2", "rz", second * 14.0D);
            }
            case walk -> {
                put(pose, "body", "y", 6.4D + Math.abs(second) * 0.75D);
                put(pose, "body", "rz", wave * 4.5D);
                put(pose, "body", "ry", wave * 7.0D);
                put(pose, "head", "ry", -wave * 6.0D);
                put(pose, "head", "rz", -wave * 4.0D);
                put(pose, "arm_left", "rx", wave * 38.0D);
                put(pose, "arm_right", "rx", -wave * 38.0D);
                put(pose, "leg_left", "rx", -10.0D - wave * 38.0D);
                put(pose, "leg_right", "rx", -10.0D + wave * 38.0D);
                // Each shin bends extra only during its own half of the cycle: with wave 1 the
                // left shin is 44 and the right stays at 18.
                put(pose, "shin_left", "rx", 18.0D + Math.max(0.0D, wave) * 26.0D);
                put(pose, "shin_right", "rx", 18.0D + Math.max(0.0D, -wave) * 26.0D);
                put(pose, "tail_1", "ry", Math.sin(angle - 0.4D) * 22.0D);
                put(pose, "ear_left", "rz", Math.sin(angle * 2.0D) * 8.0D);
                put(pose, "ear_right", "rz", -Math.sin(angle * 2.0D) * 8.0D);
            }
            case dance -> {
                double beat = Math.sin(angle * 2.0D);
                put(pose, "body", "x", wave * 1.1D);
                put(pose, "body", "y", 6.4D + Math.abs(beat) * 1.1D);
                put(pose, "body", "rz", wave * 10.0D);
                put(pose, "head", "rz", -wave * 14.0D);
                put(pose, "head", "ry", beat * 12.0D);
                put(pose, "ear_left", "rz", Math.abs(beat) * 16.0D);
                put(pose, "ear_right", "rz", -Math.abs(beat) * 16.0D);
                put(pose, "arm_left", "rz", -110.0D + beat * 35.0D);
                put(pose, "arm_right", "rz", 110.0D - beat * 35.0D);
                put(pose, "leg_left", "rz", Math.max(0.0D, wave) * 22.0D);
                put(pose, "leg_right", "rz", Math.min(0.0D, wave) * 22.0D);
                put(pose, "tail_1", "ry", beat * 35.0D);
            }
            case hero -> {
                double beat = Math.sin(angle * 2.0D);
                put(pose, "body", "y", 6.4D + Math.abs(beat) * 0.9D);
                put(pose, "body", "ry", beat * 18.0D);
                put(pose, "head", "ry", -beat * 12.0D);
                put(pose, "arm_right", "rx", -95.0D + beat * 65.0D);
                put(pose, "arm_left", "rx", -45.0D - beat * 25.0D);
                put(pose, "tail_1", "ry", beat * 28.0D);
            }
            case run -> {
                double beat = Math.sin(angle * 2.0D);
                put(pose, "body", "y", 6.4D + Math.abs(Math.cos(angle * 2.0D)) * 1.5D);
                put(pose, "body", "rx", 18.0D);
                put(pose, "head", "rx", -14.0D);
                put(pose, "arm_left", "rx", beat * 65.0D);
                put(pose, "arm_right", "rx", -beat * 65.0D);
                put(pose, "leg_left", "rx", -10.0D - beat * 55.0D);
                put(pose, "leg_right", "rx", -10.0D + beat * 55.0D);
            }
            case flip -> {
                // Phase within a 2.0-long period, in [0, 1); at time 1.5 it is 0.75, giving body y
                // of about 13.12 and rx of -270.
                double flip = (time + offset) % 2.0D / 2.0D;
                put(pose, "body", "y", 6.4D + Math.sin(flip * Math.PI) * 9.5D);
                put(pose, "body", "rx", -flip * 360.0D);
                put(pose, "arm_left", "rx", -140.0D);
                put(pose, "arm_right", "rx", -140.0D);
            }
            // Any other animation adds nothing beyond the wing channels.
            default -> {
            }
        }
        // The returned copy cannot be modified by callers, and it does not keep the
        // LinkedHashMap's insertion order.
        return Map.copyOf(pose);
    }

    /**
     * Parsed documents keyed by resource folder name, shared across threads; a mapping function
     * that throws stores nothing, so a missing resource throws again on every call.
     */
    private static final ConcurrentHashMap<String, JsonObject> LEGACY = new ConcurrentHashMap<>();

    public static Map<Channel, Double> sample(WardrobeSettings settings, double time) {
        // Uses the animation stored in the settings.
        return sample(settings, settings.animation(), time);
    }

    public static Map<Channel, Double> sample(
            WardrobeSettings settings,
            WardrobeSettings.Animation animation,
            double time) {
        if (!settings.historical()) {
            // Offset is 0 and ears are always on; wings are drawn only for the style id
            // "honey_bee_f".
            return sample(
                    animation,
                    time,
                    0.0D,
                    true,
                    settings.styleId().equals("honey_bee_f"),
                    settings.reducedMotion());
        }
        if (settings.reducedMotion()) {
            // On this path reduced motion returns before the time is checked.
            return Map.of();
        }
        if (!Double.isFinite(time) || time < 0.0D) {
            throw new IllegalArgumentException("Invalid animation time");
        }
        // Folder name is the style id plus "_female" for GIRL or "_male" for every other
        // presentation.
        String key = settings.styleId() + '_'
                + (settings.presentation() == WardrobeSettings.Presentation.GIRL
                ? "female" : "male");
        JsonObject document = LEGACY.computeIfAbsent(key, folder -> {
            try (var resource = WardrobeAnimation.class
                    .getResourceAsStream(
                            "/assets/primalrealms_ui/wardrobe/"
                                    + folder + "/animations.json")) {
                if (resource == null) {
                    throw new IllegalStateException(
                            "Missing historical animation");
                }
                return JsonParser.parseReader(new InputStreamReader(
                        resource,
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        });
        // An animation with no array in the document falls back to the "pose" array.
        String name = document.has(animation.name())
                ? animation.name() : "pose";
        JsonArray frames = document.getAsJsonArray(name);
        // Baked frames at 60 per second, looping every two seconds.
        double exact = (time % 2.0D) * 60.0D;
        int first = (int) exact;
        int second = Math.min(120, first + 1);
        double blend = exact - first;
        LinkedHashMap<Channel, Double> pose = new LinkedHashMap<>();
        String[] names = {"x", "y", "z", "rx", "ry",
                "rz", "sx", "sy", "sz"};
        // Each bone in the first frame must also exist in the second frame with at least nine
        // values, ordered as in names.
        for (var entry : frames.get(first).getAsJsonObject()
                .entrySet()) {
            JsonArray a = entry.getValue().getAsJsonArray();
            JsonArray b = frames.get(second).getAsJsonObject()
                    .getAsJsonArray(entry.getKey());
            for (int index = 0; index < 9; index++) {
                // Linear blend: with weight 0.6, values 10 and 20 give 16.
                pose.put(new Channel(entry.getKey(), names[index]),
                        a.get(index).getAsDouble() * (1.0D - blend)
                                + b.get(index).getAsDouble() * blend);
            }
        }
        return Map.copyOf(pose);
    }

    /**
     * Rejects non-finite values before storing them, so the pose never holds NaN or infinity.
     */
    private static void put(Map<Channel, Double> pose, String bone, String property, double value) {
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException("Nonfinite pose");
        }
        pose.put(new Channel(bone, property), value);
    }
}
