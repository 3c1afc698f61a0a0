package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;

/** Stand-in for Fabric API's world-render context: the frame's matrix stack and camera. */
public interface WorldRenderContext {
    class_4587 matrixStack();

    class_4184 camera();
}
