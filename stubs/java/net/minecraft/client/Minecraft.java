// Stand-in for the Minecraft client: screens, ticks, frames, textures and the connection to a stand-in server.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class Minecraft {
    private static Minecraft instance;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final Options options = new Options();
    public AbstractClientPlayer player;
    public ClientLevel level;
    private ClientPacketListener connection;
    private final TextureManager textureManager = new TextureManager();
    private final GameNarrator narrator = new GameNarrator();
    private final Queue<Runnable> work = new ArrayDeque<>();
    private int width = 640, height = 360;
    private boolean running = true;
    public int mouseX = -1, mouseY = -1;
    /** The strings the last frame drew. */
    public List<String> lastTexts = List.of();

    public Minecraft() {
        instance = this;
        gui.setOverlay(new LoadingOverlay());
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public GameNarrator getNarrator() {
        return narrator;
    }

    /** Runs on the client thread at the start of the next tick. */
    public void execute(Runnable task) {
        work.add(task);
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (gui.screen() != null) gui.screen().init(width, height);
    }

    /** Lets listeners swap the screen, closes the old one and opens the new one; with no world open, null means the title screen. */
    public void setScreenAndShow(Screen screen) {
        if (screen == null && level == null) screen = new TitleScreen();
        var opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(gui.screen(), screen));
        if (opening.isCanceled()) return;
        screen = opening.getNewScreen();
        if (gui.screen() != null) gui.screen().removed();
        gui.setScreen(screen);
        if (screen != null) screen.init(width, height);
    }

    public void tick() {
        for (Runnable task; (task = work.poll()) != null;) task.run();
        if (gui.overlay() != null) {
            gui.setOverlay(null);
            setScreenAndShow(new TitleScreen());
        }
        if (gui.screen() != null) gui.screen().tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Draws one frame: the chat HUD in game, the open screen over its background, then the loading overlay. */
    public BufferedImage frame() {
        return frame(false);
    }

    /** Draws the in-game HUD alone, as it shows with no screen open. */
    public BufferedImage hud() {
        return frame(true);
    }

    private BufferedImage frame(boolean hudOnly) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, textureManager);
        if (level != null) {
            // The world, as a plain sky, under the HUD.
            graphics.fill(0, 0, width, height, 0xFF78A7FF);
            gui.chat.extractRenderState(graphics);
        }
        Screen screen = hudOnly ? null : gui.screen();
        if (screen != null) {
            screen.extractBackground(graphics, mouseX, mouseY, 0);
            screen.extractRenderState(graphics, mouseX, mouseY, 0);
        }
        if (gui.overlay() != null && !hudOnly) gui.overlay().extractRenderState(graphics, mouseX, mouseY, 0);
        lastTexts = List.copyOf(graphics.texts);
        return image;
    }
}
