/*
 * Shows a preview of a WardrobeModel, rendered into a pixel array, that can be turned, together
 * with buttons to select, clone, add, delete, paint and transform its parts, step or pause the
 * animation clock, and export or reload the creation as zip files in a folder under the game
 * directory. The model, settings and selected index are fields shared by the button actions and by
 * extractRenderState, which advances time and redraws the preview texture. Child screens receive
 * this screen as parent, so returning to it keeps the same session.
 */
package com.raldelor.ui;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.FMLPaths;

public final class WardrobeStudioScreen extends Screen {
    private final Screen parent;
    private WardrobeSettings settings; private WardrobeModel model; private DynamicTexture preview;
    private final Identifier image = Identifier.fromNamespaceAndPath("primalrealms_ui", "studio_preview");
    private int selected; private double yaw = -25; private double time; private boolean playing = true;
    private long previous, lastFrame; private String status = ""; private int deleteArmed = -1; private long deleteUntil;
    /**
     * If loading throws, model stays null, so init adds only the Back button and the status text
     * explains the problem.
     */
    public WardrobeStudioScreen(Screen parent, WardrobeSettings settings) { super(Component.literal("BlockMonkey Studio")); this.parent=parent; this.settings=settings; try { model=WardrobeModel.load(settings);} catch(Exception e){status="Local model could not load.";} }

    private void button(int row,int column,String text,Runnable action) {
        // Narrow columns show shortened labels; tooltip and narration keep the full text
        int x=width/2+4, w=Math.max(68,(width-x-12)/2); String shown=w<90 ? switch(text){case "Previous part"->"Prev part";case "Export creation"->"Export";default->text;} : text;
        // Narration is spoken only if the action left this screen open, so actions that switch to
        // another screen do not announce this one.
        addRenderableWidget(Button.builder(Component.literal(shown), b -> { action.run(); if (minecraft.gui.screen()==this) minecraft.getNarrator().saySystemNow(getNarrationMessage()); }).bounds(x+column*(w+4),38+row*22,w,20).tooltip(Tooltip.create(Component.literal(text))).createNarration(s -> Component.literal(text)).build());
    }

    public Component getNarrationMessage() {
        MutableComponent narration = Component.literal("BlockMonkey Studio. ");
        // Skipped when there is no model or no parts, because model.cubes.get(selected) would fail
        // on an empty list.
        if (model != null && !model.cubes.isEmpty()) {
            narration.append("Part " + (selected + 1) + " of " + model.cubes.size() + ": " + model.cubes.get(selected).id + ". ");
        }
        if (!status.isEmpty()) {
            narration.append(status);
        }
        return narration;
    }

    @Override protected void init() {
        if(model!=null){
            button(0,0,"Turn left",()->yaw-=30); button(0,1,"Turn right",()->yaw+=30);
            button(1,0,"Play / pause",()->playing=!playing);
            // Picks the BlockMonkey-*.zip with the latest modification time; a missing folder or
            // no match makes Files.list or orElseThrow throw, and the catch then keeps the current
            // model and settings. selected and time reset because the loaded model may have fewer
            // parts.
            button(1,1,"Load latest",()->{ try(Stream<Path> files=Files.list(FMLPaths.GAMEDIR.get().resolve("primalrealms-ui-exports"))){ var loaded=WardrobeExport.read(files.filter(p->p.getFileName().toString().startsWith("BlockMonkey-")&&p.toString().endsWith(".zip")).max(Comparator.comparingLong(p->p.toFile().lastModified())).orElseThrow()); model=loaded.model(); settings=loaded.settings(); selected=0; time=0; status="Loaded local creation."; }catch(Exception e){status="No valid local export found; session retained.";} });
            // Wraps in both directions: with 5 parts, Previous from 0 gives (0+5-1)%5 = 4 and Next
            // from 4 gives 0; adding the size first keeps the left operand non-negative.
            button(2,0,"Previous part",()->selected=(selected+model.cubes.size()-1)%model.cubes.size()); button(2,1,"Next part",()->selected=(selected+1)%model.cubes.size());
            // Clone stops at 128 parts and selects the new copy, which copyCube leaves at the end
            // of the list.
            button(3,0,"Paint faces",()->minecraft.setScreenAndShow(new TextureEditorScreen(this,model.cubes.get(selected)))); button(3,1,"Clone part",()->{if(model.cubes.size()<128){model.copyCube(selected);selected=model.cubes.size()-1;}});
            // Deletion needs two presses on the same part within 3 seconds on the nanoTime clock;
            // a press on another part, or after the window has passed, only re-arms. The last
            // remaining part cannot be deleted, and selected is clamped so that deleting the final
            // index moves the selection to the new last part.
            button(4,0,"Add cube",()->{if(model.cubes.size()<128){WardrobeModel.Cube c=model.copyCube(selected); c.feature=null; c.visible=true; c.size=new double[]{2,2,2}; c.offset=new double[]{0,0,0}; c.rotation=new double[]{0,0,0};selected=model.cubes.size()-1;}}); button(4,1,"Delete part",()->{if(model.cubes.size()>1){long now=System.nanoTime(); if(deleteArmed==selected&&now<=deleteUntil){model.cubes.remove(selected);selected=Math.min(selected,model.cubes.size()-1);deleteArmed=-1;status="Part deleted.";}else{deleteArmed=selected;deleteUntil=now+3_000_000_000L;status="Press Delete part again within 3 seconds to confirm.";}}});
            button(5,0,"Transform",()->minecraft.setScreenAndShow(new PartTransformScreen(this,model.cubes.get(selected)))); button(5,1,"Export creation",()->{try{status="Export saved: "+WardrobeExport.write(FMLPaths.GAMEDIR.get().resolve("primalrealms-ui-exports"),model,settings).getFileName();}catch(Exception e){status="Export failed; creation remains in this session.";}});
            // Stepping pauses playback so the clock does not advance the manually set time; time
            // never drops below zero.
            button(6,0,"Step -0.1s",()->{playing=false;time=Math.max(0,time-.1);}); button(6,1,"Step +0.1s",()->{playing=false;time+=.1;});
        }
        addRenderableWidget(Button.builder(Component.literal("Back (keep session)"),b->onClose()).bounds(8,height-25,150,20).build());
    }
    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float partial){
        // Time added per frame is capped at 0.1 s so that a stall does not jump the animation, and
        // a previous value of 0 means the first frame after opening adds nothing.
        JungleTheme.screen(g,width,height,settings.highContrast()); g.centeredText(font,"BLOCKMONKEY · LOCAL CREATION STUDIO",width/2,12,0xFFFFD565); long now=System.nanoTime(); if(previous!=0&&playing&&!settings.reducedMotion())time+=Math.min(.1,(now-previous)/1_000_000_000.0); previous=now;
        // The 192x192 texture is created lazily and re-rendered at most once every 100 ms; pixels
        // are row-major, at index y*192+x. The blit scales it to a square whose side is limited by
        // half the width and by the height minus 110.
        if(model!=null){ if(preview==null){preview=new DynamicTexture("BlockMonkey local preview",192,192,true); minecraft.getTextureManager().register(image,preview);} if(now-lastFrame>100_000_000L){int[] pixels=WardrobeMesh.render(model,settings,time,192,192,yaw); for(int y=0;y<192;y++)for(int x=0;x<192;x++)preview.getPixels().setPixel(x,y,pixels[y*192+x]); preview.upload(); lastFrame=now;} int side=Math.min(width/2-12,height-110); g.blit(RenderPipelines.GUI_TEXTURED,image,8,35,0,0,side,side,192,192,192,192);
            g.text(font,"Part "+(selected+1)+" / "+model.cubes.size(),8,height-65,0xFFF5F0D9); g.text(font,font.plainSubstrByWidth(model.cubes.get(selected).id,Math.max(1,width/2-20)),8,height-53,0xFFF5F0D9); }
        g.text(font,font.plainSubstrByWidth(status,width-16),8,height-38,0xFFFFD565); super.extractRenderState(g,mx,my,partial); }
    @Override public void onClose(){minecraft.setScreenAndShow(parent);}
    /**
     * Releasing the texture lets the next frame create and register it again, and resetting
     * previous keeps time spent in a child screen from being counted.
     */
    @Override public void removed(){if(preview!=null){minecraft.getTextureManager().release(image);preview=null;} previous=0;}
}
