package dev.dorlafen.client.ui;

import dev.dorlafen.client.DorlaFenClient;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.TooltipMode;
import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.index.Entry;
import dev.dorlafen.client.index.Target;
import dev.dorlafen.client.index.TintContext;
import dev.dorlafen.client.ui.tabs.MatchState;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Face;
import dev.dorlafen.core.color.Metric;
import dev.dorlafen.core.color.Scale;
import dev.dorlafen.core.color.TextureStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_5250;

/**
 * What the Studio adds to a block item's tooltip, and whether the settings want any of it.
 */
@Environment(EnvType.CLIENT)
public final class Tooltips {
    private static final int GREY = 0xA8A8A8;

    private Tooltips() {}

    /** Adds the colour's lines to a tooltip, if this is a block item and the setting wants them. */
    public static void append(class_1799 stack, List<class_2561> lines) {
        // Checked first, so a tooltip that shows nothing costs no index lookup.
        if (!wanted()) return;
        if (!(stack.method_7909() instanceof class_1747 item)) return;

        List<Entry> states = BlockIndex.get().statesOf(item.method_7711());
        if (states.isEmpty()) return;

        // Only the first indexed state of the block is described.
        try {
            // lines() builds its whole list before anything is added, so a failure inside it
            // leaves no partial colour lines on the tooltip.
            lines.addAll(lines(states.getFirst()));
        } catch (RuntimeException e) {
            DorlaFenClient.LOGGER.debug("Couldn't add the colour to a tooltip", e);
        }
    }

    /**
     * The lines for one entry, independent of whether the tooltip mode wants them.
     */
    static List<class_2561> lines(Entry entry) {
        List<class_2561> out = new ArrayList<>();

        // Read against the matcher's current settings and target.
        MatchState.follow();
        TintContext tint = MatchState.tint();
        Scale scale = MatchState.scale();
        Metric metric = MatchState.metric();
        Target target = MatchState.target();

        // The face that best matches the target, not an average of the faces.
        Face face = entry.bestFace(target, scale, metric, tint);
        TextureStats stats = entry.face(face, tint);
        Color colour = stats.mean(scale);

        class_5250 header = class_2561.method_43473();
        if (ModSettings.tooltipSwatch) {
            header.method_10852(class_2561.method_43470("\u25A0 ")
                .method_54663(colour.rgb()));
        }
        if (ModSettings.tooltipHex) header.method_10852(class_2561.method_43470(colour.hex())
            .method_54663(GREY));
        // The header is added only when it has content, so no blank line appears.
        if (ModSettings.tooltipSwatch || ModSettings.tooltipHex) out.add(header);

        // Locale.ROOT keeps the translation key the same under any system locale, where
        // lower-casing can change letters.
        class_2561 kind = class_2561.method_43471("kind.dorlafen." + entry.kind().name().toLowerCase(Locale.ROOT));
        class_2561 badge = class_2561.method_43471(
            "badge.dorlafen." + stats.badge().name().toLowerCase(Locale.ROOT)
        );
        // Kind and badge share one line when both are shown.
        if (ModSettings.tooltipKind && ModSettings.tooltipBadge) out.add(class_2561.method_43469(
            "tooltip.dorlafen.kind_badge",
            kind, badge
        ).method_54663(GREY));
        else if (ModSettings.tooltipKind) out.add(kind.method_27661().method_54663(GREY));
        else if (ModSettings.tooltipBadge) out.add(badge.method_27661().method_54663(GREY));

        // Distance from the target's distribution to this face's, with more decimals for metrics
        // whose just-noticeable difference is below 1.
        if (ModSettings.tooltipDeltaE) {
            // Uses the same scale and metric as the face choice above.
            double deltaE = target.distribution(scale).emd(stats.distribution(scale), metric);
            // For example, 1.23456 shows as 1.235 when the just-noticeable difference is below 1,
            // and as 1.2 otherwise.
            String shown = String.format(Locale.ROOT, metric.justNoticeable() < 1 ? "%.3f" : "%.1f", deltaE);
            out.add(class_2561.method_43469(
                "tooltip.dorlafen.delta_e",
                shown, class_2561.method_43470(MatchState.colour().hex())
                .method_54663(MatchState.colour().rgb())
            ).method_54663(GREY));
        }

        return out;
    }

    /** Whether the Studio should write on a tooltip at all, in the mode chosen. */
    private static boolean wanted() {
        // && binds tighter than ||: ALWAYS always shows, SHIFT shows only while method_25442 is
        // true, and any other mode never shows.
        return ModSettings.tooltipMode == TooltipMode.ALWAYS
            || ModSettings.tooltipMode == TooltipMode.SHIFT && class_437.method_25442();
    }
}
