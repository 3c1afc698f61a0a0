/*
 * Lets the player select a box of blocks and turns the most common non-air block states in it into
 * a saved palette. A selection starts from the capture key or from the `capture x1 y1 z1 x2 y2 z2`
 * subcommand. Key selections use static state shared by the key handlers, tick and render. Arming
 * takes over Keys.onEyedropper so that key places corners, and disarming puts the earlier handler
 * back. tick must run every client tick so a selection is dropped when the player or world goes
 * away, and render draws the live outline. Both paths end in capture, which clamps, counts, ranks
 * and weights the blocks before handing them to PaletteSink.
 */
package dev.dorlafen.client.action;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.dorlafen.client.ARGB;
import dev.dorlafen.client.ChromaCommand;
import dev.dorlafen.client.DorlaFenClient;
import dev.dorlafen.client.Keys;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.PaletteSink;
import dev.dorlafen.client.ui.Hud;
import dev.dorlafen.core.palette.PaletteEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4076;
import net.minecraft.class_433;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_761;

/** Drags a colour palette out of the build, region-select style. */
@Environment(EnvType.CLIENT)
public final class Capture {

    /** The most blocks a capture will read. */
    public static final long MAX_VOLUME = 4_000_000;

    /** Colour of the selection outline. */
    private static final int OUTLINE = 0xFFFFFFFF;

    /**
     * True from arm until disarm; while set, the eyedropper key places corners instead of reading
     * colours.
     */
    private static boolean armed;
    /**
     * The first corner, or null until it is placed; prompt, render and corner all branch on this.
     */
    private static class_2338 first;
    /**
     * The world that was loaded when arming; tick cancels once the loaded world is a different
     * object.
     */
    private static class_638 armedIn;
    /**
     * The eyedropper handler that arm replaced; disarm restores it and clears this.
     */
    private static Runnable eyedropper;

    private Capture() {}

    /** Wires the capture key and the `capture` subcommand. */
    public static void install() {
        // The capture key toggles: the first press arms, and later presses place corners just like
        // the eyedropper key.
        Keys.onCapture = () -> {
            if (armed) {
                corner();
            } else {
                arm();
            }
        };
        ChromaCommand.SUBCOMMANDS.add(new ChromaCommand.Subcommand() {

            @Override
            @SuppressWarnings("unchecked")
            public <S> void attach(LiteralArgumentBuilder<S> root) {
                // Built inside-out: z2 runs the command, each earlier argument wraps the next.
                RequiredArgumentBuilder<S, Integer> last =
                        RequiredArgumentBuilder.<S, Integer>argument("z2", IntegerArgumentType.integer())
                                .executes(Capture::command);
                // Each pass wraps the chain so far, so after the loop the order reads x1, y1, z1,
                // x2, y2, z2, with z2 innermost.
                for (String name : List.of("y2", "x2", "z1", "y1", "x1")) {
                    last = RequiredArgumentBuilder.<S, Integer>argument(name, IntegerArgumentType.integer()).then(last);
                }
                // A bare `capture` with no numbers prints the usage line and reports 0.
                root.then(LiteralArgumentBuilder.<S>literal("capture")
                        .executes(context -> {
                            ChromaCommand.say(class_2561.method_43471("command.dorlafen.capture.usage"));
                            return 0;
                        })
                        .then(last));
            }
        });
    }

    private static <S> int command(CommandContext<S> ctx) {
        class_2338 from = new class_2338(IntegerArgumentType.getInteger(ctx, "x1"),
                IntegerArgumentType.getInteger(ctx, "y1"), IntegerArgumentType.getInteger(ctx, "z1"));
        class_2338 to = new class_2338(IntegerArgumentType.getInteger(ctx, "x2"),
                IntegerArgumentType.getInteger(ctx, "y2"), IntegerArgumentType.getInteger(ctx, "z2"));
        Result result = capture(from, to);
        ChromaCommand.say(result.message());
        if (result.made()) {
            DorlaFenClient.openWindowSoon("palettes");
        }
        // Returns 1 only when a palette was saved, so the command reports success only then.
        return result.made() ? 1 : 0;
    }

    public static boolean armed() {
        return armed;
    }

    /** Starts a selection: the eyedropper key places the corners until the capture ends. */
    public static void arm() {
        // Ignored while already armed, which also keeps a second arm from saving corner itself as
        // the handler to restore.
        if (armed || class_310.method_1551().field_1724 == null) {
            return;
        }
        armed = true;
        first = null;
        armedIn = class_310.method_1551().field_1687;
        // The existing handler is saved before it is replaced, so disarm can hand the key back
        // unchanged.
        eyedropper = Keys.onEyedropper;
        Keys.onEyedropper = Capture::corner;
        prompt();
    }

    public static void cancel() {
        if (!armed) {
            return;
        }
        disarm();
        // Unlike disarm, this also shows a cancelled readout; tick uses disarm without a readout
        // when the player is gone.
        Hud.readout(class_2561.method_43471("capture.dorlafen.cancelled"), class_2561.method_43473(), 2);
    }

    private static void disarm() {
        armed = false;
        first = null;
        armedIn = null;
        Keys.onEyedropper = eyedropper;
        eyedropper = null;
    }

    private static void prompt() {
        class_2561 keys = class_2561.method_43469("capture.dorlafen.keys", Keys.EYEDROPPER.method_16007());
        // The line shown depends on whether the first corner is set; tick calls this every tick,
        // which keeps the readout on screen.
        Hud.readout(class_2561.method_43471(first == null ? "capture.dorlafen.first" : "capture.dorlafen.second"),
                keys, 2);
    }

    /** The block you're looking at, else the one you stand in. */
    private static class_2338 aimed(class_310 mc) {
        // Only a hit on a block counts; a miss or any other hit falls back to the player's own
        // position.
        if (mc.field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332) {
            return hit.method_17777();
        }
        return mc.field_1724.method_24515();
    }

    private static void corner() {
        class_310 mc = class_310.method_1551();
        if (!armed || mc.field_1724 == null) {
            return;
        }
        class_2338 at = aimed(mc).method_10062();
        if (first == null) {
            first = at;
            prompt();
            return;
        }
        // Copied before disarm, because disarm clears first.
        class_2338 from = first;
        disarm();
        // Corner order doesn't matter, since capture takes the min and max of each axis.
        Result result = capture(from, at);
        Hud.readout(result.message(), class_2561.method_43473(), 4);
        if (result.made()) {
            DorlaFenClient.openWindow();
        }
    }

    /** Runs every client tick: the selection ends when the player or world goes away or the pause menu opens. */
    public static void tick(class_310 mc) {
        if (!armed) {
            return;
        }
        if (mc.field_1724 == null) {
            disarm();
        } else if (mc.field_1687 != armedIn || mc.field_1755 instanceof class_433) {
            cancel();
        } else {
            prompt();
        }
    }

    /** Outlines the box between the first corner and wherever you're looking - or just the aimed block before the first corner. */
    public static void render(class_4587 pose, class_243 camera) {
        class_310 mc = class_310.method_1551();
        if (!armed || mc.field_1724 == null) {
            return;
        }
        class_2338 hovered = aimed(mc);
        // Before the first corner is set, the anchor is the hovered block itself, so the outline
        // is a single 1x1x1 block.
        class_2338 anchor = first == null ? hovered : first;
        int x = Math.min(hovered.method_10263(), anchor.method_10263());
        int y = Math.min(hovered.method_10264(), anchor.method_10264());
        int z = Math.min(hovered.method_10260(), anchor.method_10260());
        // Sizes are inclusive of both ends: hovered (5,64,2) and anchor (3,60,4) give an origin of
        // (3,60,2) and a size of 3x5x3.
        int sx = Math.abs(hovered.method_10263() - anchor.method_10263()) + 1;
        int sy = Math.abs(hovered.method_10264() - anchor.method_10264()) + 1;
        int sz = Math.abs(hovered.method_10260() - anchor.method_10260()) + 1;

        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        pose.method_22903();
        // The pose is moved to the box origin relative to the camera, so the box is drawn from
        // 0,0,0.
        pose.method_22904(x - camera.field_1352, y - camera.field_1351, z - camera.field_1350);
        class_761.method_22980(pose, buffers.getBuffer(class_1921.method_23594()), 0, 0, 0, sx, sy, sz,
                ARGB.red(OUTLINE) / 255f, ARGB.green(OUTLINE) / 255f, ARGB.blue(OUTLINE) / 255f, ARGB.alpha(OUTLINE) / 255f);
        pose.method_22909();
        buffers.method_22994(class_1921.method_23594());
    }

    /** What a capture came to: a line to print or toast, and whether anything was saved. */
    @Environment(EnvType.CLIENT)
    public record Result(class_2561 message, boolean made) {}

    /** Reads the inclusive box between the corners into a palette, saved through {@link PaletteSink} - no open window needed. */
    public static Result capture(class_2338 from, class_2338 to) {
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        PaletteSink sink = PaletteSink.current();
        // Without a loaded world or a palette sink, nothing can be read or saved.
        if (level == null || sink == null) {
            return new Result(class_2561.method_43471("palettes.dorlafen.no_world"), false);
        }
        int x0 = Math.min(from.method_10263(), to.method_10263());
        // Y is clamped to the level's height range, but X and Z are not.
        int y0 = Math.max(level.method_31607(), Math.min(from.method_10264(), to.method_10264()));
        int z0 = Math.min(from.method_10260(), to.method_10260());
        int x1 = Math.max(from.method_10263(), to.method_10263());
        int y1 = Math.min(level.method_31600() - 1, Math.max(from.method_10264(), to.method_10264()));
        int z1 = Math.max(from.method_10260(), to.method_10260());
        // A box lying wholly above or below the level has y1 < y0 after clamping.
        if (y1 < y0) {
            return new Result(class_2561.method_43471("capture.dorlafen.empty"), false);
        }

        // Sizes are computed in long because an int can overflow: x0 = -2147483648 and x1 =
        // 2147483647 give a width of 4294967296.
        long sx = x1 - (long) x0 + 1;
        long sy = y1 - (long) y0 + 1;
        long sz = z1 - (long) z0 + 1;
        // Each axis is bounded before the products are taken, so neither product can overflow a
        // long. For example, 200x100x200 is exactly 4,000,000 and passes, while a width of 201 is
        // refused.
        if (sx > MAX_VOLUME || sz > MAX_VOLUME || sx * sz > MAX_VOLUME || sx * sz * sy > MAX_VOLUME) {
            return new Result(class_2561.method_43469("capture.dorlafen.too_big", MAX_VOLUME), false);
        }

        // Count every non-air block state in the box, mapping each distinct state to its palette entry once.
        Map<class_2680, PaletteEntry> entries = new IdentityHashMap<>();
        // Counts are keyed by entry rather than by state, so distinct states that yield equal
        // entries are added together.
        Map<PaletteEntry, Integer> counts = new HashMap<>();
        class_2338.class_2339 pos = new class_2338.class_2339();
        // The outer loops walk columns, so the loaded-chunk check runs once per column instead of
        // once per block.
        for (int dx = 0; dx < sx; dx++) {
            for (int dz = 0; dz < sz; dz++) {
                int x = x0 + dx;
                int z = z0 + dz;
                // Columns in chunks that aren't loaded are skipped.
                if (!level.method_2935().method_12123(class_4076.method_18675(x), class_4076.method_18675(z))) {
                    continue;
                }
                for (int y = y0; y <= y1; y++) {
                    class_2680 state = level.method_8320(pos.method_10103(x, y, z));
                    if (state.method_26215()) {
                        continue;
                    }
                    // PaletteBlocks::of runs only once per distinct state; every later block with
                    // that state hits the identity map.
                    PaletteEntry entry = entries.computeIfAbsent(state, PaletteBlocks::of);
                    counts.merge(entry, 1, Integer::sum);
                }
            }
        }
        // Also reached when the box held only air or lay entirely in unloaded chunks.
        if (counts.isEmpty()) {
            return new Result(class_2561.method_43471("capture.dorlafen.empty"), false);
        }

        List<Map.Entry<PaletteEntry, Integer>> ranked = new ArrayList<>(counts.entrySet());
        // Sorted most common first, with ties broken by the entry's id and properties, so the same
        // box always ranks the same way.
        ranked.sort(Map.Entry.<PaletteEntry, Integer>comparingByValue(Comparator.reverseOrder())
                .thenComparing(entry -> entry.getKey().idWithProperties()));
        ranked = ranked.subList(0, Math.min(ModSettings.captureCount, ranked.size()));

        // Each kept entry is weighted by its count relative to the rarest kept one, rounded, at least 1.
        int rarest = ranked.getLast().getValue();
        List<PaletteEntry> kept = new ArrayList<>();
        for (Map.Entry<PaletteEntry, Integer> e : ranked) {
            // For example, counts of 120, 45 and 10 give a rarest of 10 and weights of 12, 5 and
            // 1, since 4.5 rounds up to 5.
            kept.add(e.getKey().withWeight(Math.max(1, Math.round(e.getValue() / (float) rarest))));
        }

        // The name uses the bounds after Y clamping, not the raw corners.
        String name = class_2561.method_43469("capture.dorlafen.name", x0, y0, z0, x1, y1, z1).getString();
        if (!sink.createPalette(name, kept)) {
            return new Result(class_2561.method_43471("capture.dorlafen.failed"), false);
        }
        // The message reports how many entries were kept out of how many distinct entries were
        // found.
        return new Result(class_2561.method_43469("capture.dorlafen.done", kept.size(), counts.size()), true);
    }

    /** Why a capture can't run right now, or empty when it can. */
    public static Optional<class_2561> unavailable() {
        // Only the player is checked here; capture itself also needs a loaded world and a palette
        // sink.
        if (class_310.method_1551().field_1724 == null) {
            return Optional.of(class_2561.method_43471("palettes.dorlafen.no_world"));
        }
        return Optional.empty();
    }
}
