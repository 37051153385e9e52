// Stand-in for Minecraft's texture manager: registered textures, else PNGs read from /assets on the classpath.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;

public final class TextureManager {
    private final Map<Identifier, DynamicTexture> registered = new HashMap<>();
    private final Map<Identifier, BufferedImage> assets = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        DynamicTexture old = registered.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(Identifier id) {
        DynamicTexture old = registered.remove(id);
        if (old != null) old.close();
    }

    /** The image blit draws for this id, or null when there is none. */
    public BufferedImage image(Identifier id) {
        DynamicTexture texture = registered.get(id);
        if (texture != null) return texture.uploaded();
        return assets.computeIfAbsent(id, key -> {
            try (InputStream input = TextureManager.class.getResourceAsStream(
                    "/assets/" + key.namespace() + "/" + key.path())) {
                return input == null ? null : ImageIO.read(input);
            } catch (IOException exception) {
                return null;
            }
        });
    }
}
