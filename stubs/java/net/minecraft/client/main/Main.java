// The stand-in host's start. It loads the game and the mod through a transforming class loader that applies the
// mod's mixins, constructs the mod with its mod bus, shows the loading overlay until the first tick and then the
// title screen. It reads one command a line from standard input and answers each; see README.md.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.server.StandInServer;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class Main {
    /**
     * A name-based UUID of plain "Dev"; Minecraft's offline-mode UUIDs hash "OfflinePlayer:" plus
     * the name, so the two differ.
     */
    private static final UUID PLAYER = UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8));
    private static final int LIGHT = 0xF000F0;
    private final Minecraft minecraft;
    private final PrintStream out;
    private final Map<String, AvatarRenderer<AbstractClientPlayer>> players =
            Map.of("wide", new AvatarRenderer<>(), "slim", new AvatarRenderer<>());
    private final StandInServer companion = new StandInServer(true), vanilla = new StandInServer(false);
    private int ticks;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        ModLoader.classLoader().loadClass(Main.class.getName())
                .getMethod("run", BufferedReader.class, PrintStream.class, String[].class)
                .invoke(null, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out, args);
    }

    /** Starts a game in this class loader and runs commands until quit or the end of input. */
    public static void run(BufferedReader input, PrintStream out, String[] args) throws Exception {
        Main host = start(out, args);
        for (String line; host.minecraft.isRunning() && (line = input.readLine()) != null;) host.execute(line);
    }

    /** Starts a game in this class loader: the mods are constructed and the loading overlay shows. */
    public static Main start(PrintStream out, String... args) throws Exception {
        List<String> options = Arrays.asList(args);
        int gameDir = options.indexOf("--gameDir");
        // Without --gameDir this uses run; Minecraft's own default is the working directory.
        FMLPaths.setGameDir(Path.of(gameDir >= 0 ? options.get(gameDir + 1) : "run"));
        return new Main(out);
    }

    private Main(PrintStream out) throws Exception {
        this.out = out;
        minecraft = new Minecraft();
        IEventBus modBus = BusBuilder.builder().build();
        ModLoader.constructMods(modBus, Main.class.getClassLoader());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterClientPayloadHandlersEvent());
        modBus.post(new EntityRenderersEvent.AddLayers(players));
    }

    /** Runs one command line and answers it, ending with the screen line. */
    public void execute(String line) {
        if (line.isBlank()) return;
        try {
            command(line.trim().split("\\s+", 2));
        } catch (Exception exception) {
            out.println("error: " + exception);
        }
        status();
    }

    private void status() {
        Screen screen = minecraft.gui.screen();
        out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"")
                + (minecraft.gui.overlay() != null ? " overlay: LoadingOverlay" : "")
                + (minecraft.level != null ? " in game" : ""));
    }

    private void command(String[] line) throws Exception {
        String[] words = line.length > 1 ? line[1].split("\\s+") : new String[0];
        Screen screen = minecraft.gui.screen();
        switch (line[0]) {
            case "tick" -> {
                // The game advances only when told; Minecraft ticks on its own twenty times a
                // second.
                for (int i = words.length > 0 ? Integer.parseInt(words[0]) : 1; i > 0; i--) {
                    minecraft.tick();
                    ticks++;
                }
            }
            // The game never makes its GUI smaller than 320x240.
            case "size" -> minecraft.resize(Math.max(320, Integer.parseInt(words[0])), Math.max(240, Integer.parseInt(words[1])));
            case "click", "press", "drag", "release" -> mouse(line[0], words);
            case "key" -> {
                if (screen != null) screen.keyPressed(new KeyEvent(Integer.parseInt(words[0])));
            }
            case "type" -> {
                if (screen != null) for (char character : line[1].toCharArray()) screen.charTyped(character);
            }
            case "screen" -> describe(screen);
            case "shot" -> save(minecraft.frame(), words[0]);
            case "hud" -> save(minecraft.hud(), words[0]);
            case "join" -> join(words.length > 0 && words[0].equals("vanilla") ? vanilla : companion);
            case "leave" -> {
                minecraft.setConnection(null);
                minecraft.level = null;
                minecraft.player = null;
                minecraft.gui.chat.clearMessages();
                minecraft.setScreenAndShow(null);
            }
            case "pause" -> {
                if (minecraft.level != null) minecraft.setScreenAndShow(new PauseScreen(true));
            }
            case "avatar" -> avatar(List.of(words));
            case "arm" -> arm(words[0].equals("left") ? HumanoidArm.LEFT : HumanoidArm.RIGHT);
            case "sleep" -> Thread.sleep(Math.round(Double.parseDouble(words[0]) * 1000));
            case "quit" -> minecraft.stop();
            default -> out.println("error: unknown command " + line[0]);
        }
    }

    private void mouse(String action, String[] words) {
        int x = Integer.parseInt(words[0]), y = Integer.parseInt(words[1]);
        int button = words.length > 2 ? Integer.parseInt(words[2]) : 1;
        double dragX = x - minecraft.mouseX, dragY = y - minecraft.mouseY;
        minecraft.mouseX = x;
        minecraft.mouseY = y;
        Screen screen = minecraft.gui.screen();
        if (screen == null) return;
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        // Double clicks are never reported here, unlike Minecraft, which flags a second press
        // within a short interval.
        switch (action) {
            case "press" -> screen.mouseClicked(event, false);
            case "drag" -> screen.mouseDragged(event, dragX, dragY);
            case "release" -> screen.mouseReleased(event);
            default -> {
                screen.mouseClicked(event, false);
                // The press may have opened another screen; the release goes to whichever is open now.
                if (minecraft.gui.screen() != null) minecraft.gui.screen().mouseReleased(event);
            }
        }
    }

    private void describe(Screen screen) {
        minecraft.frame();
        out.println("narration: " + (screen == null ? "" : screen.narration()));
        out.println("narrator said: " + minecraft.getNarrator().lastSaid());
        if (screen != null) {
            for (var child : screen.children()) {
                if (child instanceof AbstractWidget widget) {
                    out.printf("widget \"%s\" %d %d %d %d%s%n", widget.getMessage().getString(), widget.getX(),
                            widget.getY(), widget.getWidth(), widget.getHeight(), widget.isFocused() ? " focused" : "");
                }
            }
        }
        for (String text : minecraft.lastTexts) out.println("text: " + text);
    }

    private void save(BufferedImage image, String file) throws Exception {
        Path path = Path.of(file).toAbsolutePath();
        Files.createDirectories(path.getParent());
        ImageIO.write(image, "png", path.toFile());
        out.println("saved " + path + " " + image.getWidth() + "x" + image.getHeight());
    }

    private void join(StandInServer server) {
        minecraft.level = new ClientLevel();
        minecraft.player = new AbstractClientPlayer(1, PLAYER);
        minecraft.level.addEntity(minecraft.player);
        ClientPacketListener connection = new ClientPacketListener(server, PLAYER);
        minecraft.setConnection(connection);
        minecraft.setScreenAndShow(null);
        server.join(connection, PLAYER);
    }

    /** The local player in armour and elytra with a cape, holding an item, as the third-person renderer draws it. */
    private AvatarRenderState state(List<String> flags) {
        AvatarRenderState state = new AvatarRenderState();
        state.id = minecraft.player.getId();
        state.ageInTicks = ticks;
        state.wearsArmor = state.wearsElytra = state.showCape = true;
        state.rightHandItem = "stick";
        state.isCrouching = flags.contains("crouch");
        state.isInvisible = flags.contains("invisible");
        state.isSpectator = flags.contains("spectator");
        state.outlineColor = flags.contains("glowing") ? 0xFFFFFF : 0;
        return state;
    }

    private void avatar(List<String> flags) {
        if (minecraft.player == null) throw new IllegalStateException("not in game");
        SubmitNodeCollector collector = new SubmitNodeCollector();
        players.get("wide").submit(state(flags), new PoseStack(), collector, LIGHT);
        collector.submissions.forEach(submission -> out.println("submit " + submission));
    }

    /** The first-person arm: the arm event first, the vanilla arm only when no listener cancelled it. */
    private void arm(HumanoidArm side) {
        if (minecraft.player == null) throw new IllegalStateException("not in game");
        var model = players.get("wide").getModel();
        var part = side == HumanoidArm.LEFT ? model.leftArm : model.rightArm;
        RenderArmEvent.PlayerRenderState player = new RenderArmEvent.PlayerRenderState();
        player.avatarRenderState = state(List.of());
        SubmitNodeCollector collector = new SubmitNodeCollector();
        PoseStack stack = new PoseStack();
        if (NeoForge.EVENT_BUS.post(new RenderArmEvent(stack, collector, LIGHT, player, side, part)).isCanceled()) {
            out.println("vanilla arm cancelled");
        } else {
            part.resetPose();
            collector.submitCustomGeometry(stack, RenderTypes.entityCutout(AvatarRenderer.SKIN),
                    (pose, vertices) -> part.render(stack, vertices, LIGHT, OverlayTexture.NO_OVERLAY, -1));
        }
        collector.submissions.forEach(submission -> out.println("submit " + submission));
    }
}
