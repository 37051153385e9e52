/*
 * Checks, through the text answers of Game commands, that joining the companion server swaps the
 * vanilla player body for the MONKEY model while armour, cape, elytra and held item are refitted
 * around it. The helpers pick one "submit" line by texture and read its vertex count and x bounds
 * from it. companion() returns a game that has already joined and ticked, so the synced choice is
 * in place before "avatar" is sent. The visibility rules are tested directly on
 * MonkeyVisibility.resolve, without starting a game.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 17-22: the player drawn as a BlockMonkey, with the mixins applied by the start's class loader. */
class AvatarTest {
    /**
     * Matched as a substring, so it finds both "submit entity_cutout(...)" and "submit
     * outline(...)" lines for the model.
     */
    private static final String MONKEY = "(primalrealms_ui:player/classic_cute_male)";
    @TempDir Path directory;

    /**
     * A missing texture throws an AssertionError that lists the whole answer, so a bare call also
     * works as a presence assertion.
     */
    private static String line(List<String> submissions, String texture) {
        return submissions.stream().filter(line -> line.contains(texture)).findFirst().orElseThrow(() ->
                new AssertionError(texture + " not in " + submissions));
    }

    private static int vertices(String line) {
        // The pattern needs a space on each side of "vertices=N"; a line without that match comes
        // back unchanged and parseInt throws.
        return Integer.parseInt(line.replaceAll(".* vertices=(\\d+) .*", "$1"));
    }

    /** The submission's x bounds, min then max. */
    private static double[] x(String line) {
        // For a line holding "bounds x -0.5..0.5 y ..." this yields [-0.5, 0.5], min first.
        String[] bounds = line.replaceAll(".* bounds x (\\S+)\\.\\.(\\S+) y .*", "$1 $2").split(" ");
        return new double[] {Double.parseDouble(bounds[0]), Double.parseDouble(bounds[1])};
    }

    private static Game companion(Path directory) throws Exception {
        Game game = Game.started(directory);
        // With no argument, "join" connects to the companion server rather than a vanilla one.
        game.send("join");
        game.send("tick");
        return game;
    }

    @Test
    void monkeyReplacesTheVanillaBodyAndCarriesArmourCapeElytraAndItem() throws Exception {
        Game game = Game.started(directory);
        game.send("join vanilla");
        List<String> vanilla = game.send("avatar");
        assertTrue(vanilla.stream().noneMatch(line -> line.contains("primalrealms_ui")), "no cosmetic stays vanilla");
        // The vanilla armour count, used below as the baseline that the monkey's leg strips must
        // exceed.
        assertEquals(144, vertices(line(vanilla, "armor/iron_outer")));
        game.send("join");
        game.send("tick");
        List<String> monkey = game.send("avatar");
        assertTrue(monkey.stream().noneMatch(line -> line.contains("skin/player")), "vanilla body skipped");
        assertTrue(vertices(line(monkey, "entity_cutout" + MONKEY)) > 0);
        // Legs leave through the leg emitter in half-pixel strips.
        assertTrue(vertices(line(monkey, "armor/iron_outer")) > 144);
        // Comparing x extents gives the nesting: outer armour wider than the body, inner armour
        // narrower than the outer.
        double[] body = x(line(monkey, MONKEY)), outer = x(line(monkey, "armor/iron_outer")), inner = x(line(monkey, "armor/iron_inner"));
        assertTrue(outer[0] < body[0] && outer[1] > body[1], "outer armour stands outside the monkey");
        assertTrue(inner[0] > outer[0] && inner[1] < outer[1], "inner armour inside the outer");
        // Each layer must be drawn differently than on the vanilla join, which shows it was
        // refitted to the monkey rather than left as is.
        for (String fitted : List.of("armor/iron_outer", "armor/iron_inner", "minecraft:cape", "minecraft:elytra", "item/stick")) {
            assertNotEquals(line(vanilla, fitted), line(monkey, fitted), fitted);
        }
    }

    @Test
    void poseAndVisibilityFollowTheRenderState() throws Exception {
        Game game = companion(directory);
        String standing = line(game.send("avatar"), MONKEY);
        assertNotEquals(standing, line(game.send("avatar crouch"), MONKEY));
        // Invisibility changes the model's render type to translucent rather than dropping it.
        assertTrue(line(game.send("avatar invisible"), MONKEY).startsWith("submit entity_translucent") );
        assertTrue(vertices(line(game.send("avatar spectator"), MONKEY)) < vertices(standing), "head only");
        List<String> glowing = game.send("avatar glowing");
        // Glowing adds an outline submission and keeps the normal cutout one.
        assertTrue(glowing.stream().anyMatch(line -> line.startsWith("submit outline" + MONKEY)));
        assertTrue(glowing.stream().anyMatch(line -> line.startsWith("submit entity_cutout" + MONKEY)));
    }

    @Test
    void visibilityRules() {
        // A zero last argument with both flags true hides the model; the same flags with a nonzero
        // last argument give only the third field true.
        assertTrue(MonkeyVisibility.resolve(true, true, 0).hidden());
        assertEquals(new MonkeyVisibility(false, false, true), MonkeyVisibility.resolve(true, true, 0xFF0000));
        assertEquals(new MonkeyVisibility(true, true, false), MonkeyVisibility.resolve(true, false, 0));
        assertEquals(new MonkeyVisibility(true, false, false), MonkeyVisibility.resolve(false, true, 0));
    }

    @Test
    void firstPersonArmIsTheMonkeyArm() throws Exception {
        Game game = Game.started(directory);
        game.send("join vanilla");
        List<String> vanilla = game.send("arm right");
        // On a vanilla join the game's own arm is kept and drawn with the player skin.
        assertFalse(vanilla.contains("vanilla arm cancelled"));
        line(vanilla, "skin/player");
        game.send("join");
        game.send("tick");
        // Both hands must be cancelled and redrawn with the monkey texture.
        for (String side : List.of("left", "right")) {
            List<String> monkey = game.send("arm " + side);
            assertTrue(monkey.contains("vanilla arm cancelled"), side);
            line(monkey, MONKEY);
        }
    }
}
