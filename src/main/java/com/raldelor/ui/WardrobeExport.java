/*
 * Saves an edited wardrobe model as a zip archive and reads such an archive back. The archive
 * holds three derived files: a project JSON with settings, definition, cube data and per-face ARGB
 * pixels; a PNG atlas with one 32-pixel row per cube; and a self-contained glTF 2.0 scene with
 * animations baked at fixed time steps. `read` rejects any archive whose structure, counts or
 * transforms break the limits it checks. `gltf` and the atlas share the same cube order, so
 * texture coordinates point at the right atlas rows.
 */
package com.raldelor.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class WardrobeExport {
    /**
     * Result of `read`: the rebuilt model together with the settings stored in the same project.
     */
    public record Loaded(WardrobeModel model, WardrobeSettings settings) {}

    /**
     * Loads `project.json`, checks it step by step, then replaces the model's default cubes with
     * the loaded ones. Cube pixels are stored apart from the cubes because `Cube.pixels` is
     * transient, which Gson skips. Most malformed JSON shapes, such as a missing key or a wrong
     * element type, surface as runtime exceptions, and the catch at the end turns these into an
     * `IOException`.
     */
    public static Loaded read(Path path) throws IOException {
        try (ZipFile zip = new ZipFile(path.toFile())) {
            ZipEntry entry = zip.getEntry("project.json");
            // The declared entry size can be -1 when it is unknown, so this check alone is not
            // enough; the bounded read below enforces the limit on the actual bytes.
            if (entry == null || entry.getSize() > 32_000_000) throw new IOException("Invalid local project");
            byte[] bytes;
            // Reading one byte past the limit is the only way to tell an entry of exactly
            // 32,000,000 bytes from a larger one.
            try (InputStream in = zip.getInputStream(entry)) { bytes = in.readNBytes(32_000_001); }
            if (bytes.length > 32_000_000) throw new IOException("Project too large");
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) throw new IOException("Unsupported project schema");
            Properties properties = new Properties();
            // Every settings value must be a JSON primitive, because `getAsString` throws on
            // objects and arrays; the caught exception becomes "Invalid local creation".
            for (var item : root.getAsJsonObject("settings").entrySet()) properties.setProperty(item.getKey(), item.getValue().getAsString());
            WardrobeSettings settings = WardrobeSettings.fromProperties(properties);
            WardrobeModel.Definition definition = GSON.fromJson(root.get("definition"), WardrobeModel.Definition.class);
            // A project whose definition is for another style than its settings is rejected, and
            // so is one with more than 64 bones.
            if (!definition.style().equals(settings.styleId()) || definition.bones().length > 64) throw new IOException("Project identity mismatch");
            // The asset prefix is built the same way as in `WardrobeModel.load`, so
            // `applyAppearance` can later find expression textures for this style and
            // presentation.
            WardrobeModel model = new WardrobeModel(definition,
                    "/assets/primalrealms_ui/wardrobe/" + settings.styleId() + "_"
                            + (settings.presentation() == WardrobeSettings.Presentation.GIRL ? "female" : "male") + "/");
            WardrobeModel.Cube[] cubes = GSON.fromJson(root.get("cubes"), WardrobeModel.Cube[].class);
            if (cubes.length < 1 || cubes.length > 128) throw new IOException("Invalid part count");
            int[][][] pixels = GSON.fromJson(root.get("facePixelsARGB"), int[][][].class);
            // `facePixelsARGB` must be parallel to `cubes`, with entry i holding the six faces of
            // cube i.
            if (pixels.length != cubes.length) throw new IOException("Missing face textures");
            HashSet<String> bones = new HashSet<>();
            for (WardrobeModel.Bone bone : definition.bones()) {
                // `&&` binds tighter than `||`, so a bone fails when its name is null or repeated,
                // or when it has a parent that was not listed earlier. Parents must therefore come
                // before their children; for example, a bone list of arm then body, with arm's
                // parent being body, is rejected.
                if (bone.name() == null || !bones.add(bone.name()) || bone.parent() != null && !bones.contains(bone.parent())) {
                    throw new IOException("Invalid bone hierarchy");
                }
                validate(bone.pivot(), false);
                validate(bone.rotation(), false);
            }
            HashSet<String> ids = new HashSet<>();
            for (int i = 0; i < cubes.length; i++) {
                WardrobeModel.Cube cube = cubes[i];
                // A cube must have a unique non-null id and sit on a known bone, and that bone's
                // name must not start with `prop_hand`.
                if (cube.id == null || !ids.add(cube.id) || !bones.contains(cube.bone) || cube.bone.startsWith("prop_hand")) {
                    throw new IOException("Invalid part");
                }
                validate(cube.size, true); validate(cube.offset, false); validate(cube.rotation, false);
                if (pixels[i].length != 6) throw new IOException("Invalid face count");
                // Each face must be a 32×32 image flattened to 1024 ARGB ints, which is the layout
                // `atlas` expects.
                for (int[] face : pixels[i]) if (face == null || face.length != 1024) {
                    throw new IOException("Invalid face dimensions");
                }
                cube.pixels = pixels[i];
            }
            // The constructor filled `cubes` from the definition; here the whole list is replaced,
            // so the loaded cubes and their order win.
            model.cubes.clear(); model.cubes.addAll(List.of(cubes));
            return new Loaded(model, settings);
        } catch (IllegalArgumentException | NullPointerException | IllegalStateException | JsonParseException
                | UnsupportedOperationException | ClassCastException exception) {
            throw new IOException("Invalid local creation", exception);
        }
    }

    /**
     * Accepts only three finite components within ±1000; when `scale` is set, each component must
     * also be above zero. For example, a size of [2, 0, 1] is rejected, while an offset of [0, -3,
     * 0] passes.
     */
    private static void validate(double[] value, boolean scale) throws IOException {
        if (value == null || value.length != 3) throw new IOException("Invalid transform");
        for (double component : value) if (!Double.isFinite(component) || Math.abs(component) > 1_000
                || scale && component <= 0) throw new IOException("Invalid transform value");
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Wraps each argument as a JSON element, in order, to build a JSON array.
     */
    private static JsonArray array(Object... values) {
        JsonArray array = new JsonArray();
        for (Object value : values) array.add(GSON.toJsonTree(value));
        return array;
    }

    /**
     * Takes alternating key and value arguments. Keys must be Strings, and an odd argument count
     * runs past the end of the array.
     */
    private static JsonObject object(Object... values) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < values.length; i += 2) object.add((String) values[i], GSON.toJsonTree(values[i + 1]));
        return object;
    }

    // Euler angles in degrees to a quaternion in (x, y, z, w) order.
    static double[] quaternion(double[] rotationDegrees) {
        // The half-angles feed the product of three axis rotations. Zero rotation gives (0, 0, 0,
        // 1), and [180, 0, 0] gives (1, 0, 0, 0).
        double x = Math.toRadians(rotationDegrees[0]) / 2;
        double y = Math.toRadians(rotationDegrees[1]) / 2;
        double z = Math.toRadians(rotationDegrees[2]) / 2;
        double cx = Math.cos(x), sx = Math.sin(x), cy = Math.cos(y), sy = Math.sin(y), cz = Math.cos(z), sz = Math.sin(z);
        return new double[] { sx * cy * cz + cx * sy * sz, cx * sy * cz - sx * cy * sz, cx * cy * sz + sx * sy * cz,
                cx * cy * cz - sx * sy * sz };
    }

    /**
     * The atlas is 192 pixels wide, which is six faces of 32, and has one 32-pixel row per cube.
     * For example, face 3 of cube 2 fills x 96–127 and y 64–95. An empty cube list gives a
     * zero-height image, which `BufferedImage` rejects.
     */
    public static byte[] atlas(WardrobeModel model) throws IOException {
        BufferedImage image = new BufferedImage(192, model.cubes.size() * 32, BufferedImage.TYPE_INT_ARGB);
        for (int cube = 0; cube < model.cubes.size(); cube++) {
            for (int face = 0; face < 6; face++) image.setRGB(face * 32, cube * 32, 32, 32, model.cubes.get(cube).pixels[face], 0, 32);
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(image, "png", output);
        return output.toByteArray();
    }

    public static Path write(Path directory, WardrobeModel model, WardrobeSettings settings) throws IOException {
        Files.createDirectories(directory);
        // Colons in the timestamp are replaced because they are not allowed in file names on some
        // systems. The 8-character UUID prefix separates exports made in the same instant, and
        // `CREATE_NEW` still fails instead of overwriting.
        Path file = directory.resolve("BlockMonkey-" + settings.styleId() + "-"
                + Instant.now().toString().replace(':', '-') + "-" + UUID.randomUUID().toString().substring(0, 8) + ".zip");
        JsonObject project = object("schema", 1, "settings", settings.toProperties(), "definition", model.definition,
                "cubes", model.cubes);
        // Pixels are serialized separately because Gson leaves the transient `pixels` field out of
        // the `cubes` tree above.
        JsonArray pixels = new JsonArray(); for (WardrobeModel.Cube cube : model.cubes) pixels.add(GSON.toJsonTree(cube.pixels));
        project.add("facePixelsARGB", pixels);
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file, StandardOpenOption.CREATE_NEW))) {
            entry(zip, "project.json", GSON.toJson(project).getBytes(StandardCharsets.UTF_8));
            entry(zip, "atlas.png", atlas(model));
            entry(zip, "BlockMonkey.gltf", gltf(model, settings));
            entry(zip, "README.txt", ("Local cosmetic creation. glTF2 contains all visible edited cubes, six-face atlas, source hierarchy/transforms and source-matched sampled animation clips. project.json preserves hidden geometry and all edited pixels. No server grants or player attachment. Source hash: "
                    + model.definition.sourceSha256()).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException exception) { Files.deleteIfExists(file); throw exception; }
        return file;
    }

    private static void entry(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name)); zip.write(bytes); zip.closeEntry();
    }

    /**
     * Builds the glTF JSON. Node 0 is a root that scales everything by 1/16. Bone nodes follow in
     * definition order, and then come one mesh node per visible cube. Every float array goes
     * through `access` into one shared binary buffer, which is embedded as base64 along with the
     * atlas.
     */
    public static byte[] gltf(WardrobeModel model, WardrobeSettings settings) throws IOException {
        JsonArray nodes = new JsonArray(); JsonArray meshes = new JsonArray(); JsonArray views = new JsonArray();
        JsonArray accessors = new JsonArray(); JsonArray animations = new JsonArray();
        ByteArrayOutputStream binary = new ByteArrayOutputStream(); LinkedHashMap<String, Integer> boneNodes = new LinkedHashMap<>();
        nodes.add(object("name", "BlockMonkey", "scale", new double[] { 1 / 16.0, 1 / 16.0, 1 / 16.0 },
                "children", new JsonArray()));
        for (WardrobeModel.Bone bone : model.definition.bones()) {
            // Records each bone's node index so parents, cubes and animation channels can refer to
            // it by name.
            boneNodes.put(bone.name(), nodes.size());
            nodes.add(object("name", bone.name(), "translation", bone.pivot(), "rotation", quaternion(bone.rotation()),
                    "scale", bone.name().equals("head") ? new double[] { settings.headScaleMilli() / 1000.0,
                            settings.headScaleMilli() / 1000.0, settings.headScaleMilli() / 1000.0 }
                            : new double[] { 1, 1, 1 }, "children", new JsonArray()));
        }
        // Children are linked in a second pass so every bone node already exists whatever order
        // the bones appear in; a bone with no parent hangs under the root node.
        for (WardrobeModel.Bone bone : model.definition.bones()) {
            JsonArray parent = nodes.get(bone.parent() == null ? 0 : boneNodes.get(bone.parent())).getAsJsonObject()
                    .getAsJsonArray("children");
            parent.add(boneNodes.get(bone.name()));
        }
        for (int cubeIndex = 0; cubeIndex < model.cubes.size(); cubeIndex++) {
            WardrobeModel.Cube cube = model.cubes.get(cubeIndex); if (!cube.visible) continue;
            WardrobeModel.Cube local = new WardrobeModel.Cube(); local.id = cube.id; local.bone = cube.bone;
            local.size = new double[] { 1, 1, 1 }; local.offset = new double[] { 0, 0, 0 };
            local.rotation = new double[] { 0, 0, 0 }; local.visible = true; local.pixels = cube.pixels;
            // Each cube has 6 faces × 2 triangles × 3 vertices = 36 vertices, which gives 108
            // position or normal floats and 72 UV floats.
            double[][][] corners = WardrobeMesh.localQuads(); float[] p = new float[108]; float[] uv = new float[72]; float[] n = new float[108];
            // The two triangles (0, 2, 1) and (0, 3, 2) split each face's four corners into a
            // quad.
            int v = 0; int[] cornerOrder = { 0, 2, 1, 0, 3, 2 };
            double[][] baseUv = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } }; double[][] normal = { { 1, 0, 0 }, { -1, 0, 0 },
                    { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } };
            for (int face = 0; face < 6; face++) for (int corner : cornerOrder) {
                for (int axis = 0; axis < 3; axis++) { p[v*3+axis] = (float) corners[face][corner][axis]; n[v*3+axis] = (float) normal[face][axis]; }
                // UVs are inset half a texel and span 31 texels, so sampling stays inside the
                // face's tile. For example, on face 2, corner 1 has u = (64 + 0.5 + 31) / 192 ≈
                // 0.497.
                uv[v*2] = (float) ((face * 32 + 0.5 + baseUv[corner][0] * 31) / 192);
                // `cubeIndex` counts hidden cubes too, matching the atlas, which has a row for
                // every cube. For cube 1 of 3, corner 2 has v = (32 + 0.5 + 31) / 96 ≈ 0.661.
                uv[v*2+1] = (float) ((cubeIndex * 32 + 0.5 + baseUv[corner][1] * 31) / (model.cubes.size() * 32));
                v++;
            }
            // Only positions get min/max bounds, as glTF requires for the POSITION attribute.
            int positions = access(binary, views, accessors, p, 3, true);
            int uvs = access(binary, views, accessors, uv, 2, false);
            int normals = access(binary, views, accessors, n, 3, false);
            int mesh = meshes.size();
            meshes.add(object("name", cube.id, "primitives", array(object("attributes", object(
                    "POSITION", positions, "TEXCOORD_0", uvs, "NORMAL", normals), "material", 0))));
            int node = nodes.size();
            // The cube's size, offset and rotation go onto its node transform rather than into the
            // vertex data.
            nodes.add(object("name", cube.id, "mesh", mesh, "translation", cube.offset, "rotation",
                    quaternion(cube.rotation), "scale", cube.size));
            nodes.get(boneNodes.get(cube.bone)).getAsJsonObject().getAsJsonArray("children").add(node);
        }
        // 121 samples at 1/60 s cover 0 to 2 seconds inclusive. A single time accessor, with
        // bounds, serves as input for every sampler.
        float[] samples = new float[121]; for (int i = 0; i < samples.length; i++) samples[i] = i / 60f;
        int time = access(binary, views, accessors, samples, 1, true);
        // Each animation gets one sampler and one channel for each bone and path: translation,
        // rotation and scale.
        for (WardrobeSettings.Animation animation : settings.animations()) {
            JsonArray samplers = new JsonArray(); JsonArray channels = new JsonArray();
            for (WardrobeModel.Bone bone : model.definition.bones()) for (String path : new String[] { "translation", "rotation", "scale" }) {
                int components = path.equals("rotation") ? 4 : 3;
                float[] values = new float[samples.length * components];
                for (int sample = 0; sample < samples.length; sample++) {
                    // Sampling always uses full motion, whatever the user's reduced-motion
                    // setting.
                    Map<WardrobeAnimation.Channel, Double> pose = WardrobeAnimation.sample(settings.withReducedMotion(false), animation,
                            samples[sample]);
                    // The rest value is cloned so pose overrides never change the bone's own
                    // arrays. Axes that the pose does not mention keep the rest pivot, rest
                    // rotation or unit scale.
                    double[] value = (path.equals("rotation") ? bone.rotation() : path.equals("translation")
                            ? bone.pivot() : new double[] { 1, 1, 1 }).clone();
                    String[] labels = path.equals("rotation") ? new String[] { "rx", "ry", "rz" }
                            : path.equals("translation") ? new String[] { "x", "y", "z" }
                            : new String[] { "sx", "sy", "sz" };
                    for (int axis = 0; axis < 3; axis++) value[axis] = pose.getOrDefault(
                            new WardrobeAnimation.Channel(bone.name(), labels[axis]), value[axis]);
                    // The head's animated scale is multiplied by the same head scale given to its
                    // node, so playback does not lose it.
                    if (path.equals("scale") && bone.name().equals("head")) for (int i = 0; i < 3; i++) {
                        value[i] *= settings.headScaleMilli() / 1000.0;
                    }
                    if (components == 4) value = quaternion(value);
                    // Keep consecutive quaternions in the same hemisphere so interpolation takes the short path.
                    if (components == 4 && sample > 0) {
                        // q and −q give the same rotation. If the dot product with the previous
                        // sample is negative, flipping the sign avoids a long spin during linear
                        // interpolation.
                        double dot = 0; for (int i = 0; i < 4; i++) dot += values[(sample - 1) * 4 + i] * value[i];
                        if (dot < 0) for (int i = 0; i < 4; i++) value[i] = -value[i];
                    }
                    for (int i = 0; i < components; i++) values[sample * components + i] = (float) value[i];
                }
                int output = access(binary, views, accessors, values, components, false); int sampler = samplers.size();
                samplers.add(object("input", time, "output", output, "interpolation", "LINEAR"));
                channels.add(object("sampler", sampler, "target", object("node", boneNodes.get(bone.name()), "path", path)));
            }
            animations.add(object("name", animation.name(), "samplers", samplers, "channels", channels));
        }
        // Empty `children` arrays are removed because glTF does not allow an empty children list.
        for (var node : nodes) {
            JsonObject object = node.getAsJsonObject(); if (object.has("children") && object.getAsJsonArray("children").isEmpty()) {
                object.remove("children");
            }
        }
        // Only the buffer views behind mesh attributes get a `target`; animation and time views
        // are left without one.
        for (var mesh : meshes) for (var primitive : mesh.getAsJsonObject().getAsJsonArray("primitives")) {
            for (var attribute : primitive.getAsJsonObject().getAsJsonObject("attributes").entrySet()) {
                views.get(accessors.get(attribute.getValue().getAsInt()).getAsJsonObject().get("bufferView")
                        .getAsInt()).getAsJsonObject().addProperty("target", 34962);
            }
        }
        // The atlas image and the binary buffer are embedded as base64 data URIs, so the single
        // `.gltf` file needs no sidecar files. `glint` only changes the metallic and roughness
        // factors.
        JsonObject root = object("asset", object("version", "2.0", "generator", "Primal Realms local wardrobe"),
                "scene", 0, "scenes", array(object("nodes", array(0))), "nodes", nodes, "meshes", meshes,
                "animations", animations, "materials", array(object("name", "Monkey six-face atlas", "doubleSided", true,
                "alphaMode", "MASK", "alphaCutoff", 0.5, "pbrMetallicRoughness",
                object("baseColorTexture", object("index", 0), "metallicFactor", settings.glint() ? 0.3 : 0.0,
                        "roughnessFactor", settings.glint() ? 0.35 : 0.8))),
                "textures", array(object("source", 0, "sampler", 0)),
                "samplers", array(object("magFilter", 9728, "minFilter", 9728, "wrapS", 33071, "wrapT", 33071)),
                "images", array(object("uri", "data:image/png;base64,"
                        + Base64.getEncoder().encodeToString(atlas(model)))),
                "buffers", array(object("byteLength", binary.size(), "uri", "data:application/octet-stream;base64,"
                        + Base64.getEncoder().encodeToString(binary.toByteArray()))), "bufferViews", views,
                "accessors", accessors); return GSON.toJson(root).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Appends the floats to the shared buffer in little-endian order and adds one buffer view and
     * one accessor. The view's byte offset is the buffer size before the write, and 4-byte floats
     * keep every offset a multiple of 4. It returns the new accessor index.
     */
    private static int access(ByteArrayOutputStream output, JsonArray views, JsonArray accessors, float[] values,
            int components, boolean bounds) throws IOException {
        int view = views.size();
        ByteBuffer bytes = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (float value : values) {
            // A NaN or infinite value aborts the whole export.
            if (!Float.isFinite(value)) throw new IOException("Nonfinite export");
            bytes.putFloat(value);
        }
        views.add(object("buffer", 0, "byteOffset", output.size(), "byteLength", bytes.capacity()));
        output.write(bytes.array());
        // `count` is the number of elements, not floats; for example, 108 position floats with 3
        // components give 36.
        JsonObject accessor = object("bufferView", view, "componentType", 5126, "count", values.length / components,
                "type", components == 1 ? "SCALAR" : "VEC" + components);
        if (bounds) {
            double[] minimums = new double[components]; double[] maximums = new double[components];
            Arrays.fill(minimums, Double.POSITIVE_INFINITY); Arrays.fill(maximums, Double.NEGATIVE_INFINITY);
            for (int i = 0; i < values.length; i++) {
                // Component k of each element is at an index i where i % components == k. For
                // example, [1, 5, 2, 3] with 2 components gives min [1, 3] and max [2, 5].
                minimums[i % components] = Math.min(minimums[i % components], values[i]);
                maximums[i % components] = Math.max(maximums[i % components], values[i]);
            }
            accessor.add("min", GSON.toJsonTree(minimums)); accessor.add("max", GSON.toJsonTree(maximums));
        }
        accessors.add(accessor); return accessors.size() - 1;
    }
}
