/*
 * Draws only the tab's title, dimmed and centred in its bounds; init keeps no state.
 */
package dev.dorlafen.client.ui;

import dev.dorlafen.client.ARGB;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** A stub tab that only shows its title, centred. */
@Environment(EnvType.CLIENT)
final class PlaceholderTab extends Tab {

    PlaceholderTab(String id) {
        super(id);
    }

    @Override
    public void init(Bounds b) {
    }

    @Override
    public void render(class_332 g, Bounds b, int mouseX, int mouseY, float delta) {
        // Reuses the pinned drawing at full opacity.
        renderPinned(g, b, 1.0F);
    }

    @Override
    public void renderPinned(class_332 g, Bounds b, float opacity) {
        class_327 font = class_310.method_1551().field_1772;
        // Centring subtracts one font line height first: bounds at y 20, height 100, with 9-pixel
        // lines give 20 + 91/2 = 65.
        Widgets.centred(g, title(), b.x() + b.w() / 2, b.y() + (b.h() - font.field_2000) / 2,
                ARGB.multiplyAlpha(Theme.DIM, opacity));
    }
}
