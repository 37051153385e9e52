/*
 * Draws players as a wardrobe-built model instead of the vanilla skin. `asset` builds each
 * cosmetic choice's model once, bakes its atlas into a registered dynamic texture and caches the
 * result, or records the failure. `submit` draws the animated faces each frame, and `arm` draws
 * first-person arms. `fitArmor`, `fitWings` and `itemInPaw` compute the same bone transforms so
 * that armor, cape, elytra and held items follow the model. The two static maps are shared by
 * every layer instance.
 */
package com.raldelor.ui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.raldelor.cosmetics.CosmeticChoice;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.object.equipment.ElytraModel;
import net.minecraft.client.model.player.PlayerCapeModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;

import org.joml.Matrix4f;

/** Third-person player layer that renders the selected wardrobe model. */
public final class MonkeyPlayerLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * Holds one loaded choice: the model, its base settings, the registered atlas id, the standing
     * and crouching fits, and the ids of every cube hanging under the head bone.
     */
    private record Asset(WardrobeModel model, WardrobeSettings settings, Identifier atlas,
                         PlayerModelFit fit, PlayerModelFit crouchFit, Set<String> headParts) {}
    /**
     * Emits each quad's four vertices in the order the mesh supplies them.
     */
    private static final int[] NATIVE_QUAD_ORDER = {0, 1, 2, 3};
    /**
     * Cache of loaded choices; no code here removes entries, so each texture is built and
     * registered only once per choice.
     */
    private static final Map<CosmeticChoice, Asset> assets = new HashMap<>();
    /**
     * Choices whose load threw. `asset` returns null for them at once instead of retrying the
     * decode and upload every frame.
     */
    private static final Set<CosmeticChoice> failed = new HashSet<>();
    private MonkeyPlayerLayer(AvatarRenderer<AbstractClientPlayer> renderer) {
        super(renderer);
    }
    /**
     * Adds one layer to each player skin renderer the event offers, and skips skin types without a
     * renderer.
     */
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (var type : event.getSkins()) {
            var renderer = event.getPlayerRenderer(type);
            if (renderer != null) renderer.addLayer(new MonkeyPlayerLayer(renderer));
        }
    }
    /**
     * Returns null for a null choice or an earlier failure. Checked exceptions are wrapped inside
     * the lambda because a `Function` cannot throw them. `computeIfAbsent` stores nothing when the
     * lambda throws, so the outer catch records the choice in `failed` and sets a status message
     * instead.
     */
    private static Asset asset(CosmeticChoice choice) {
        if (choice == null || failed.contains(choice)) return null;
        try {
            return assets.computeIfAbsent(choice, value -> {
                try {
                    // `FEMALE` maps to the `GIRL` presentation with bow, lashes and blush on. Any
                    // other presentation gets `BOY` with all three off. The base animation is
                    // `pose`.
                    boolean girl = value.presentation() == CosmeticChoice.Presentation.FEMALE;
                    WardrobeSettings settings = WardrobeSettings.DEFAULT.withStyleId(value.style())
                            .withPresentation(girl ? WardrobeSettings.Presentation.GIRL : WardrobeSettings.Presentation.BOY)
                            .withBow(girl).withLashes(girl).withBlush(girl).withAnimation(WardrobeSettings.Animation.pose);
                    var model = WardrobeModel.load(settings);
                    var fit = PlayerModelFit.from(model, settings);
                    // The exported atlas bytes are decoded as an image and copied pixel by pixel
                    // into a `DynamicTexture` of the same size.
                    var decoded = ImageIO.read(new ByteArrayInputStream(WardrobeExport.atlas(model)));
                    var texture = new DynamicTexture("BlockMonkey player atlas",
                            decoded.getWidth(), decoded.getHeight(), true);
                    for (int y = 0; y < decoded.getHeight(); y++) {
                        for (int x = 0; x < decoded.getWidth(); x++) {
                            texture.getPixels().setPixel(x, y, decoded.getRGB(x, y));
                        }
                    }
                    // Upload runs only after every pixel is set, so the GPU receives the finished
                    // image.
                    texture.upload();
                    // The path is `player/<style>_<wire>`, so each style and presentation pair
                    // registers under its own texture id.
                    var atlas = Identifier.fromNamespaceAndPath("primalrealms_ui",
                            "player/" + value.style() + "_" + value.presentation().wire());
                    Minecraft.getInstance().getTextureManager().register(atlas, texture);
                    // Single pass in definition order: a bone joins the set if it is named `head`
                    // or its parent is already in it. Parents must therefore be listed before
                    // their children. For example, head, then hat (parent head), then bow (parent
                    // hat) collects all three.
                    Set<String> headBones = new HashSet<>();
                    for (var bone : model.definition.bones()) {
                        if (bone.name().equals("head") || headBones.contains(bone.parent())) {
                            headBones.add(bone.name());
                        }
                    }
                    Set<String> headParts = new HashSet<>();
                    // Turns head bones into the ids of the cubes on them. `submit` uses these ids
                    // to keep only the head when the player is spectating.
                    for (var cube : model.cubes) if (headBones.contains(cube.bone)) headParts.add(cube.id);
                    // The crouching fit comes from the same model with the crouch flag set to
                    // true.
                    return new Asset(model, settings, atlas, fit,
                            PlayerModelFit.from(model, settings, true), Set.copyOf(headParts));
                } catch (Exception exception) {
                    throw new IllegalStateException(exception);
                }
            });
        } catch (Exception exception) {
            failed.add(choice);
            ClientCosmetics.status = "Model unavailable; vanilla skin retained.";
            return null;
        }
    }
    /**
     * While crouching, returns a copy whose `fit` field holds `crouchFit`, so callers that read
     * `asset.fit` pick up the crouched fit without checking the state themselves.
     */
    private static Asset assetFor(AvatarRenderState state) {
        Asset value = asset(ClientCosmetics.forEntity(state.id));
        return value == null || !state.isCrouching ? value
                : new Asset(value.model, value.settings, value.atlas,
                        value.crouchFit, value.crouchFit, value.headParts);
    }
    /**
     * True once the choice has loaded. The first call may trigger the load itself, including
     * texture registration.
     */
    public static boolean ready(AvatarRenderState state) {
        return asset(ClientCosmetics.forEntity(state.id)) != null;
    }

    /**
     * Builds pose overrides for the swinging arm. With no swing the main hand is used. An off-hand
     * swing uses the opposite of the main arm, so a left-handed player (`mainArm` `LEFT`) swinging
     * the off hand moves the `RIGHT` arm and passes `false` for left. Time is `ageInTicks / 20`
     * seconds. Swing progress is 0 when nothing is swinging. Item use counts only when it is in
     * the swinging hand.
     */
    private static Map<WardrobeAnimation.Channel, Double> animationOverrides(
            Asset asset, WardrobeSettings settings, AvatarRenderState state) {
        var swingHand = state.currentSwing == null
                ? InteractionHand.MAIN_HAND : state.currentSwing.hand();
        var mainArm = state.mainArm == null ? HumanoidArm.RIGHT : state.mainArm;
        var swingArm = swingHand == InteractionHand.OFF_HAND
                ? mainArm.getOpposite() : mainArm;
        var pose = MonkeyActionPose.overrides(asset.model, settings, state.ageInTicks / 20.0,
                state.yRot, state.xRot, swingArm == HumanoidArm.LEFT,
                state.currentSwing == null ? 0 : state.swingAnimation,
                state.isUsingItem && state.useItemHand == swingHand);
        // The action overrides are then passed through the body pose together with the crouch
        // flag.
        return MonkeyBodyPose.apply(asset.model, pose, state.isCrouching);
    }

    /**
     * Returns false when no asset exists, leaving the vanilla placement in effect. Otherwise it
     * places the item on the paw of the animated model.
     */
    public static boolean itemInPaw(PlayerModel playerModel, AvatarRenderState state,
            HumanoidArm arm, PoseStack poseStack) {
        var asset = assetFor(state);
        if (asset == null) return false;
        // Walk is chosen above a walk speed of 0.05, idle otherwise. `fitArmor`, `fitWings` and
        // `submit` use the same test and settings, so held items, armor and body share one pose.
        var animation = state.walkAnimationSpeed > .05
                ? WardrobeSettings.Animation.walk : WardrobeSettings.Animation.idle;
        var settings = asset.settings.withAnimation(animation)
                .withReducedMotion(RealmScreen.menuSettings().reducedMotion());
        var transforms = WardrobeMesh.boneTransforms(asset.model, settings,
                state.ageInTicks / 20.0, animationOverrides(asset, settings, state));
        var fit = PawItemFit.from(asset.model, asset.fit, transforms,
                arm == HumanoidArm.LEFT);
        // The root transform is applied first, so the paw matrix is expressed relative to the
        // model root.
        playerModel.root().translateAndRotate(poseStack);
        poseStack.mulPose(new Matrix4f().set(fit.matrix()));
        return true;
    }

    /**
     * Gives each armor part a transform taken from its matching model cube. Legs use their own leg
     * fit. Cape models also receive the back fit on the body part.
     */
    public static void fitArmor(HumanoidModel<?> model, AvatarRenderState state) {
        var asset = assetFor(state);
        if (asset == null) return;
        var animation = state.walkAnimationSpeed > .05
                ? WardrobeSettings.Animation.walk : WardrobeSettings.Animation.idle;
        var settings = asset.settings.withAnimation(animation)
                .withReducedMotion(RealmScreen.menuSettings().reducedMotion());
        var transforms = WardrobeMesh.boneTransforms(asset.model, settings,
                state.ageInTicks / 20.0,
                animationOverrides(asset, settings, state));
        // Each named cube must exist and be visible in the model, otherwise `orElseThrow` throws
        // during rendering.
        fitPart(asset, transforms, model.head, "head_main");
        fitPart(asset, transforms, model.body, "torso_main");
        fitPart(asset, transforms, model.leftArm, "arm_left_cube");
        fitPart(asset, transforms, model.rightArm, "arm_right_cube");
        fitLeg(asset, transforms, model.leftLeg, true);
        fitLeg(asset, transforms, model.rightLeg, false);
        if (model instanceof PlayerCapeModel) fitBackPart(asset, transforms, model.body, false);
    }

    /**
     * Anchors the elytra root to the torso cube, using the same back fit as the cape but with the
     * wing offset.
     */
    public static void fitWings(ElytraModel model, AvatarRenderState state) {
        var asset = assetFor(state);
        if (asset == null) return;
        var animation = state.walkAnimationSpeed > .05
                ? WardrobeSettings.Animation.walk : WardrobeSettings.Animation.idle;
        var settings = asset.settings.withAnimation(animation)
                .withReducedMotion(RealmScreen.menuSettings().reducedMotion());
        var transforms = WardrobeMesh.boneTransforms(asset.model, settings,
                state.ageInTicks / 20.0,
                animationOverrides(asset, settings, state));
        fitBackPart(asset, transforms, model.root(), true);
    }

    /**
     * Uses the torso cube's full transform and a fixed box with origin (0,6,0) and size (8,12,4),
     * ignoring the part's own box. For wings, the matrix is wrapped in a translation of -0.125 and
     * then +0.125 on z, which applies it about a point shifted 0.125 along z.
     */
    private static void fitBackPart(Asset asset, Map<String, double[]> transforms,
                                    ModelPart part, boolean wing) {
        var torso = asset.model.cubes.stream().filter(value ->
                value.visible && value.id.equals("torso_main")).findFirst().orElseThrow();
        // The torso cube's matrix is its bone transform multiplied by the cube's own offset,
        // rotation and size matrix.
        var boneTransform = WardrobeMesh.multiply(transforms.get(torso.bone),
                WardrobeMesh.matrix(torso.offset, torso.rotation, torso.size));
        Matrix4f matrix = new Matrix4f().set(ArmorHeadFit.box(boneTransform, asset.fit,
                new double[]{0, 6, 0}, new double[]{8, 12, 4}).blockMatrix());
        if (wing) {
            matrix = new Matrix4f().translation(0, 0, -.125f)
                    .mul(matrix).translate(0, 0, .125f);
        }
        ((ArmorPartTransform) (Object) part).primalrealms$setArmorTransform(matrix);
    }

    /**
     * Hands leg placement to `MonkeyLegFit` for the given side and stores the result on the part.
     */
    private static void fitLeg(Asset asset, Map<String, double[]> transforms,
                               ModelPart part, boolean leftSide) {
        ((ArmorPartTransform) (Object) part).primalrealms$setLegFit(
                MonkeyLegFit.from(asset.model, asset.fit, transforms, leftSide));
    }

    /**
     * The native box holds min x, y, z followed by max x, y, z. It becomes a center and an extent,
     * for example {-4,0,-2,4,12,2} gives origin (0,6,0) and size (8,12,4). A part with no native
     * box is left unchanged.
     */
    private static void fitPart(Asset asset, Map<String, double[]> transforms,
                                ModelPart part, String cubeId) {
        var transform = (ArmorPartTransform) (Object) part;
        var box = transform.primalrealms$nativeBox();
        if (box == null) return;
        var cube = asset.model.cubes.stream().filter(value ->
                value.visible && value.id.equals(cubeId)).findFirst().orElseThrow();
        // The cube's matrix is composed as its bone transform times its local offset, rotation and
        // size matrix. `ArmorHeadFit` maps the native box onto this matrix.
        var boneTransform = WardrobeMesh.multiply(transforms.get(cube.bone),
                WardrobeMesh.matrix(cube.offset, cube.rotation, cube.size));
        double[] origin = new double[3], size = new double[3];
        for (int i = 0; i < 3; i++) {
            origin[i] = (box[i] + box[i + 3]) * .5;
            size[i] = box[i + 3] - box[i];
        }
        transform.primalrealms$setArmorTransform(
                new Matrix4f().set(ArmorHeadFit.box(boneTransform, asset.fit, origin, size).blockMatrix()));
    }
    /** First-person arms use the same boy/girl atlas faces as the third-person avatar. */
    public static void arm(RenderArmEvent event) {
        // Leaves vanilla arm rendering in place for invisible or spectating players, unloaded
        // choices, or an arm bone with no visible cubes. It reads `asset` directly, so the
        // crouching fit is never used here.
        var state = event.getPlayerRenderState().avatarRenderState;
        if (state == null || state.isInvisible || state.isSpectator) return;
        var asset = asset(ClientCosmetics.forEntity(state.id));
        if (asset == null) return;
        String boneName = event.getArm() == HumanoidArm.LEFT
                ? "arm_left" : "arm_right";
        var cubes = asset.model.cubes.stream().filter(cube ->
                cube.visible && cube.bone.equals(boneName)).toList();
        if (cubes.isEmpty()) return;
        var arm = event.getArmPart();
        // Resetting clears any pose left from third-person rendering. The arm is then tilted by a
        // fixed 0.1 radians, with opposite signs for left and right.
        arm.resetPose();
        arm.zRot = event.getArm() == HumanoidArm.LEFT ? -.1f : .1f;
        var stack = event.getPoseStack();
        // Push and pop keep the arm transform from leaking into later submissions on the same
        // stack.
        stack.pushPose();
        arm.translateAndRotate(stack);
        int light = event.getLightCoords();
        // Atlas layout: each cube owns one 32-pixel row, and each of its six faces owns a 32-pixel
        // column, giving a width of 6 × 32 = 192.
        int atlasHeight = asset.model.cubes.size() * 32;
        event.getSubmitNodeCollector().submitCustomGeometry(stack,
                RenderTypes.entityCutout(asset.atlas), (pose, vertices) -> {
                    for (var cube : cubes) {
                        // The cube's position in the model list selects its atlas row.
                        int cubeIndex = asset.model.cubes.indexOf(cube);
                        // Only the cube's own matrix is applied, without any bone transform, so
                        // the first-person arm keeps its rest shape.
                        double[] cubeMatrix = WardrobeMesh.matrix(cube.offset,
                                cube.rotation, cube.size);
                        for (int face = 0; face < 6; face++) {
                            var local = WardrobeMesh.localQuads()[face];
                            double[][] vertex = new double[4][];
                            for (int i = 0; i < 4; i++) {
                                vertex[i] = WardrobeMesh.point(cubeMatrix, local[i]);
                            }
                            // The face normal is the cross product of edges 0→1 and 0→2.
                            // Degenerate faces, with a length below 1e-9, are skipped. The
                            // unnormalized vector is handed to `fit.normal`.
                            double ux = vertex[1][0] - vertex[0][0];
                            double uy = vertex[1][1] - vertex[0][1];
                            double uz = vertex[1][2] - vertex[0][2];
                            double vx = vertex[2][0] - vertex[0][0];
                            double vy = vertex[2][1] - vertex[0][1];
                            double vz = vertex[2][2] - vertex[0][2];
                            double nx = uy * vz - uz * vy;
                            double ny = uz * vx - ux * vz;
                            double nz = ux * vy - uy * vx;
                            double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
                            if (length < 1.0e-9) continue;
                            float[] normal = asset.fit.normal(nx, ny, nz);
                            for (int vertexIndex : NATIVE_QUAD_ORDER) {
                                var point = vertex[vertexIndex];
                                // `armX`, `armY` and `armZ` map model coordinates into arm-part
                                // space. The UVs are inset by half a pixel, so face 3 at vertex 2
                                // gets u = (96 + 0.5 + 31) / 192 ≈ 0.664.
                                vertices.addVertex(pose,
                                                asset.fit.armX(point[0]),
                                                asset.fit.armY(point[1]),
                                                asset.fit.armZ(point[2]))
                                        .setColor(-1)
                                        .setUv((float) ((face * 32 + .5 +
                                                        (vertexIndex == 1 || vertexIndex == 2 ? 31 : 0)) / 192),
                                                (float) ((cubeIndex * 32 + .5 +
                                                        (vertexIndex >= 2 ? 31 : 0)) / atlasHeight))
                                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                                        .setNormal(pose, normal[0], normal[1], normal[2]);
                            }
                        }
                    }
                });
        stack.popPose();
        // Canceling stops the vanilla arm from drawing over the model arm.
        event.setCanceled(true);
    }
    /**
     * Skips hidden players and unloaded choices. It then builds the animated faces and submits
     * them as a base pass, an outline pass, or both, depending on visibility.
     */
    @Override
    public void submit(PoseStack stack, SubmitNodeCollector collector,
                       int light, AvatarRenderState state, float yRot, float xRot) {
        var visibility = MonkeyVisibility.resolve(state.isInvisible,
                state.isInvisibleToPlayer, state.outlineColor);
        if (visibility.hidden()) return;
        Asset asset = assetFor(state);
        if (asset == null) return;
        var animation = state.walkAnimationSpeed > .05 ? WardrobeSettings.Animation.walk : WardrobeSettings.Animation.idle;
        var settings = asset.settings.withAnimation(animation)
                .withReducedMotion(RealmScreen.menuSettings().reducedMotion());
        var faces = WardrobeMesh.playerFaces(asset.model, settings,
                state.ageInTicks / 20.0,
                animationOverrides(asset, settings, state));
        // Spectators show only the faces of cubes in `headParts`.
        if (state.isSpectator) {
            faces = faces.stream().filter(face -> asset.headParts.contains(face.cube())).toList();
        }
        final var renderedFaces = faces;
        boolean translucent = visibility.translucent();
        int overlay = LivingEntityRenderer.getOverlayCoords(state, 0);
        int atlasHeight = asset.model.cubes.size() * 32;
        // Maps cube id to atlas row. If ids are duplicated, the last index wins.
        var cubeIndices = new HashMap<String, Integer>();
        for (int index = 0; index < asset.model.cubes.size(); index++) {
            cubeIndices.put(asset.model.cubes.get(index).id, index);
        }
        // The geometry builder takes a color, so the base and outline passes share one vertex
        // routine.
        IntFunction<SubmitNodeCollector.CustomGeometryRenderer> renderer =
                color -> (pose, vertices) -> {
            for (var face : renderedFaces) {
                double[][] position = face.vertices();
                // Every face must name a cube in the model. A missing id yields null, and unboxing
                // it throws.
                int cubeIndex = cubeIndices.get(face.cube());
                double ux = position[1][0] - position[0][0];
                double uy = position[1][1] - position[0][1];
                double uz = position[1][2] - position[0][2];
                double vx = position[2][0] - position[0][0];
                double vy = position[2][1] - position[0][1];
                double vz = position[2][2] - position[0][2];
                double nx = uy * vz - uz * vy;
                double ny = uz * vx - ux * vz;
                double nz = ux * vy - uy * vx;
                double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
                if (length < 1.0e-9) continue;
                // The normal is built the same way as in `arm`. Degenerate faces are dropped
                // before any vertex is emitted.
                float[] normal = asset.fit.normal(nx, ny, nz);
                for (int vertexIndex : NATIVE_QUAD_ORDER) {
                    var point = position[vertexIndex];
                    // Uses the same atlas formula as the first-person arm. For example, face 2 at
                    // vertex 1 gives u = (64 + 0.5 + 31) / 192 ≈ 0.497.
                    float u = (float)((face.face() * 32 + .5 +
                            (vertexIndex == 1 || vertexIndex == 2 ? 31 : 0)) / 192);
                    float v = (float)((cubeIndex * 32 + .5 + (vertexIndex >= 2 ? 31 : 0)) / atlasHeight);
                    // Positions go through `fit.x`, `fit.y` and `fit.z` rather than the arm
                    // mapping.
                    vertices.addVertex(pose, asset.fit.x(point[0]), asset.fit.y(point[1]),
                                    asset.fit.z(point[2])).setColor(color).setUv(u, v)
                            .setOverlay(overlay).setLight(light)
                            .setNormal(pose, normal[0], normal[1], normal[2]);
                }
            }
        };
        // A translucent base pass uses vertex color `0x26FFFFFF`, a low alpha that draws the model
        // faintly. An opaque pass uses cutout with solid white.
        if (visibility.renderBase()) {
            collector.submitCustomGeometry(stack, translucent
                    ? RenderTypes.entityTranslucent(asset.atlas)
                    : RenderTypes.entityCutout(asset.atlas),
                    renderer.apply(translucent ? 0x26FFFFFF : 0xFFFFFFFF));
        }
        // The outline pass reuses the same faces, colored with the state's outline color.
        if (visibility.renderOutline()) {
            collector.submitCustomGeometry(stack,
                    RenderTypes.outline(asset.atlas), renderer.apply(state.outlineColor));
        }
    }
}
