package dev.dorlafen.client.ui.tabs;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The colours that were held most recently, most recent first.
 *
 * <p>At most {@value #KEPT} are kept; past that the oldest leaves. Pushing a colour that is already there moves it to
 * the front.</p>
 */
@Environment(value = EnvType.CLIENT)
public final class RecentColours {

    public static final int KEPT = 12;

    private final List<Integer> colours = new ArrayList<>();

    public void push(int rgb) {
        // The Integer cast makes this remove the value rather than the element at that index.
        colours.remove((Integer) rgb);
        colours.addFirst(rgb);
        while (colours.size() > KEPT) colours.removeLast();
    }

    public List<Integer> list() {
        // A copy is returned, so callers cannot change the kept list.
        return List.copyOf(colours);
    }
}
