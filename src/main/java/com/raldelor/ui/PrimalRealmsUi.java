/*
 * Client-only mod entry point that attaches the player cosmetic layer, cosmetic payload
 * registration, client cosmetic ticking and menu hooks to the mod and game event buses. Incoming
 * cosmetic Sync payloads reach ClientCosmetics on the main client thread. The vanilla title screen
 * is swapped for the jungle one, vanilla menu screens get a jungle backdrop, and title and pause
 * screens gain a button opening the realm home page.
 */
package com.raldelor.ui;

import com.raldelor.cosmetics.CosmeticPackets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@Mod(value = "primalrealms_ui", dist = Dist.CLIENT)
public final class PrimalRealmsUi {
    /**
     * Registration and layer events go on the mod bus, per-frame and screen events on the game
     * bus.
     */
    public PrimalRealmsUi(IEventBus modBus) {
        modBus.addListener(MonkeyPlayerLayer::addLayers);
        NeoForge.EVENT_BUS.addListener(MonkeyPlayerLayer::arm);
        modBus.addListener(PrimalRealmsUi::clientPayloads);
        modBus.addListener(CosmeticPackets::register);
        NeoForge.EVENT_BUS.addListener(ClientCosmetics::tick);
        NeoForge.EVENT_BUS.addListener(PrimalRealmsUi::screenReady);
        NeoForge.EVENT_BUS.addListener(PrimalRealmsUi::opening);
        NeoForge.EVENT_BUS.addListener(PrimalRealmsUi::background);
    }

    private static void clientPayloads(RegisterClientPayloadHandlersEvent event) {
        // enqueueWork runs receive on the main client thread rather than the network thread the
        // handler is called on.
        event.register(CosmeticPackets.Sync.TYPE,
                (CosmeticPackets.Sync payload, IPayloadContext context) ->
                        context.enqueueWork(() -> ClientCosmetics.receive(payload)));
    }

    private static void opening(ScreenEvent.Opening event) {
        // Exact class match, so subclasses of TitleScreen pass through unreplaced, and a null new
        // screen is left alone.
        if (event.getNewScreen() != null && event.getNewScreen().getClass() == TitleScreen.class) {
            event.setNewScreen(new JungleTitleScreen());
        }
    }

    /** Paints the jungle backdrop behind vanilla menu screens; title, chat and container screens are skipped. */
    private static void background(ScreenEvent.Render.Background event) {
        var screen = event.getScreen();
        if (screen instanceof TitleScreen || screen instanceof ChatScreen
                || screen instanceof AbstractContainerScreen<?>) return;
        // The package prefix also covers vanilla subpackages, so screens from other mods keep
        // their own background; high contrast follows the saved menu settings.
        if (screen.getClass().getPackageName().startsWith("net.minecraft.client.gui.screens")) {
            JungleTheme.background(event.getGuiGraphics(), screen.width, screen.height,
                    RealmScreen.menuSettings().highContrast());
        }
    }

    private static void screenReady(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        // The jungle title screen only gets the button when it is showing native menus.
        if (screen instanceof JungleTitleScreen jungle && !jungle.nativeMenus()) return;
        if (screen instanceof TitleScreen || screen instanceof PauseScreen) {
            // Button width is the screen width minus 16, held between 60 and 112: 100 gives 84,
            // 300 gives 112, 50 gives 60.
            int width = Math.min(112, Math.max(60, screen.width - 16));
            event.addListener(Button.builder(
                    Component.literal("Primal Realms"),
                    button -> Minecraft.getInstance().setScreenAndShow(
                            new RealmScreen(screen, RealmScreen.Page.HOME))).bounds(8, 8, width, 20).build());
        }
    }
}
