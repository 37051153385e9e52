package com.raldelor.ui;

import com.raldelor.cosmetics.CosmeticChoice;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The choice waiting for a server, kept in memory and in a one-line file "style wire". Only the shape of the
 * line is checked on load; the server decides whether the style is valid and answers INVALID otherwise.
 */
final class PendingCosmetic {
    private final Path path;
    private CosmeticChoice choice;

    PendingCosmetic(Path path) {
        this.path = path;
        try {
            String[] words = Files.readString(path, StandardCharsets.UTF_8).trim().split(" ");
            for (CosmeticChoice.Presentation presentation : CosmeticChoice.Presentation.values()) {
                if (words.length == 2 && presentation.wire().equals(words[1])) {
                    choice = new CosmeticChoice(words[0], presentation);
                }
            }
        } catch (IOException exception) {
            // A missing or unreadable file means nothing is pending.
        }
    }

    CosmeticChoice get() { return choice; }

    /** Kept in memory even when the file cannot be written; returns whether it was. */
    boolean save(CosmeticChoice choice) {
        this.choice = choice;
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
            Files.writeString(path, choice.style() + " " + choice.presentation().wire() + "\n", StandardCharsets.UTF_8);
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    void discard() {
        choice = null;
        try {
            Files.deleteIfExists(path);
        } catch (IOException ignored) {
        }
    }

    /** The server confirmed this choice, so it no longer waits when it is the pending one. */
    void acknowledged(CosmeticChoice confirmed) {
        if (confirmed.equals(choice)) discard();
    }
}
