/*
 * Holds a wardrobe model: an immutable definition from classpath JSON, plus a mutable list of
 * cubes, each with six 32×32 ARGB face textures. `load` resolves the asset folder from style and
 * presentation, reads the definition and every face image, then calls `applyAppearance`.
 * `applyAppearance` sets cube visibility, brow tilt and some face textures from the settings.
 * `copyCube` appends an editable duplicate.
 */
package com.raldelor.ui;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class WardrobeModel {
    public record Definition(int schema, String style, String presentation, String sourceSha256, String[] faceOrder,
            Bone[] bones, Cube[] cubes, String[] excluded) {}

    public record Bone(String name, String parent, double[] pivot, double[] rotation) {}

    public static final class Cube {
        public String id, bone, feature; public double[] size, offset, rotation;
        public boolean visible; public String[] faces;
        /**
         * Transient, so Gson neither writes it nor fills it; the export carries pixels separately.
         */
        public transient int[][] pixels;
    }

    public final Definition definition;
    public final List<Cube> cubes;
    private final String prefix;

    WardrobeModel(Definition definition, String prefix) {
        // Copies the definition's cubes into a growable list. The Cube objects themselves are
        // shared with the definition array, not copied.
        this.definition = definition; this.prefix = prefix; this.cubes = new ArrayList<>(List.of(definition.cubes));
    }

    public static WardrobeModel load(WardrobeSettings settings) throws IOException {
        String base = "/assets/primalrealms_ui/wardrobe/" + settings.styleId() + "_"
                + (settings.presentation() == WardrobeSettings.Presentation.GIRL ? "female" : "male") + "/";
        Definition definition; try (InputStream input = resource(base + "model.json")) {
            definition = new Gson().fromJson(new InputStreamReader(input, StandardCharsets.UTF_8), Definition.class);
        }
        // Rejects a schema other than 1, more than 128 cubes or more than 64 bones, the same
        // limits `WardrobeExport.read` applies.
        if (definition.schema != 1 || definition.cubes.length > 128 || definition.bones.length > 64) {
            throw new IOException("Unsupported wardrobe model");
        }
        WardrobeModel model = new WardrobeModel(definition, base);
        for (Cube cube : model.cubes) {
            cube.pixels = new int[6][];
            // `faces` supplies six image file names relative to the asset folder, one per face
            // index.
            for (int i = 0; i < 6; i++) cube.pixels[i] = readPixels(base + cube.faces[i]);
        }
        model.applyAppearance(settings); return model;
    }

    /**
     * In historical mode only lash and bow visibility change, so textures and brows keep their
     * values. Otherwise face index 4 of the head and snout is reloaded from disk, which overwrites
     * any edited pixels on those faces.
     */
    public void applyAppearance(WardrobeSettings settings) throws IOException {
        for (Cube cube : cubes) {
            if (settings.historical()) {
                if ("eyelashes".equals(cube.feature)) cube.visible = settings.lashes();
                if ("hairBow".equals(cube.feature)) cube.visible = settings.bow();
                continue;
            }
            if (cube.id.equals("head_main")) {
                cube.pixels[4] = readPixels(prefix + "expression_" + settings.expression() + "_"
                        + settings.blush() + ".png");
            }
            if (cube.id.equals("snout_muzzle")) {
                cube.pixels[4] = readPixels(prefix + "snout_" + settings.expression() + ".png");
            }
            if ("eyelashes".equals(cube.feature)) cube.visible = settings.lashes();
            if ("hairBow".equals(cube.feature)) cube.visible = settings.bow();
            if ("blepTongue".equals(cube.feature)) cube.visible = settings.expression() == WardrobeSettings.Expression.blep;
            if (cube.id.startsWith("brow_")) { boolean left = cube.id.endsWith("left");
                // The left and right brows get mirrored z tilts: ±12 for the hero expression, ±5
                // for GIRL, and otherwise +4 on the left and −4 on the right, the reverse sign.
                cube.rotation[2] = settings.expression() == WardrobeSettings.Expression.hero
                        ? (left ? -12 : 12)
                        : settings.presentation() == WardrobeSettings.Presentation.GIRL
                        ? (left ? -5 : 5) : left ? 4 : -4; }
        }
    }

    public Cube copyCube(int index) {
        Cube source = cubes.get(index); Cube copy = new Cube();
        // The copy gets a fresh id and no `feature`, so the feature rules in `applyAppearance`
        // never hide or show it.
        copy.id = "custom_" + UUID.randomUUID().toString().replace("-", ""); copy.bone = source.bone;
        copy.size = source.size.clone(); copy.offset = source.offset.clone(); copy.rotation = source.rotation.clone();
        copy.visible = true; copy.faces = source.faces.clone();
        // Each face array is cloned, so editing the copy's pixels leaves the source untouched.
        copy.pixels = Arrays.stream(source.pixels).map(int[]::clone).toArray(int[][]::new);
        cubes.add(copy); return copy;
    }

    private static InputStream resource(String path) throws IOException {
        InputStream input = WardrobeModel.class.getResourceAsStream(path);
        if (input == null) throw new IOException("Missing local wardrobe asset");
        return input;
    }

    private static int[] readPixels(String path) throws IOException {
        try (InputStream input = resource(path)) {
            BufferedImage image = ImageIO.read(input);
            // Only 32×32 images are accepted; an unreadable format makes `ImageIO.read` return
            // null, which is rejected too.
            if (image == null || image.getWidth() != 32 || image.getHeight() != 32) {
                throw new IOException("Invalid face texture");
            }
            // Returns 1024 ARGB ints, row by row, which is the layout the atlas writer and `read`
            // both assume.
            return image.getRGB(0, 0, 32, 32, null, 0, 32);
        }
    }
}
