// Stand-in for NeoForge's first-person arm event: cancelling it skips the vanilla arm.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class RenderArmEvent extends Event implements ICancellableEvent {
    /** The first-person player's render state. */
    public static final class PlayerRenderState {
        public AvatarRenderState avatarRenderState;
    }

    private final PoseStack poseStack;
    private final SubmitNodeCollector collector;
    private final int light;
    private final PlayerRenderState player;
    private final HumanoidArm arm;
    private final ModelPart armPart;

    public RenderArmEvent(PoseStack poseStack, SubmitNodeCollector collector, int light, PlayerRenderState player,
            HumanoidArm arm, ModelPart armPart) {
        this.poseStack = poseStack;
        this.collector = collector;
        this.light = light;
        this.player = player;
        this.arm = arm;
        this.armPart = armPart;
    }

    public PoseStack getPoseStack() { return poseStack; }
    public SubmitNodeCollector getSubmitNodeCollector() { return collector; }
    public int getLightCoords() { return light; }
    public PlayerRenderState getPlayerRenderState() { return player; }
    public HumanoidArm getArm() { return arm; }
    public ModelPart getArmPart() { return armPart; }
}
