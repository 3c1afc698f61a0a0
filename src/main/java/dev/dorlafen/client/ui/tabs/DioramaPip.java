package dev.dorlafen.client.ui.tabs;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.dorlafen.client.DorlaFenClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_2680;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.minecraft.class_8251;

import org.joml.Matrix4f;

/**
 * Draws a grid of blocks into a scissored rectangle of the GUI, orbited about
 * the rectangle's centre, with an optional perspective lens.
 */
@Environment(EnvType.CLIENT)
public final class DioramaPip {
    /** Full block and sky light. */
    private static final int FULL_BRIGHT = (15 << 4) | ((15 << 4) << 16);

    /** Field of view of the perspective lens, in degrees. */
    private static final float FOV = 50f;

    /** Fraction of the pip height the lens frames the model to. */
    private static final float FIT = 0.85f;

    private DioramaPip() {
    }

    /**
     * Draw into the rect ({@code x}, {@code y}, {@code w}, {@code h}).
     *
     * @param cells {@code [y * sizeX + x]} is the block at that cell, or {@code null} for nothing
     */
    public static void draw(class_332 g, int x, int y, int w, int h, float scale, int sizeX, int sizeY, class_2680[] cells, float yaw, float pitch, boolean perspective) {
        // Flushes pending GUI draws so they are not clipped or cleared with the pip.
        g.method_51452();

        g.method_44379(x, y, x + w, y + h);
        // 256 is the depth buffer bit. Clearing it keeps earlier GUI depth from hiding the blocks.
        RenderSystem.clear(256, class_310.field_1703);

        // Center of the pip - the pivot for everything below.
        float cx = x + w / 2f, cy = y + h / 2f;

        if (perspective) {
            // Saved here and restored below; skipping the restore leaves the lens on the rest of
            // the GUI.
            RenderSystem.backupProjectionMatrix();
            RenderSystem.setProjectionMatrix(lens(cx, cy, h), class_8251.field_43360);
        }

        class_4587 transforms = g.method_51448();
        transforms.method_22903();

        // Orthographic mode sets the model's depth from its size; in perspective mode the lens
        // supplies the distance instead.
        transforms.method_46416(cx, cy, perspective ? 0.0F : -scale * (sizeX + sizeY));
        // Z is negated along with the uniform scale.
        transforms.method_22905(scale, scale, -scale);
        class_308.method_24211();

        // Flip the GUI's Y-down space, apply the orbit, then centre the grid.
        transforms.method_22907(class_7833.field_40718.rotationDegrees(180f));
        transforms.method_22907(class_7833.field_40714.rotationDegrees(-pitch));
        transforms.method_22907(class_7833.field_40716.rotationDegrees(yaw));
        // Moves the grid's middle onto the pivot; -0.5 centres the one-block depth.
        transforms.method_46416(-sizeX / 2f, -sizeY / 2f, -0.5f);

        class_4597.class_4598 buffers = g.method_51450();
        for (int cy0 = 0; cy0 < sizeY; ++cy0) {
            for (int cx0 = 0; cx0 < sizeX; ++cx0) {
                class_2680 blockState = cells[cy0 * sizeX + cx0];
                if (blockState == null) continue;

                transforms.method_22903();
                // Columns are mirrored, matching the half-turn, which also flips X.
                transforms.method_46416(sizeX - 1 - cx0, cy0, 0);
                DorlaFenClient.platform.renderBlock(blockState, transforms, buffers, FULL_BRIGHT, class_4608.field_21444);
                transforms.method_22909();
            }
        }
        // The block buffers must be drawn while the scissor, matrices and projection are still in
        // place.
        g.method_51452();

        transforms.method_22909();
        if (perspective) {
            RenderSystem.restoreProjectionMatrix();
        }
        g.method_44380();
    }

    private static Matrix4f lens(float cx, float cy, int pipHeight) {
        class_1041 window = class_310.method_1551().method_22683();
        float w = window.method_4486(), h = window.method_4502();

        // Distance at which the pip height fills FIT of the view angle. For example, h 170 gives
        // 85 / tan 25° ≈ 182 / 0.85 ≈ 214.
        float distance = (pipHeight / 2f / (float) Math.tan(Math.toRadians(FOV / 2))) / FIT;

        // Near and far planes are set relative to the distance, a ratio of 400.
        float far = distance * 20f, near = distance / 20f;
        float k = near / distance / FIT;   // screen units to view units at the near plane

        // Frustum over the whole window with the camera pulled back so the pip's
        // height fits, undoing the current model-view.
        return new Matrix4f()
                .setFrustum(-cx * k, (w - cx) * k, (cy - h) * k, cy * k, near, far)
                .translate(0, 0, -distance)
                .scale(1, -1, 1)
                .translate(-cx, -cy, 0)
                .mul(new Matrix4f(RenderSystem.getModelViewMatrix()).invert());
    }
}
