/*
 * Drives the start through Game from the loading overlay to the jungle title, the native menu, the
 * pause screen and every Realm page, reading widgets and drawn text from the "screen" answer and
 * checking colours by sampling screenshot pixels. preferences() is the properties file that the
 * Appearance and catalogue controls write; save() seeds it before a game starts so the boot reads
 * those settings.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1-8, 10, 23-25 of the start: menus, pages and their settings. */
class StartTest {
    @TempDir Path directory;

    private Path preferences() {
        return directory.resolve("config/primalrealms-ui.properties");
    }

    private void save(WardrobeSettings settings) throws Exception {
        Files.createDirectories(preferences().getParent());
        try (Writer writer = Files.newBufferedWriter(preferences())) {
            settings.toProperties().store(writer, null);
        }
    }

    @Test
    void bootArtworkThenTheJungleTitleInPlaceOfVanilla() throws Exception {
        Game game = new Game(directory);
        // Before any tick the loading overlay is up and no screen is open.
        assertEquals("screen: none overlay: LoadingOverlay", game.screen("screen"));
        int boot = game.shot("shot").getRGB(5, 5);
        // The overlay's own backdrop is red; the mixin draws the jungle artwork in its place.
        assertTrue((boot >> 8 & 0xFF) > (boot >> 16 & 0xFF), Integer.toHexString(boot));
        assertEquals("screen: JungleTitleScreen \"Title Screen\"", game.screen("tick"));
        List<String> title = game.send("screen");
        for (String label : List.of("Play Hub", "Field Guide", "Settings", "Select Skin", "Minecraft menu", "Copyright")) {
            assertTrue(title.stream().anyMatch(line -> line.startsWith("widget \"" + label)), label);
        }
        for (String text : List.of("PLAY HUB", "FIELD GUIDE", "SETTINGS", "SELECT SKIN", "26.3 · Preview")) {
            assertTrue(title.stream().anyMatch(line -> line.startsWith("text: " + text)), text);
        }
        assertFalse(game.shows(">"));
        // Moving the pointer over a title button makes it draw the "> " outline text, which was
        // absent before.
        game.send("release 320 150");
        assertTrue(game.shows("text: > @"), "hovered button outline");
    }

    @Test
    void highContrastTitleIsBlack() throws Exception {
        save(WardrobeSettings.DEFAULT.withHighContrast(true));
        // The same corner pixel is opaque black when high contrast is saved.
        assertEquals(0xFF000000, Game.started(directory).shot("shot").getRGB(5, 5));
    }

    @Test
    void titleActionsOpenTheirScreens() throws Exception {
        Game game = Game.started(directory);
        assertTrue(game.click("Play Hub").contains("JoinMultiplayerScreen"));
        assertTrue(game.screen("key 41").contains("JungleTitleScreen"));
        assertTrue(game.click("Field Guide").contains("RealmScreen \"Field Guide\""));
        assertTrue(game.click("Back").contains("JungleTitleScreen"));
        assertTrue(game.click("Settings").contains("OptionsScreen"));
        // Sampled behind a vanilla options screen to show the jungle backdrop still draws there.
        assertNotEquals(0xFF101010, game.shot("shot").getRGB(5, 5), "jungle backdrop behind a vanilla menu");
        game.click("Done");
        assertTrue(game.click("Copyright").contains("CreditsAndAttributionScreen"));
        game.click("Done");
        assertTrue(game.click("Select Skin").contains("WardrobeCatalogueScreen"));
        // Picking a catalogue entry returns to the title, saves styleId and also queues it as a
        // pending skin with the male presentation.
        assertTrue(game.click("boss m").contains("JungleTitleScreen"));
        assertTrue(Files.readString(preferences()).contains("styleId=boss_m"));
        assertEquals("boss_m male", Files.readString(directory.resolve("config/primalrealms-pending-skin.txt")).trim());
        assertTrue(game.click("Minecraft menu").contains("JungleTitleScreen"));
        assertTrue(game.shows("widget \"Primal Realms\""));
    }

    @Test
    void nativeMenuKeepsVanillaWidgetsAndMovesBrandingOnNarrowScreens() throws Exception {
        Game game = Game.started(directory);
        game.click("Minecraft menu");
        assertTrue(game.shows("widget \"Multiplayer\""));
        var frame = game.shot("shot");
        assertNotEquals(0xFF3A6EA5, frame.getRGB(5, 200), "jungle panorama");
        assertNotEquals(frame.getRGB(5, 200), frame.getRGB(320, 40), "logo above the first wide widget");
        assertTrue(game.shows("text: 1 mod loaded @ 2,350"));
        game.send("size 400 300");
        // At 400x300 the footer text moves from y 350 up to y 280.
        assertTrue(game.shows("text: 1 mod loaded @ 2,280"), "shifted up by TitleFooterLayout");
        assertTrue(game.click("Primal Realms").contains("RealmScreen \"The Canopy\""));
    }

    @Test
    void pauseScreenOpensTheRealm() throws Exception {
        Game game = Game.started(directory);
        game.send("join vanilla");
        assertTrue(game.screen("pause").contains("PauseScreen"));
        assertTrue(game.click("Primal Realms").contains("RealmScreen \"The Canopy\""));
        assertTrue(game.click("Back").contains("PauseScreen"));
    }

    @Test
    void everyRealmPageOpensFromHomeAndGoesBack() throws Exception {
        Game game = Game.started(directory);
        game.click("Minecraft menu");
        game.click("Primal Realms");
        assertTrue(game.shows("narration: The Canopy. Go wild. Build your realm."));
        for (String page : List.of("Field Guide", "BlockMonkey Wardrobe", "Classes", "Clan Lodge",
                "Expedition Journal", "Banana Bazaar", "Expedition Map", "Appearance")) {
            assertTrue(game.click(page).contains("RealmScreen \"" + page + "\""), page);
            assertTrue(game.shows("narration: " + page + ". "), page);
            assertTrue(game.click("Back").contains("The Canopy"), page);
        }
        game.click("Expedition Map");
        assertTrue(game.click("Artwork preview").contains("ExpeditionPreviewScreen"));
        assertTrue(game.click("Back").contains("Expedition Map"));
    }

    @Test
    void appearanceTogglesAreSavedAndKeepFocus() throws Exception {
        Game game = Game.started(directory);
        game.page("Appearance");
        // The click flips the toggle; after a tick the widget line shows the new label, the same
        // 97,54 220x20 box and the focused flag.
        game.click("High contrast: false");
        game.send("tick");
        assertTrue(game.shows("widget \"High contrast: true\" 97 54 220 20 focused"));
        game.send("key 43");
        game.send("key 40");
        // The key commands sent after the toggle also save reducedMotion=true in the same file.
        assertTrue(Files.readString(preferences()).contains("highContrast=true\nlashes=false\npresentation=BOY\nreducedMotion=true"));
    }

    @Test
    void brokenPreferencesShowTheRepairErrorAndAreNeverOverwritten() throws Exception {
        Files.createDirectories(preferences().getParent());
        Files.writeString(preferences(), "highContrast=maybe\n");
        Game game = Game.started(directory);
        game.page("Appearance");
        // A value that cannot be parsed shows the repair error, toggles still work for the
        // session, and the file keeps its exact bytes.
        assertTrue(game.shows("Error: Saved preferences need repair; original retained."));
        game.click("High contrast: false");
        assertTrue(game.shows("widget \"High contrast: true\""));
        assertEquals("highContrast=maybe\n", Files.readString(preferences()));
    }

    @Test
    void catalogueShowsEightOrSixAndNextWrapsWhilePreviousStops() throws Exception {
        Game game = Game.started(directory);
        game.click("Select Skin");
        // The catalogue opens on the page with "princess f", not the first page.
        assertTrue(game.shows("widget \"princess f\"") && !game.shows("widget \"classic cute\""));
        game.click("Previous");
        assertTrue(game.shows("widget \"classic m\""));
        game.click("Next");
        // Two Next presses from the first page reach the page with "herobrine glitch"; one more
        // wraps back to "classic m".
        game.click("Next");
        assertTrue(game.shows("widget \"herobrine glitch\""));
        game.click("Next");
        assertTrue(game.shows("widget \"classic m\""));
        game.send("size 400 300");
        // At 400x300 fewer entries fit, so the page ends before "explorer f".
        assertTrue(game.shows("widget \"gamer f\"") && !game.shows("widget \"explorer f\""));
    }

    @Test
    void chatBackgroundTakesTheJungleColours() throws Exception {
        Game game = Game.started(directory);
        game.send("join vanilla");
        var hud = game.shot("hud");
        int panel = hud.getRGB(300, 315), edge = hud.getRGB(0, 315);
        // Half of the theme's 0x0C332C over the sky, where vanilla would darken it to grey.
        assertEquals(0x426D95, panel & 0xFFFFFF, 0x020202, Integer.toHexString(panel));
        // The edge pixel's red channel must exceed its blue channel.
        assertTrue((edge >> 16 & 0xFF) > (edge & 0xFF), "gold edge " + Integer.toHexString(edge));
    }
}
