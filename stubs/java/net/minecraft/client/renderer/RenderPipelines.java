// Stand-in for Minecraft's render pipelines: only the one the mod draws GUI textures with.
package net.minecraft.client.renderer;

public enum RenderPipelines {
    GUI_TEXTURED
}
