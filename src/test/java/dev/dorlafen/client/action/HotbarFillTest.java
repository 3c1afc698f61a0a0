/*
 * Drives the Gradient tab's Hotbar dialog through one game run. The @BeforeAll setup grows the
 * ramp to twelve steps, records their block ids without the water step, puts bricks in slot 0 and
 * opens the dialog. The ordered tests then click Fill and Undo and check slot contents and the
 * dialog's result text. The tests depend on their order: tests 1 to 4 end with Undo, test 2 sets
 * Boxes back to Never, test 3's boots stay in slots 9 to 35, and tests 4 and 5 change game mode
 * and operator level in turn. The helpers id, receipt and lines read a slot's item id, the result
 * text, and printed lines of one kind.
 */
package dev.dorlafen.client.action;

import static dev.dorlafen.client.ui.tabs.GradientUi.click;
import static dev.dorlafen.client.ui.tabs.GradientUi.find;
import static dev.dorlafen.client.ClientPlay.get;
import static dev.dorlafen.client.ui.tabs.GradientUi.tip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlafen.client.ClientPlay;
import dev.dorlafen.client.ui.tabs.GradientUi;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** J4: the Gradient tab's Hotbar dialog fills the hotbar (creative writes or commands), spills the rest, and undoes. */
@TestMethodOrder(OrderAnnotation.class)
class HotbarFillTest {
    @TempDir static Path game;
    /**
     * Captured once in start; every test reads and writes this same inventory object, so slot
     * contents carry over from one test to the next.
     */
    static class_1661 inv;
    /** Item ids of the gradient's blocks, in step order (the water step has no item). */
    static List<String> items;

    @BeforeAll
    static void start() throws Exception {
        GradientUi.start(game);
        // Twelve steps: three more than the hotbar holds.
        for (int i = 0; i < 3; i++) click("Increase");
        // Waits for the twelve-step ramp before reading it, so the ids below come from the grown
        // ramp.
        GradientUi.until(() -> GradientUi.steps().size() == 12);
        // Each step's entry id, minus the water step; items can have fewer than twelve ids, so the
        // counts below use items.size() rather than 12.
        items = GradientUi.steps().stream().map(s -> get(get(s, "entry"), "id").toString())
                .filter(id -> !id.equals("minecraft:water")).toList();
        // The inventory whose slots 0 to 35 the tests check; slots 0 to 8 are the hotbar in the
        // assertions.
        inv = class_310.method_1551().field_1724.method_31548();
        // Bricks in slot 0 give Undo something to restore, checked in test 1 and in test 4's undo
        // commands.
        Launcher.run("hold 0 minecraft:bricks");
        click("Hotbar");
    }

    static String id(int slot) {
        // Maps the slot's item to its registry id string, e.g. "minecraft:bricks" for slot 0 after
        // setup.
        return class_7923.field_41178.method_10221(inv.method_5438(slot).method_7909()).toString();
    }

    static String receipt() {
        // Reads the dialog's result field by reflection and returns it as plain text.
        return ClientPlay.<class_2561>get(GradientUi.dialog(), "result").getString();
    }

    /** The lines of a kind among those printed. */
    static List<String> lines(String kind, String printed) {
        // Keeps lines that start with the kind in brackets followed by a space, so "drop" matches
        // "[drop] ..." but not "[dropped] ...".
        return printed.lines().filter(l -> l.startsWith("[" + kind + "] ")).toList();
    }

    @Test
    @Order(1)
    void creativeFillsHotbarThenFreeSlotsAndUndoes() {
        // Ids past the ninth overflow the hotbar; e.g. 12 ids leave rest = 3.
        int rest = items.size() - 9;
        click("Fill");
        // Slot i must hold items[i] for every index, so slots 9 onward show that the spill goes
        // into the main inventory in step order.
        for (int i = 0; i < items.size(); i++) assertEquals(items.get(i), id(i), "slot " + i);
        assertEquals("Filled 9 hotbar slots. " + rest + " more in the inventory.", receipt());
        click("Undo");
        assertEquals("Hotbar put back", receipt());
        assertEquals("minecraft:bricks", id(0));
        // Undo must clear the spilled slots too: only slot 0 holds anything afterwards.
        for (int i = 1; i < 36; i++) assertTrue(inv.method_5438(i).method_7960(), "slot " + i);
        // The single undo is used up, so the button is inactive and its tooltip says why.
        assertFalse(find("Undo").field_22763);
        assertEquals("Nothing to undo", tip(find("Undo")));
    }

    @Test
    @Order(2)
    void alwaysPacksTheRestIntoAShulkerBox() {
        while (!find("Boxes").method_25369().getString().endsWith("Always")) click("Boxes");
        // With Boxes at Always the spill goes into one shulker box in slot 9 instead of loose
        // slots.
        click("Fill");
        int rest = items.size() - 9;
        assertEquals("minecraft:shulker_box", id(9));
        // Reads the box stack's component map by reflection and takes its contents component.
        class_9288 box = ClientPlay.<java.util.Map<?, ?>>get(inv.method_5438(9), "components").get(class_9334.field_49622) instanceof class_9288 c ? c : null;
        // The box holds exactly the overflow ids, in step order.
        assertEquals(items.subList(9, items.size()), box.stacks().stream().map(st -> class_7923.field_41178.method_10221(st.method_7909()).toString()).toList());
        assertTrue(receipt().endsWith(rest + " more in a shulker box."), receipt());
        click("Undo");
        // Undo removes the box as well.
        assertTrue(inv.method_5438(9).method_7960());
        while (!find("Boxes").method_25369().getString().endsWith("Never")) click("Boxes");
    }

    @Test
    @Order(3)
    void creativeDropsGoOneEvery40Ticks() {
        // A full inventory leaves the spill nowhere but the ground.
        for (int i = 9; i < 36; i++) inv.method_5447(i, new class_1799(class_7923.field_41178.method_17966(class_2960.method_60654("minecraft:leather_boots")).orElseThrow()));
        // The boots above leave no free slot in 9 to 35; click returns what was printed, and only
        // one drop appears at once.
        List<String> drops = lines("drop", click("Fill"));
        assertTrue(receipt().endsWith((items.size() - 9) + " dropped at your feet."), receipt());
        assertEquals(1, drops.size());
        // The first dropped item is items[9], one at a time.
        assertTrue(drops.getLast().startsWith("[drop] " + items.get(9) + " x1"), drops.getLast());
        // Checks the spacing: 38 ticks print no drop, and the single tick after them prints the
        // next, items[10].
        assertEquals(List.of(), lines("drop", ClientPlay.run("tick 38")));
        drops = lines("drop", ClientPlay.run("tick"));
        assertEquals(1, drops.size());
        assertTrue(drops.getLast().startsWith("[drop] " + items.get(10)));
        // The undo output and 80 more ticks are scanned together, so any drop still queued after
        // undo would show up.
        String undo = click("Undo");
        assertEquals("Hotbar put back; dropped items stay where they fell", receipt());
        assertEquals(List.of(), lines("drop", undo + "\n" + ClientPlay.run("tick 80")), "undo cancels the queued drops");
    }

    @Test
    @Order(4)
    void survivalOperatorSendsCommandsAndHidesTheirReplies() {
        // Survival mode removes the creative route; operator level 2 switches to the command
        // route.
        Launcher.run("gamemode survival");
        Launcher.run("op 2");
        List<String> commands = lines("command", click("Fill"));
        // Each hotbar slot gets one /item replace in step order; overflow ids get one /give each,
        // so the total equals items.size().
        assertEquals("[command] /item replace entity @s hotbar.0 with " + items.get(0), commands.getFirst());
        assertEquals("[command] /item replace entity @s hotbar.8 with " + items.get(8), commands.get(8));
        assertEquals("[command] /give @s " + items.get(9), commands.get(9));
        assertEquals(items.size(), commands.size());
        // Server lines shaped like the success replies to those commands are fed in, and none
        // reach chat.
        assertEquals(List.of(), lines("chat", ClientPlay.run("server tr:commands.give.success.single 1 x Player",
                "server tr:commands.item.entity.replace.success.single Player x")), "replies to our commands are hidden");
        // Other server chat still shows, so only the replies are filtered out.
        assertEquals(List.of("[chat] Welcome back"), lines("chat", ClientPlay.run("server Welcome back")));
        // Undo sends one /item replace per hotbar slot: nine commands, bricks back in slot 0 and
        // air in the others such as slot 1.
        commands = lines("command", click("Undo"));
        assertTrue(commands.contains("[command] /item replace entity @s hotbar.0 with minecraft:bricks"));
        assertTrue(commands.contains("[command] /item replace entity @s hotbar.1 with minecraft:air"));
        assertEquals(9, commands.size());
    }

    @Test
    @Order(5)
    void withoutCreativeOrOperatorNothingIsFilled() {
        // Operator level 0 while in survival leaves neither route.
        Launcher.run("op 0");
        List<String> commands = lines("command", click("Fill"));
        String why = "Filling the hotbar needs creative mode or operator rights";
        assertEquals(why, receipt());
        assertEquals(List.of(), commands);
        // After the dialog closes, the tab's Hotbar button is off and its tooltip gives the same
        // reason.
        Launcher.run("press escape");
        assertFalse(find("Hotbar").field_22763);
        assertEquals(why, tip(find("Hotbar")));
    }
}
