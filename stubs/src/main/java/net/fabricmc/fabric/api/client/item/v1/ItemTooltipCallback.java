package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

/** Stand-in for Fabric API's item tooltip callback: listeners may add lines to a stack's tooltip. */
public interface ItemTooltipCallback {
    Event<ItemTooltipCallback> EVENT =
        new Event<>(all -> (stack, context, type, lines) -> all.forEach(l -> l.getTooltip(stack, context, type, lines)));

    void getTooltip(class_1799 stack, class_1792.class_9635 context, class_1836 type, List<class_2561> lines);
}
