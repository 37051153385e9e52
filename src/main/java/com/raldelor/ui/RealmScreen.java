/*
 * Multi-page realm menu: HOME shows buttons that open each other page as a new RealmScreen with
 * this one as parent, while APPEARANCE and WARDROBE show toggle buttons editing the shared
 * WardrobeSettings kept by a lazily created UiPreferences file store. Each edit goes through
 * change(), which stores the settings, rebuilds every widget so labels show new values, and
 * records the control id that had focus so tick() can refocus it and re-narrate. Every page draws
 * fixed copy text and any preferences error, the wardrobe page adds the cosmetic status, and Back
 * returns to the parent.
 */
package com.raldelor.ui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.fml.loading.FMLPaths;

public final class RealmScreen extends Screen {
    /**
     * The label doubles as the screen title, the HOME button text and the start of narration.
     */
    public enum Page {
        HOME("The Canopy"),
        GUIDE("Field Guide"),
        WARDROBE("BlockMonkey Wardrobe"),
        CLASSES("Classes"),
        CLANS("Clan Lodge"),
        QUESTS("Expedition Journal"),
        MARKET("Banana Bazaar"),
        MAP("Expedition Map"),
        APPEARANCE("Appearance");

        final String label;
        Page(String label) { this.label = label; }
    }

    /**
     * Holder class: the preferences file is opened only when INSTANCE is first read, and then
     * shared by every RealmScreen.
     */
    private static final class Preferences {
        static final UiPreferences INSTANCE = new UiPreferences(
                FMLPaths.CONFIGDIR.get().resolve("primalrealms-ui.properties"));
    }

    public static WardrobeSettings menuSettings() {
        return Preferences.INSTANCE.get();
    }

    /**
     * Stores the chosen style and also queues the full settings with ClientCosmetics.
     */
    public static void selectMenuSkin(String style) {
        WardrobeSettings selected = Preferences.INSTANCE.get().withStyleId(style);
        Preferences.INSTANCE.update(selected);
        ClientCosmetics.queue(selected);
    }

    private final Screen parent;
    private final Page page;
    /**
     * Maps control ids to their current buttons; init() clears it, so after a rebuild it holds
     * only the new buttons.
     */
    private final Map<Integer, Button> controls = new HashMap<>();
    /**
     * Id of the control whose action is running, or -1; lets change() know the source even when
     * the click did not move focus.
     */
    private int activeControl = -1;
    /**
     * Control id to refocus on the next tick, or -1 when nothing is pending.
     */
    private int focusAfterRebuild = -1;
    private WardrobeStudioScreen studio;
    /**
     * Settings the cached studio was built from, used to decide whether it can be reused.
     */
    private WardrobeSettings studioSettings;

    /**
     * Read on every call, so labels and actions always see the latest stored settings.
     */
    private WardrobeSettings settings() { return Preferences.INSTANCE.get(); }

    private void change(WardrobeSettings updated) {
        // The id must be found before rebuilding, since rebuildWidgets replaces every button: the
        // running control first, else the control holding keyboard focus, else -1.
        int focused = activeControl >= 0 ? activeControl : controls.entrySet().stream()
                .filter(entry -> entry.getValue() == getFocused()).map(Map.Entry::getKey).findFirst().orElse(-1);
        Preferences.INSTANCE.update(updated);
        rebuildWidgets();
        // Set after the rebuild so tick() looks the id up among the new buttons.
        focusAfterRebuild = focused;
    }

    @Override
    public void tick() {
        super.tick();
        // A single pending request is consumed and cleared; an id not shown on this page yields
        // null and focus is left unchanged.
        if (focusAfterRebuild < 0) return;
        Button focus = controls.get(focusAfterRebuild);
        focusAfterRebuild = -1;
        if (focus != null) setFocused(focus);
        // Re-narrates so the changed label is announced.
        triggerImmediateNarration(false);
    }

    public RealmScreen(Screen parent, Page page) {
        super(Component.literal(page.label));
        this.parent = parent;
        this.page = page;
    }

    @Override
    protected void init() {
        controls.clear();
        if (page == Page.HOME) {
            Page[] destinations = {Page.GUIDE, Page.WARDROBE, Page.CLASSES, Page.CLANS,
                    Page.QUESTS, Page.MARKET, Page.MAP, Page.APPEARANCE};
            // Example: width 400 gives buttonWidth 160 and left 36, so the two columns start at x
            // 36 and 204 and the four rows at y 55, 77, 99 and 121.
            int buttonWidth = Math.min(160, (width - 36) / 2);
            int left = width / 2 - buttonWidth - 4;
            for (int i = 0; i < destinations.length; i++) {
                Page destination = destinations[i];
                addRenderableWidget(Button.builder(Component.literal(destination.label),
                        button -> minecraft.setScreenAndShow(new RealmScreen(this, destination)))
                        .bounds(left + i % 2 * (buttonWidth + 8), 55 + i / 2 * 22, buttonWidth, 20).build());
            }
        } else if (page == Page.APPEARANCE) {
            control(0, "High contrast: " + settings().highContrast(),
                    () -> change(settings().withHighContrast(!settings().highContrast())));
            control(1, "Reduced motion: " + settings().reducedMotion(),
                    () -> change(settings().withReducedMotion(!settings().reducedMotion())));
        } else if (page == Page.WARDROBE) {
            control(0, "Catalogue: " + settings().styleId(),
                    () -> minecraft.setScreenAndShow(new WardrobeCatalogueScreen(this,
                            id -> change(settings().withStyleId(id)))));
            control(1, settings().historical() ? "Face: original source"
                    : "Expression: " + settings().expression(), () -> {
                // Moves to the next expression, wrapping after the sixth; in historical mode the
                // button does nothing.
                if (!settings().historical()) change(settings().withExpression(WardrobeSettings.Expression.values()[
                        (settings().expression().ordinal() + 1) % 6]));
            });
            control(2, "Presentation: " + settings().presentation(), () -> change(
                    settings().withPresentation(settings().presentation() == WardrobeSettings.Presentation.BOY
                            ? WardrobeSettings.Presentation.GIRL : WardrobeSettings.Presentation.BOY)));
            control(3, "Lashes: " + settings().lashes(),
                    () -> change(settings().withLashes(!settings().lashes())));
            control(4, "Bow: " + settings().bow(),
                    () -> change(settings().withBow(!settings().bow())));
            control(5, "Glint: " + settings().glint(),
                    () -> change(settings().withGlint(!settings().glint())));
            control(6, "Blush: " + settings().blush(),
                    () -> change(settings().withBlush(!settings().blush())));
            // Steps by 10 milli (0.01) and wraps to the minimum once the value reaches or passes
            // the maximum.
            control(7, "Head size: " + settings().headScaleMilli() / 1000.0,
                    () -> change(settings().withHeadScaleMilli(settings().headScaleMilli() >= WardrobeSettings.MAX_HEAD_SCALE
                            ? WardrobeSettings.MIN_HEAD_SCALE : settings().headScaleMilli() + 10)));
            // Cycles through the settings' animation list; if the current animation is missing,
            // indexOf gives -1 and the cycle restarts at the first entry.
            control(8, "Animation: " + settings().animation(), () -> change(
                    settings().withAnimation(settings().animations().get((settings().animations()
                            .indexOf(settings().animation()) + 1) % settings().animations().size()))));
            // Position depends on the id, not call order: id 10 sits in the left column of row
            // five, below id 9 in the right column of row four.
            control(10, "Equip source model", () -> {
                // The status is narrated whether or not equipping was accepted.
                if (!ClientCosmetics.equip(settings()))
                    ClientCosmetics.status = "This server does not provide cosmetic selection.";
                minecraft.getNarrator().saySystemNow(Component.literal(ClientCosmetics.status));
            });
            control(9, "Open creation studio", () -> {
                // The studio is reused only while settings are unchanged since it was built; any
                // edit makes the next press build a fresh one.
                if (studio == null || !settings().equals(studioSettings)) {
                    studioSettings = settings();
                    studio = new WardrobeStudioScreen(this, studioSettings);
                }
                minecraft.setScreenAndShow(studio);
            });
        } else if (page == Page.MAP) {
            // Sits below the page's three lines of copy.
            addRenderableWidget(Button.builder(Component.literal("Artwork preview"),
                    button -> minecraft.setScreenAndShow(new ExpeditionPreviewScreen(this)))
                    .bounds(width / 2 - 80, 101, 160, 20).build());
        }
        // Added on every page, after any page controls.
        addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose())
                .bounds(width / 2 - 60, height - 25, 120, 20).build());
    }

    private void control(int id, String message, Runnable action) {
        // Layout by id: even ids in the left column, odd in the right, two per row. Example: width
        // 400 gives 188-wide buttons at x 9 and 203, with rows at y 54, 76, 98 and so on.
        int width = Math.min(220, (this.width - 24) / 2);
        Button button = addRenderableWidget(Button.builder(Component.literal(message), b -> {
                activeControl = id;
                // The finally block clears the active id even if the action throws.
                try { action.run(); } finally { activeControl = -1; }
            }).bounds(this.width / 2 - width - 3 + id % 2 * (width + 6), 54 + id / 2 * 22, width, 20).build());
        controls.put(id, button);
    }

    @Override
    public void onClose() { minecraft.setScreenAndShow(parent); }

    @Override
    public Component getNarrationMessage() {
        // Narration mirrors what is drawn: the label, the page copy or the HOME tagline, the
        // wardrobe status and any preferences error.
        MutableComponent message = Component.literal(page.label).append(". ");
        if (page == Page.HOME) message.append("Go wild. Build your realm.");
        else message.append(String.join(" ", copy(page)));
        if (page == Page.WARDROBE && !ClientCosmetics.status.isEmpty())
            message.append(" ").append(ClientCosmetics.status);
        if (!Preferences.INSTANCE.error().isEmpty())
            message.append(" Error: ").append(Preferences.INSTANCE.error());
        return message;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        JungleTheme.screen(graphics, width, height, settings().highContrast());
        graphics.centeredText(font, "MONKEY BUSINESS: PRIMAL REALMS", width / 2, 13, 0xFFFFD565);
        graphics.centeredText(font, page.label, width / 2, 30, 0xFFF5F0D9);
        if (page == Page.HOME) {
            graphics.centeredText(font, "Go wild. Build your realm.", width / 2, 43, 0xFFC7CFBE);
        } else {
            // APPEARANCE copy starts below its single row of toggles; WARDROBE copy sits above its
            // controls at y 54.
            int y = page == Page.APPEARANCE ? 92 : page == Page.WARDROBE ? 43 : 58;
            for (String line : copy(page)) {
                // Each line is cut to the screen width minus a 16-pixel margin rather than
                // wrapped.
                graphics.centeredText(font, font.plainSubstrByWidth(line, width - 16), width / 2, y, 0xFFF5F0D9);
                y += 13;
            }
        }
        if (page == Page.WARDROBE) graphics.centeredText(font,
                font.plainSubstrByWidth(ClientCosmetics.status, width - 16), width / 2, height - 52, 0xFFFFD565);
        String error = Preferences.INSTANCE.error();
        if (!error.isEmpty()) {
            graphics.centeredText(font, font.plainSubstrByWidth(error, width - 16), width / 2,
                    height - 39, 0xFFFFD565);
        }
        // Drawn last so widgets paint over the background and text.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /**
     * Fixed copy for each page; HOME falls to the empty default because it is drawn and narrated
     * separately.
     */
    private static List<String> copy(Page page) {
        return switch (page) {
            case GUIDE -> List.of("Explore, observe and build your realm.",
                    "Keep wildlife and mode rules in mind.", "Guide data awaits a verified server adapter.");
            case WARDROBE -> List.of("Edits export locally; Equip saves the source skin.");
            case CLASSES -> List.of("Class choices belong to the server.",
                    "Selection and respec are unavailable", "until a verified class adapter is connected.");
            case CLANS -> List.of("Clan and territory state is server-owned.",
                    "No member list or land claim is fabricated.", "Server adapter not connected.");
            case QUESTS -> List.of("Quest progress and rewards are server-owned.",
                    "No reward claims are sent from this screen.", "Server adapter not connected.");
            case MARKET -> List.of("Mode economies stay separate.",
                    "No shared wallet, checkout or trade is invented.", "Server adapter not connected.");
            case MAP -> List.of("The Canopy expedition map", "No teleport or live map state is fabricated.",
                    "Map adapter not connected.");
            case APPEARANCE -> List.of("Static jungle / temple frame", "No motion effects; native keyboard navigation.");
            default -> List.of();
        };
    }
}
