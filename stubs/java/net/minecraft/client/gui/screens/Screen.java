// Stand-in for Minecraft's screen: widgets, focus, mouse and key dispatch (Tab moves focus, Esc closes), narration.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen implements GuiEventListener {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    protected final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Opens or resizes the screen: rebuilds every widget for the new size, then lets mods add theirs. */
    public final void init(int width, int height) {
        minecraft = Minecraft.getInstance();
        font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
        // Only the Post event is fired; NeoForge also posts Init.Pre before the widgets are built.
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this));
    }

    protected void init() {}

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void tick() {}

    public void removed() {}

    public void onClose() {
        minecraft.setScreenAndShow(null);
    }

    public Component getNarrationMessage() {
        return title;
    }

    /** The screen's narration followed by the focused widget's. */
    public String narration() {
        String widget = focused instanceof AbstractWidget abstractWidget ? abstractWidget.narration() : "";
        return getNarrationMessage().getString() + (widget.isEmpty() ? "" : " " + widget);
    }

    public void triggerImmediateNarration(boolean onlyChanged) {
        // onlyChanged is ignored; Minecraft skips unchanged parts when it is true.
        minecraft.getNarrator().saySystemNow(Component.literal(narration()));
    }

    /** A plain dark fill, then the event that lets mods paint their own backdrop. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // A flat fill where Minecraft draws a blurred panorama or a translucent backdrop.
        graphics.fill(0, 0, width, height, 0xFF101010);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Background(this, graphics, mouseX, mouseY, delta));
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (Renderable renderable : renderables) renderable.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                // The action may have closed this screen; focus is only kept on a live child.
                if (children.contains(child)) setFocused(child);
                if (event.button() == 1) setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        setDragging(false);
        return focused != null && focused.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return focused != null && dragging && focused.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Esc always closes here; Minecraft first asks shouldCloseOnEsc, which some screens turn
        // off.
        if (event.input() == 41) {
            onClose();
            return true;
        }
        // Tab only steps forward through widgets in add order; in Minecraft Shift+Tab steps back.
        if (event.input() == 43) {
            List<GuiEventListener> focusable = children.stream().filter(AbstractWidget.class::isInstance).toList();
            if (focusable.isEmpty()) return false;
            setFocused(focusable.get((focusable.indexOf(focused) + 1) % focusable.size()));
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    @Override
    public boolean charTyped(char character) {
        return focused != null && focused.charTyped(character);
    }
}
