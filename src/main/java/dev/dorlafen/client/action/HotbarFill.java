package dev.dorlafen.client.action;

import dev.dorlafen.client.DorlaFenClient;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.client.OverflowMode;
import dev.dorlafen.client.ui.Hud;
import dev.dorlafen.core.palette.PaletteEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_6903;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9326;
import net.minecraft.class_9331;
import net.minecraft.class_9334;
import net.minecraft.class_9336;

/**
 * Puts a palette's blocks into the first hotbar slots.
 *
 * <p>What doesn't fit in the hotbar goes, as the {@link OverflowMode} says,
 * into free inventory slots, into shulker boxes, or is given or dropped
 * beside the player.
 *
 * <h3>Undo is per-slot</h3>
 * <p>Each slot we touched is remembered with the stack it held before, and
 * undo restores those — by creative writes, or through {@code /item replace},
 * setting each slot back to exactly what it held.
 */
@Environment(EnvType.CLIENT)
public final class HotbarFill {
    /** Slots in the hotbar. */
    private static final int HOTBAR = 9;

    /** One past the main inventory. */
    private static final int INVENTORY = 36;
    /** Off-hand, in the inventory menu's numbering. */
    private static final int MENU_OFFHAND = 45;

    private HotbarFill() {}

    /** What occupied a slot before, so Undo can put it back. */
    @Environment(EnvType.CLIENT)
    private record Was(int slot, class_1799 stack) {}

    /** What each slot touched by the last fill held before. */
    private static List<Was> last = List.of();
    /** Whether that fill dropped anything onto the ground — Undo can't take it back. */
    private static boolean lastDropped;
    /** On which connection, so leaving a world forgets the previous fill. */
    private static Object lastOn;

    /** Counts the replies our own commands cause, so their chat feedback can be hidden. */
    private static final CommandReplies REPLIES = new CommandReplies();

    /** Ticks between two creative drops. */
    private static final int DROP_INTERVAL = 40;

    /** Whether a chat message is the reply to one of our own commands. */
    public static boolean hidesFeedback(class_2561 message, boolean overlay) {
        // Only a bare translatable message outside the overlay, with no siblings, is considered.
        // REPLIES decides whether its key is one of ours.
        return !overlay && message.method_10855().isEmpty() && message.method_10851() instanceof class_2588 t
                && REPLIES.hides(t.method_11022());
    }

    /** Stacks waiting to be dropped in creative, sent one at a time. */
    private static final List<class_1799> DROPS = new ArrayList<>();
    private static int dropWait;
    private static Object dropsOn;

    /** Counts down the drop wait and sends the next drop when it's due. */
    public static void tick() {
        REPLIES.tick();
        // The countdown holds while method_1493() is true.
        if (dropWait > 0 && !class_310.method_1551().method_1493()) dropWait--;
        sendDueDrop();
    }

    private static void sendDueDrop() {
        if (DROPS.isEmpty()) return;
        class_310 minecraft = class_310.method_1551();
        // Drops belong to the connection they were queued on. A different or missing connection,
        // or no player, clears them all.
        if (minecraft.field_1724 != null && minecraft.method_1562() == dropsOn) {
            // Out of creative the queue is kept, but nothing is sent until creative returns.
            if (dropWait <= 0 && !minecraft.method_1493() && minecraft.field_1724.method_56992()) {
                minecraft.field_1761.method_2915(DROPS.removeFirst());
                // At most one stack goes out every DROP_INTERVAL ticks: 40 ticks, which is two
                // seconds at the normal 20 ticks a second.
                dropWait = DROP_INTERVAL;
            }
        } else {
            // Left the world the drops were meant for.
            DROPS.clear();
        }
    }

    /** Leaving a world forgets the fill made in it. */
    private static void forgetOtherWorlds() {
        // Compared by identity, so only the very same connection object keeps the fill.
        if (!last.isEmpty() && lastOn != class_310.method_1551().method_1562()) last = List.of();
    }

    /** Why not, for a button to grey out on — nothing at all when it can run. */
    public static Optional<class_2561> unavailable() {
        if (class_310.method_1551().field_1724 == null) {
            return Optional.of(class_2561.method_43471("palettes.dorlafen.no_world"));
        }
        return Give.canGive() ? Optional.empty() : Optional.of(class_2561.method_43471("hotbar.dorlafen.no_permission"));
    }

    /** Whether there is a fill to undo, in the world it was made in. */
    public static boolean canUndo() {
        forgetOtherWorlds();
        // Undo also needs a route to write slots, so with neither creative nor permission it is
        // off.
        return !last.isEmpty() && Give.canGive();
    }

    /** The line naming the overflow mode in use. */
    public static class_2561 modeLine(OverflowMode mode) {
        return class_2561.method_43469("hotbar.dorlafen.mode",
                class_2561.method_43471("option.dorlafen.overflowmode." + mode.name().toLowerCase(Locale.ROOT)));
    }

    /**
     * Fills the first hotbar slots with the palette's block items and places
     * the rest as the overflow mode says. Remembers what it replaced. Returns
     * a receipt.
     */
    public static class_2561 fill(List<PaletteEntry> entries) {
        Optional<class_2561> why = unavailable();
        if (why.isPresent()) return why.get();

        class_746 player = class_310.method_1551().field_1724;
        class_1661 inventory = player.method_31548();

        List<class_1799> stacks = new ArrayList<>();
        for (PaletteEntry e : entries) {
            class_1799 stack = PaletteBlocks.icon(e);
            // Entries whose icon is empty are skipped, so the hotbar positions close up over them.
            if (!stack.method_7960()) stacks.add(stack);
        }
        if (stacks.isEmpty()) return class_2561.method_43471("hotbar.dorlafen.nothing");

        // What each slot holds now: hotbar, main inventory and off-hand (40);
        // the armour slots stay empty here.
        List<class_1799> now = new ArrayList<>();
        // 41 entries, so now can be indexed directly by inventory slot up to the off-hand at 40.
        for (int i = 0; i <= 40; i++) {
            now.add(i < INVENTORY || i == 40 ? inventory.method_5438(i).method_7972() : class_1799.field_8037);
        }
        List<Was> before = new ArrayList<>();
        int placed = Math.min(HOTBAR, stacks.size());
        for (int i = 0; i < placed; i++) {
            // A refusal midway still commits the slots already written, so Undo can put those
            // back.
            Optional<class_2561> problem = Give.stack(stacks.get(i), i);
            if (problem.isPresent()) {
                remember(before, false);
                return problem.get();
            }
            // Creative writes send no command, so there is no reply to hide.
            if (!player.method_56992()) REPLIES.sent();
            before.add(new Was(i, now.get(i)));
            // now follows each write so that roomFor sees the new hotbar stacks when merging later
            // spills.
            now.set(i, stacks.get(i).method_7972());
        }

        List<class_1799> rest = stacks.subList(placed, stacks.size());
        OverflowMode mode = ModSettings.hotbarOverflowMode;

        // Free main-inventory slots, in order, for what the hotbar can't hold.
        List<Integer> free = new ArrayList<>();
        for (int i = HOTBAR; i < INVENTORY; i++) {
            if (now.get(i).method_7960()) free.add(i);
        }
        var plan = HotbarPlan.of(mode, rest.size(), free.size());
        int slotted = plan.slotted();
        int boxes = 0;
        int boxed = 0;
        int dropped = 0;
        int droppedBoxes = 0;
        int leftOut = 0;
        int at = 0;
        int next = 0;

        // Loose stacks take free slots first; next then hands the following free slots to the
        // boxes.
        for (; at < plan.slotted(); at++) {
            take(free.get(next++), rest.get(at), now, before);
        }

        for (int i = 0; i < plan.boxes().size(); i++) {
            int size = plan.boxes().get(i);
            class_1799 box = new class_1799(class_1802.field_8545);
            // Each box holds the next size stacks of rest, in palette order.
            box.method_57379(class_9334.field_49622, class_9288.method_57493(rest.subList(at, at + size)));
            at += size;
            // Only the first boxesSlotted boxes have a free slot. The plan keeps that number
            // within the free slots.
            if (i < plan.boxesSlotted()) {
                take(free.get(next++), box, now, before);
            } else {
                // A box without a free slot goes the way of a loose stack.
                if (drop(box, now, before) == Dropped.NOT_AT_ALL) { leftOut += size; continue; }
                // Counted as a dropped box whether it went to the drop queue or was handed over by
                // /give.
                droppedBoxes++;
            }
            boxes++;
            boxed += size;
        }

        // Whatever free slots and boxes didn't take is handed to drop one stack at a time.
        for (; at < rest.size(); at++) switch (drop(rest.get(at), now, before)) {
            case ON_THE_GROUND -> dropped++;
            case ONTO_A_STACK -> slotted++; // merged into a stack already carried
            case NOT_AT_ALL -> leftOut++;
        }
        // Only what went to the ground counts as dropped.
        remember(before, dropped + droppedBoxes > 0);

        // The hud shows what went into the hotbar, with the mode line when something overflowed.
        List<class_1799> strip = new ArrayList<>(Collections.nCopies(HOTBAR, class_1799.field_8037));
        // The strip shows only the hotbar part, padded with empty stacks to nine.
        for (int i = 0; i < placed; i++) strip.set(i, stacks.get(i));
        Hud.strip(strip, rest.isEmpty() ? null : modeLine(mode));

        var said = class_2561.method_43469("hotbar.dorlafen.filled", placed);
        if (slotted > 0) said.method_27693(" ").method_10852(class_2561.method_43469("hotbar.dorlafen.rest.slots", slotted));
        // One box and several boxes use different keys, so a single box is never worded as plural.
        if (boxes == 1) said.method_27693(" ").method_10852(class_2561.method_43469("hotbar.dorlafen.rest.box", boxed));
        if (boxes > 1) said.method_27693(" ").method_10852(class_2561.method_43469("hotbar.dorlafen.rest.boxes", boxed, boxes));
        if (dropped > 0) said.method_27693(" ").method_10852(class_2561.method_43469("hotbar.dorlafen.dropped", dropped));
        if (droppedBoxes > 0) said.method_27693(" ").method_10852(class_2561.method_43469("hotbar.dorlafen.dropped_boxes", droppedBoxes));
        if (leftOut > 0) said.method_27693(" ").method_10852(class_2561.method_43469("hotbar.dorlafen.left_out", leftOut));
        return said;
    }

    /** The one place a fill's ledger is committed, whatever path ended it. */
    private static void remember(List<Was> before, boolean dropped) {
        // Copied, so later changes to before can't reach Undo.
        last = List.copyOf(before);
        lastDropped = dropped;
        // Tied to the current connection; forgetOtherWorlds drops the ledger once that connection
        // changes.
        lastOn = class_310.method_1551().method_1562();
    }

    /** Fills an empty slot; Undo empties it again. */
    private static void take(int slot, class_1799 stack, List<class_1799> now, List<Was> before) {
        put(slot, stack);
        // take is only given slots that were empty, so EMPTY is what Undo writes back.
        before.add(new Was(slot, class_1799.field_8037));
        now.set(slot, stack.method_7972());
    }

    /** Where a spill ended up — a merge onto a stack isn't a drop. */
    @Environment(EnvType.CLIENT)
    private enum Dropped { ON_THE_GROUND, ONTO_A_STACK, NOT_AT_ALL }

    /**
     * Hands over a stack that has no slot of its own: dropped beside the
     * player in creative, given by {@code /give} otherwise.
     */
    private static Dropped drop(class_1799 stack, List<class_1799> now, List<Was> before) {
        class_310 minecraft = class_310.method_1551();
        class_746 player = minecraft.field_1724;
        if (player.method_56992()) {
            // Queued and sent one at a time.
            DROPS.add(stack.method_7972());
            // Each drop resets dropsOn, so the queue only ever holds drops for one connection.
            dropsOn = minecraft.method_1562();
            // Sent right away if the previous drop's wait is over; otherwise it waits its turn in
            // tick.
            sendDueDrop();
            return Dropped.ON_THE_GROUND;
        }
        // A stack it can merge into takes it; otherwise it is counted as dropped.
        int slot = roomFor(stack, now, player.method_31548().field_7545);
        if (slot >= 0) {
            // Remember what the slot held, unless this fill already did.
            if (before.stream().noneMatch(was -> was.slot() == slot)) {
                // The first record wins. A slot this fill already took keeps EMPTY, so Undo clears
                // it instead of restoring the merged stack.
                before.add(new Was(slot, now.get(slot).method_7972()));
            }
            // The merge is mirrored in now, so the next stack of the same kind is checked against
            // the combined count.
            now.get(slot).method_7933(stack.method_7947());
        }
        DorlaFenClient.platform.sendChatCommand("give @s " + commandItem(stack));
        REPLIES.sent();
        return slot >= 0 ? Dropped.ONTO_A_STACK : Dropped.ON_THE_GROUND;
    }

    /**
     * The slot a stack would merge into: the selected slot, then the off-hand,
     * then the inventory in order. {@code -1} when none has room for it.
     */
    private static int roomFor(class_1799 stack, List<class_1799> now, int selected) {
        // With slot 4 selected the order is 4, 40, then 0 to 35. The armour slots are never tried.
        List<Integer> order = new ArrayList<>(List.of(selected, 40));
        for (int i = 0; i < INVENTORY; i++) order.add(i);
        for (int slot : order) {
            class_1799 held = now.get(slot);
            // A slot fits only when the whole count does: a stack of 60 with a limit of 64 takes 4
            // more, but not 5.
            if (!held.method_7960() && held.method_7946()
                && class_1799.method_31577(held, stack)
                && held.method_7947() + stack.method_7947() <= held.method_7914()) return slot;
        }
        return -1;
    }

    /**
     * Puts the slots back as the last fill found them.
     *
     * @return a receipt either way — said plainly when there was nothing to undo.
     */
    public static class_2561 undo() {
        // Forgetting first means a fill made in another world is reported as nothing to undo.
        forgetOtherWorlds();
        if (last.isEmpty()) return class_2561.method_43471("hotbar.dorlafen.nothing_to_undo");
        Optional<class_2561> why = unavailable();
        if (why.isPresent()) return why.get();

        // Each slot was recorded once, so the write order doesn't matter. Writes use the current
        // route, creative or command, not the one the fill used.
        for (Was was : last) put(was.slot(), was.stack());
        // Cleared straight away, so a second Undo reports nothing to undo.
        last = List.of();
        // Drops not yet sent are cancelled.
        DROPS.clear();
        // The strip no longer matches the hotbar.
        Hud.strip(List.of());
        return class_2561.method_43471(lastDropped ? "hotbar.dorlafen.undone_dropped" : "hotbar.dorlafen.undone");
    }

    /** Sets one slot to exactly {@code stack} — creative writes it, survival replaces it. */
    private static void put(int slot, class_1799 stack) {
        class_310 minecraft = class_310.method_1551();
        class_746 player = minecraft.field_1724;
        // Slot 40 is the off-hand in the inventory's numbering and 45 in the menu's.
        boolean offhand = slot == 40;

        if (player.method_56992()) {
            // Local copy first, then the server; the inventory menu numbers the hotbar from 36.
            player.method_31548().method_5447(slot, stack.method_7972());
            // Hotbar slots 0 to 8 go to 36 to 44, the off-hand goes to 45, and slots 9 to 35 keep
            // their index.
            minecraft.field_1761.method_2909(stack.method_7972(),
                    offhand ? MENU_OFFHAND : slot < HOTBAR ? 36 + slot : slot);
            return;
        }

        // Slot names as /item replace knows them.
        String where = offhand ? "weapon.offhand" : slot < HOTBAR ? "hotbar." + slot : "inventory." + (slot - HOTBAR);
        // An empty slot is cleared with minecraft:air; a count of 1 is left off.
        String what = stack.method_7960() ? "minecraft:air" : commandItem(stack)
                + (stack.method_7947() == 1 ? "" : " " + stack.method_7947());
        // Slot 20 becomes inventory.11, slot 3 becomes hotbar.3, and 40 becomes weapon.offhand.
        DorlaFenClient.platform.sendChatCommand("item replace entity @s " + where + " with " + what);
        // Every command sent here is counted, so its chat reply can be hidden.
        REPLIES.sent();
    }

    /** The same as {@link Give}'s own, which is private there. */
    private static String commandItem(class_1799 stack) {
        // Same rules as Give's: a bare id when there is no world or no component change, and
        // encodings that fail are skipped.
        String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        class_310 minecraft = class_310.method_1551();
        if (stack.method_57380().method_57848() || minecraft.field_1687 == null) return id;
        class_6903<class_2520> ops = minecraft.field_1687.method_30349().method_57093(class_2509.field_11560);
        List<String> parts = new ArrayList<>();
        class_9326.class_9484 patch = stack.method_57380().method_58759();
        for (class_9336<?> added : patch.comp_2554()) {
            if (added.comp_2443().method_57875() == null) continue;
            added.method_57943(ops).result().ifPresent(value ->
                    parts.add(class_7923.field_49658.method_10221(added.comp_2443()) + "=" + value));
        }
        for (class_9331<?> removed : patch.comp_2555()) {
            parts.add("!" + class_7923.field_49658.method_10221(removed));
        }
        return parts.isEmpty() ? id : id + "[" + String.join(",", parts) + "]";
    }
}
