/*
 * Checks that WardrobeExport.write makes a zip whose entries, glTF summary and project data come
 * back through WardrobeExport.read, and that read reports bad input as IOException. Each test
 * writes into the JUnit temporary directory. The first test edits one pixel before writing, so the
 * pixel comparison after reading covers edited data and not only what load produced. The refusal
 * tests either write a real export holding a flattened cube or build by hand a zip that holds only
 * project.json.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WardrobeExportTest {
    @TempDir Path directory;

    @Test
    void exportHoldsProjectAtlasGltfAndReadme() throws IOException {
        WardrobeSettings settings = WardrobeSettings.DEFAULT.withExpression(WardrobeSettings.Expression.blep).withBow(true);
        WardrobeModel model = WardrobeModel.load(settings);
        // Recolours pixel 0 of face 4 on the first cube with an opaque ARGB value, so the round
        // trip has to carry edited pixels.
        model.cubes.get(0).pixels[4][0] = 0xFF123456;
        Path file = WardrobeExport.write(directory, model, settings);
        try (ZipFile zip = new ZipFile(file.toFile())) {
            // List equality compares entry by entry, so the order of the zip entries is checked as
            // well as their names.
            assertEquals(List.of("project.json", "atlas.png", "BlockMonkey.gltf", "README.txt"),
                Collections.list(zip.entries()).stream().map(ZipEntry::getName).toList());
            JsonObject gltf = JsonParser.parseString(new String(zip.getInputStream(zip.getEntry("BlockMonkey.gltf")).readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals("2.0", gltf.getAsJsonObject("asset").get("version").getAsString());
            // The glTF must hold one mesh for each visible cube, so hidden cubes are left out of
            // the meshes array.
            assertEquals(model.cubes.stream().filter(cube -> cube.visible).count(), gltf.getAsJsonArray("meshes").size());
            assertEquals(settings.animations().size(), gltf.getAsJsonArray("animations").size());
        }
        WardrobeExport.Loaded loaded = WardrobeExport.read(file);
        // Settings are compared with equals, so every field has to survive the project.json round
        // trip.
        assertEquals(settings, loaded.settings());
        assertEquals(model.cubes.size(), loaded.model().cubes.size());
        for (int i = 0; i < model.cubes.size(); i++) {
            WardrobeModel.Cube expected = model.cubes.get(i), actual = loaded.model().cubes.get(i);
            assertEquals(expected.id, actual.id);
            assertEquals(expected.visible, actual.visible);
            assertArrayEquals(expected.offset, actual.offset);
            // On int[][] this compares deeply, face by face and pixel by pixel.
            assertArrayEquals(expected.pixels, actual.pixels);
        }
    }

    @Test
    void readRefusesAFlatPart() throws IOException {
        WardrobeModel model = WardrobeModel.load(WardrobeSettings.DEFAULT);
        // A zero x extent flattens the part. Write still accepts it, and the test expects the
        // refusal only on read.
        model.cubes.get(0).size = new double[] {0, 1, 1};
        Path file = WardrobeExport.write(directory, model, WardrobeSettings.DEFAULT);
        assertThrows(IOException.class, () -> WardrobeExport.read(file));
    }

    @Test
    void readRefusesMalformedJsonAndNonTextSettingsAsIOException() throws IOException {
        // The first string is cut off in the middle of the object. The second is complete JSON
        // whose styleId is null rather than text. Both must come out as IOException.
        for (String json : List.of("{\"schema\": 1,", "{\"schema\": 1, \"settings\": {\"styleId\": null}}")) {
            // The same path is reused on each pass, and newOutputStream truncates the zip left by
            // the pass before.
            Path file = directory.resolve("project.zip");
            try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("project.json"));
                zip.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // The JSON text is the failure message, so a failing case names its input.
            assertThrows(IOException.class, () -> WardrobeExport.read(file), json);
        }
    }
}
