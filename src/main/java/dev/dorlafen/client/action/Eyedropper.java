package dev.dorlafen.client.action;

import dev.dorlafen.client.Keys;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.index.Entry;
import dev.dorlafen.client.index.TintContext;
import dev.dorlafen.client.ui.ChromaScreen;
import dev.dorlafen.client.ui.Hud;
import dev.dorlafen.client.ui.tabs.MatchState;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Face;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3610;
import net.minecraft.class_3965;
import net.minecraft.class_437;

/** Reads a colour off the block you face. */
@Environment(EnvType.CLIENT)
public final class Eyedropper {

    private Eyedropper() {}

    /** Set by arm(): the next successful read also opens the match tab. */
    private static boolean armed;

    public static void arm() {
        armed = true;
        Hud.readout(class_2561.method_43471("eyedropper.dorlafen.armed"),
                class_2561.method_43469("eyedropper.dorlafen.armed.how", Keys.EYEDROPPER.method_16007()),
                ModSettings.readoutSeconds);
    }

    public static void press() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) {
            return;
        }
        // The match tab opens afterwards when armed or with the modifier key held.
        boolean open = armed || class_437.method_25442();
        class_3965 hit = hit(mc);
        if (hit == null) {
            say("eyedropper.dorlafen.no_block", "eyedropper.dorlafen.no_block.how");
            return;
        }
        class_2338 pos = hit.method_17777();
        class_2680 state = mc.field_1687.method_8320(pos);
        BlockIndex index = BlockIndex.get();
        // entryOf is only consulted once the index is ready.
        if (!index.ready()) {
            // Without the entries there's nothing to match against.
            say("eyedropper.dorlafen.not_ready", "eyedropper.dorlafen.not_ready.how");
            return;
        }
        Entry entry = index.entryOf(state);

        // A block the index doesn't know may hold a fluid; read the fluid instead.
        class_3610 fluid = mc.field_1687.method_8316(pos);
        // Only when the block is unindexed and holds a fluid; the fluid's block state then
        // supplies the name and colour.
        if (entry == null && !fluid.method_15769()) {
            state = fluid.method_15759();
            entry = index.entryOf(state);
        }
        if (entry == null) {
            Hud.readout(class_2561.method_43469("eyedropper.dorlafen.not_indexed", state.method_26204().method_9518()),
                    class_2561.method_43471("eyedropper.dorlafen.not_indexed.how"), ModSettings.readoutSeconds);
            return;
        }
        // Cleared only by a read that found an entry.
        armed = false;

        // Relies on Face declaring its constants in the same order as the hit's direction enum.
        Face face = Face.values()[hit.method_17780().ordinal()];
        TintContext tint = TintContext.at(pos);
        // Throws if the index has no colour for a state it has an entry for.
        Color colour = index.colourOf(state, face, tint).orElseThrow();

        // Hand the read block to the match tab.
        MatchState.setEntry(entry, state, face, tint);
        MatchState.remember();

        // The hex code goes to the clipboard.
        mc.field_1774.method_1455(colour.hex());
        String properties = Entry.properties(state);
        // Block state properties are shown after the name only when there are any.
        class_2561 name = properties.isEmpty()
                ? entry.name()
                : class_2561.method_43469("match.dorlafen.name_with_state", entry.name(), properties);
        Hud.readout(name, class_2561.method_43469("eyedropper.dorlafen.readout", faceName(face), colour.hex()),
                ModSettings.readoutSeconds);

        if (open) {
            ChromaScreen.open("match");
        }
    }

    /** The translated name of a face. */
    public static class_2561 faceName(Face face) {
        // Locale.ROOT keeps the key the same under any default locale.
        return class_2561.method_43471("face.dorlafen." + face.name().toLowerCase(Locale.ROOT));
    }

    private static void say(String line1, String line2) {
        Hud.readout(class_2561.method_43471(line1), class_2561.method_43471(line2), ModSettings.readoutSeconds);
    }

    /** The block under the crosshair, else a fresh pick that also stops at fluids; null when neither hits a block. */
    private static class_3965 hit(class_310 mc) {
        if (mc.field_1765 instanceof class_3965 solid && solid.method_17783() == class_239.class_240.field_1332) {
            return solid;
        }
        // Used when the crosshair hit is not a block; the `true` argument makes this pick stop at
        // fluids.
        class_239 fluids = mc.field_1724.method_5745(mc.field_1724.method_55754(), 0f, true);
        return fluids instanceof class_3965 block && block.method_17783() == class_239.class_240.field_1332 ? block : null;
    }
}
