/*
 * Keeps wardrobe settings in memory and mirrors them to a properties file. The constructor loads
 * the file if one exists; if reading or parsing fails, it keeps the defaults, sets an error and
 * turns off writing so the file on disk stays as it is. update always replaces the in-memory
 * settings, and when writing is allowed it saves them by writing a temporary file and moving it
 * over the target.
 */
package com.raldelor.ui;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public final class UiPreferences {
    private final Path path;
    private WardrobeSettings current = WardrobeSettings.DEFAULT;
    private String error = "";
    private boolean writable = true;

    public UiPreferences(Path path) {
        this.path = path;
        if (Files.exists(path)) {
            try {
                // Files over 16 KiB are treated like a read failure: defaults are kept and saving
                // is turned off.
                if (Files.size(path) > 16L * 1024L) {
                    throw new IOException("Preferences exceed size limit");
                }
                Properties properties = new Properties();
                properties.load(new StringReader(Files.readString(path, StandardCharsets.UTF_8)));
                current = WardrobeSettings.fromProperties(properties);
            } catch (IOException | IllegalArgumentException exception) {
                writable = false;
                error = "Saved preferences need repair; original retained.";
            }
        }
    }

    public WardrobeSettings get() { return current; }
    public String error() { return error; }

    public void update(WardrobeSettings settings) {
        current = settings;
        // Once loading has failed, choices last only for this session and never overwrite the
        // stored file.
        if (!writable) {
            return;
        }
        Path temporary = null;
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
            // The temporary file is made in the target's own directory so the move stays on one
            // file system and can be atomic.
            temporary = Files.createTempFile(path.toAbsolutePath().getParent(), "primal-ui-", ".tmp");
            Properties properties = settings.toProperties();
            StringBuilder builder = new StringBuilder();
            // Keys are sorted so the same settings always produce the same file contents.
            properties.stringPropertyNames().stream().sorted().forEach(key ->
                builder.append(key).append('=').append(properties.getProperty(key)).append('\n'));
            Files.writeString(temporary, builder, StandardCharsets.UTF_8);
            Files.move(
                temporary,
                path,
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING
            );
            error = "";
        } catch (IOException exception) {
            error = "Could not save preferences; session choices retained.";
        } finally {
            // After a successful move this finds nothing to delete; after a failure it removes the
            // leftover temporary file.
            if (temporary != null) {
                try {
                    Files.deleteIfExists(temporary);
                } catch (IOException ignored) {
                }
            }
        }
    }
}
