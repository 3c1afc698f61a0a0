package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

import net.minecraft.class_8251;

/**
 * Stand-in for the game's global render state. Blending, clearing and lighting belong to the GPU, which is
 * not used (GUI drawing goes to an image), so these calls change nothing.
 */
public class RenderSystem {
    protected RenderSystem() { }

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void disableBlend() {
    }

    public static void clear(int mask, boolean checkError) {
    }

    public static void backupProjectionMatrix() {
    }

    public static void setProjectionMatrix(Matrix4f matrix, class_8251 sorter) {
    }

    public static void restoreProjectionMatrix() {
    }

    /** The model-view matrix: identity, as no 3-D view is set up. */
    public static Matrix4f getModelViewMatrix() {
        return new Matrix4f();
    }

    /** There is one thread for everything the GUI does here. */
    public static void assertOnRenderThread() {
    }
}
