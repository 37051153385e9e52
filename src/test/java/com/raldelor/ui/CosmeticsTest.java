/*
 * Follows a chosen cosmetic from selection to server: with no companion server it is written to a
 * pending file under config, joining sends it, and an acknowledgement or refusal deletes the file.
 * The game-driven tests also check the first-run prompt, which appears only when no screen is open
 * and no choice is pending, and again on each new connection until the server has a stored choice.
 * The remaining tests call ClientCosmetics, PendingCosmetic and CosmeticChoice.parse directly,
 * building a client by hand for the player-cap test.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.cosmetics.CosmeticChoice;
import com.raldelor.cosmetics.CosmeticPackets;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.StandInServer;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 11-13: equipping, the sync with the companion server and the first-run prompt. */
class CosmeticsTest {
    @TempDir Path directory;

    private Path pending() {
        // Resolved under the @TempDir that each game is started with, so this is the file the game
        // itself writes.
        return directory.resolve("config/primalrealms-pending-skin.txt");
    }

    /**
     * Reaches the wardrobe from the pause menu, so the game must already be in a world.
     */
    private static void wardrobe(Game game) throws Exception {
        game.send("pause");
        game.click("Primal Realms");
        game.click("BlockMonkey Wardrobe");
    }

    @Test
    void equipOfflineQueuesTheChoiceAndJoiningSendsIt() throws Exception {
        Game game = Game.started(directory);
        game.page("BlockMonkey Wardrobe");
        game.click("Equip source model");
        assertTrue(game.shows("Skin selected. It will equip when you join a supported server."));
        // The file holds the style, a space, then the presentation in lower case.
        assertEquals("classic_cute male", Files.readString(pending()).trim());
        game.send("join");
        game.send("tick 2");
        // Two ticks after joining the file is gone, so the queued choice was sent and acknowledged
        // without another click.
        assertFalse(Files.exists(pending()), "acknowledged");
        assertEquals("screen: none in game", game.screen("tick"), "no prompt while a choice was pending");
    }

    @Test
    void companionAcceptsThenRateLimitsAndResendsOnceAfterElevenSeconds() throws Exception {
        Game game = Game.started(directory);
        game.send("join");
        // A fresh directory has no stored or pending choice, so the companion join opens the
        // prompt.
        assertTrue(game.screen("tick").contains("FirstCosmeticScreen"));
        assertTrue(game.click("Choose a BlockMonkey").contains("RealmScreen \"BlockMonkey Wardrobe\""));
        game.click("Equip source model");
        game.send("tick");
        assertTrue(game.shows("Equipped and saved on this server."));
        // An immediate second equip is refused as rate limited and stays queued in the pending
        // file.
        game.click("Equip source model");
        game.send("tick");
        assertTrue(game.shows("Server selection: RATE_LIMITED"));
        assertTrue(Files.exists(pending()));
        // After 11 seconds the queued choice is resent by itself on the following ticks, with no
        // further click, and the file is removed.
        game.send("sleep 11");
        game.send("tick 2");
        assertTrue(game.shows("Equipped and saved on this server."));
        assertFalse(Files.exists(pending()));
    }

    @Test
    void vanillaServerOffersNoSelection() throws Exception {
        Game game = Game.started(directory);
        game.send("join vanilla");
        wardrobe(game);
        game.click("Equip source model");
        assertTrue(game.shows("This server does not provide cosmetic selection."));
    }

    @Test
    void newPlayerIsPromptedOnceNoScreenIsOpenAndAgainOnANewConnection() throws Exception {
        Game game = Game.started(directory);
        game.send("join");
        game.send("pause");
        // The prompt waits while the pause screen is open and appears on the first tick after it
        // closes.
        assertTrue(game.screen("tick").contains("PauseScreen"), "the prompt never replaces a screen");
        game.click("Back to Game");
        assertTrue(game.screen("tick").contains("FirstCosmeticScreen"));
        // The "key 41" command dismisses it, and the next tick does not reopen it.
        assertEquals("screen: none in game", game.screen("key 41"));
        assertEquals("screen: none in game", game.screen("tick"), "prompted once");
        game.send("leave");
        game.send("join");
        assertTrue(game.screen("tick").contains("FirstCosmeticScreen"));
        // Choosing the default still sends it, so the avatar then draws the classic_cute_male
        // texture and the server keeps it for the next join.
        assertEquals("screen: none in game", game.click("Keep default Monkey"));
        game.send("tick");
        assertTrue(game.send("avatar").stream().anyMatch(line -> line.contains("primalrealms_ui:player/classic_cute_male")));
        game.send("leave");
        game.send("join");
        assertEquals("screen: none in game", game.screen("tick"), "the server restored the stored choice");
    }

    @Test
    void refusedChoiceDiscardsThePendingFile() throws Exception {
        // A style the catalogue lacks is queued before start; the server's refusal deletes the
        // file and the wardrobe reports the refusal.
        Files.createDirectories(pending().getParent());
        Files.writeString(pending(), "retired_style female\n");
        Game game = Game.started(directory);
        game.send("join");
        game.send("tick 2");
        assertFalse(Files.exists(pending()));
        wardrobe(game);
        assertTrue(game.shows("Selection was refused. Choose a catalogue skin again."));
    }

    @Test
    void choicesStopGrowingAt4096PlayersButStillUpdate() {
        // Builds client state by hand so ClientCosmetics can be fed Sync packets without the game
        // driver.
        FMLPaths.setGameDir(directory);
        Minecraft minecraft = new Minecraft();
        minecraft.level = new ClientLevel();
        minecraft.setConnection(new ClientPacketListener(new StandInServer(false), new UUID(1, 0)));
        // Ids 0 through 4096 are 4097 players: entity 4095 is stored, entity 4096 is not, yet a
        // new Sync for an existing player still replaces its entry.
        for (int id = 0; id <= 4096; id++) {
            minecraft.level.addEntity(new AbstractClientPlayer(id, new UUID(0, id)));
            ClientCosmetics.receive(new CosmeticPackets.Sync(new UUID(0, id), "boss_m", "male", "SYNC"));
        }
        assertEquals("boss_m", ClientCosmetics.forEntity(4095).style());
        assertNull(ClientCosmetics.forEntity(4096), "the 4097th player is refused");
        ClientCosmetics.receive(new CosmeticPackets.Sync(new UUID(0, 0), "ninja_m", "female", "SYNC"));
        assertEquals(new CosmeticChoice("ninja_m", CosmeticChoice.Presentation.FEMALE), ClientCosmetics.forEntity(0));
    }

    @Test
    void pendingChoiceFileIsReadSavedAndDiscarded() throws Exception {
        assertNull(new PendingCosmetic(pending()).get(), "no file");
        Files.createDirectories(pending().getParent());
        // A line with only a style, or with a presentation that is neither known value, reads as
        // no choice.
        for (String broken : new String[] {"classic_m", "classic_m both"}) {
            Files.writeString(pending(), broken);
            assertNull(new PendingCosmetic(pending()).get(), broken);
        }
        CosmeticChoice girl = new CosmeticChoice("classic_m", CosmeticChoice.Presentation.FEMALE);
        PendingCosmetic choice = new PendingCosmetic(pending());
        assertTrue(choice.save(girl));
        assertEquals(girl, new PendingCosmetic(pending()).get());
        // Acknowledging a different choice leaves the file; only the matching choice deletes it.
        choice.acknowledged(CosmeticChoice.DEFAULT);
        assertEquals(girl, new PendingCosmetic(pending()).get(), "another choice is no acknowledgement");
        choice.acknowledged(girl);
        assertNull(choice.get());
        assertFalse(Files.exists(pending()));
        // The pending path is made a regular file, so nothing can be written beneath it: save
        // returns false, but get still answers from memory.
        PendingCosmetic unwritable = new PendingCosmetic(pending().resolve("under-a-file"));
        Files.writeString(pending(), "");
        assertFalse(unwritable.save(girl));
        assertEquals(girl, unwritable.get(), "kept for this session");
    }

    @Test
    void parseRefusesUnknownStylesAndPresentations() {
        assertEquals(Optional.of(new CosmeticChoice("boss_m", CosmeticChoice.Presentation.MALE)), CosmeticChoice.parse("boss_m", "male"));
        // The settings' default style with "male" parses to exactly CosmeticChoice.DEFAULT.
        assertEquals(Optional.of(CosmeticChoice.DEFAULT), CosmeticChoice.parse(WardrobeSettings.DEFAULT.styleId(), "male"));
        assertEquals(Optional.empty(), CosmeticChoice.parse("dragon", "male"));
        // Presentation matching is case-sensitive, so "MALE" is refused.
        assertEquals(Optional.empty(), CosmeticChoice.parse("boss_m", "MALE"));
    }
}
