package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.neoforged.fml.loading.ModLoader;

/** Drives the start, net.minecraft.client.main.Main, one command at a time, in its own transforming class loader. */
final class Game {
    static final Pattern WIDGET = Pattern.compile("widget \"(.*)\" (-?\\d+) (-?\\d+) (\\d+) (\\d+).*");
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Object host;
    private final Method execute;
    final Path directory;

    Game(Path directory) throws Exception {
        this.directory = directory;
        Class<?> main = ModLoader.classLoader().loadClass("net.minecraft.client.main.Main");
        host = main.getMethod("start", PrintStream.class, String[].class).invoke(null,
                new PrintStream(output, true, StandardCharsets.UTF_8), new String[] {"--gameDir", directory.toString()});
        execute = main.getMethod("execute", String.class);
    }

    /** The answer to one command; a command that fails fails the test. */
    List<String> send(String command) throws Exception {
        output.reset();
        execute.invoke(host, command);
        List<String> answer = output.toString(StandardCharsets.UTF_8).lines().toList();
        answer.stream().filter(line -> line.startsWith("error:")).findFirst().ifPresent(line -> fail(command + ": " + line));
        return answer;
    }

    /** The answer's last line: "screen: Class \"title\"". */
    String screen(String command) throws Exception {
        return send(command).getLast();
    }

    /** Clicks the middle of the first widget whose label starts with this text. */
    String click(String label) throws Exception {
        return click(label, 0);
    }

    /** Clicks the middle of the widget, counting from 0, among those whose label starts with this text. */
    String click(String label, int index) throws Exception {
        for (String line : send("screen")) {
            Matcher widget = WIDGET.matcher(line);
            if (widget.matches() && widget.group(1).startsWith(label) && index-- == 0) {
                int x = Integer.parseInt(widget.group(2)) + Integer.parseInt(widget.group(4)) / 2;
                int y = Integer.parseInt(widget.group(3)) + Integer.parseInt(widget.group(5)) / 2;
                return screen("click " + x + " " + y);
            }
        }
        throw new AssertionError("No widget " + label + " on " + send("screen"));
    }

    /** From the title, through the native menu's "Primal Realms" button, to a Realm page. */
    String page(String label) throws Exception {
        click("Minecraft menu");
        click("Primal Realms");
        return click(label);
    }

    /** Whether the current screen's narration, widgets or drawn text hold this text. */
    boolean shows(String text) throws Exception {
        return send("screen").stream().filter(line -> !line.startsWith("narrator said:")).anyMatch(line -> line.contains(text));
    }

    BufferedImage shot(String command) throws Exception {
        Path file = directory.resolve("frame.png");
        send(command + " " + file);
        return ImageIO.read(file.toFile());
    }

    /** The first tick ends the loading overlay and opens the title screen. */
    static Game started(Path directory) throws Exception {
        Game game = new Game(directory);
        assertTrue(game.screen("tick").contains("JungleTitleScreen"));
        return game;
    }
}
