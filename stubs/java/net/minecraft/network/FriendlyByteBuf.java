// Stand-in for Minecraft's packet buffer: bytes written, then read back in order.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;

public final class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    private DataInputStream in() {
        // Reads use a copy taken at the first read, so later writes never reach them; Minecraft's
        // buffer keeps one byte store.
        if (in == null) in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return in;
    }

    public FriendlyByteBuf writeUtf(String text) {
        try {
            // Writes a two-byte length and modified UTF-8, unlike Minecraft's VarInt length.
            out.writeUTF(text);
            return this;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public String readUtf() {
        try {
            return in().readUTF();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        try {
            out.writeLong(uuid.getMostSignificantBits());
            out.writeLong(uuid.getLeastSignificantBits());
            return this;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public UUID readUUID() {
        try {
            return new UUID(in().readLong(), in().readLong());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
