package dev.dorlafen.client.ui.tabs;

import dev.dorlafen.client.action.PaletteBlocks;
import dev.dorlafen.client.input.MouseButtonEvent;
import dev.dorlafen.client.ui.Bounds;
import dev.dorlafen.client.ui.ChromaScreen;
import dev.dorlafen.client.ui.DeferredTooltips;
import dev.dorlafen.client.ui.Handoff;
import dev.dorlafen.client.ui.Theme;
import dev.dorlafen.client.ui.Widgets;
import dev.dorlafen.core.color.Badge;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Oklch;
import dev.dorlafen.core.color.Scale;
import dev.dorlafen.core.color.TextureStats;
import dev.dorlafen.core.palette.Analyzer;
import dev.dorlafen.core.palette.Palette;
import dev.dorlafen.core.palette.PaletteEntry;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_7919;

/**
 * Global findings for the palette - computed once from the entry means, because coverage,
 * spread and jump are properties of the whole set.
 * Purely advisory: a finding can never write the palette, and "Fix in Match" only opens the
 * Match tab with the compensating target loaded.
 */
@Environment(EnvType.CLIENT)
final class AnalysePanel {
	/** Tall enough for a two-line finding and a fix swatch. */
	private static final int MIN_ROW_H = 31;

	private static final int LINE_H = 10;
	private static final int STRIP_H = 8;

	private final List<PaletteEntry> entries;
	private final List<Color> colours = new ArrayList<>();
	private final List<Analyzer.Finding> findings;
	private final int unknown;
	private Widgets.ScrollList list;
	private Bounds area;
	private int fixW;

	private int rowH = MIN_ROW_H;

	/** A row's "Fix in Match" hot zone, paired with the finding whose compensation it applies. */
	@Environment(EnvType.CLIENT)
	private record Fix(Bounds button, Analyzer.Finding finding) {}

	private final List<Fix> fixes = new ArrayList<>();

	/**
	 * Stored as an unmodifiable copy, so the list later handed to Explore cannot change under this
	 * panel.
	 */
	AnalysePanel(Palette palette) {
		entries = List.copyOf(palette.entries);
		// Mean colour of each entry's texture; entries without stats are counted as unknown.
		List<Oklch> lch = new ArrayList<>();
		List<Badge> badges = new ArrayList<>();
		Scale scale = PaletteBlocks.scale();
		int missing = 0;
		// Entries without stats add nothing, so colours, lch and badges stay index-aligned with
		// each other but can be shorter than entries.
		for (PaletteEntry e : entries) {
			TextureStats stats = PaletteBlocks.stats(e);
			if (stats == null) {
				missing++;
				continue;
			}
			colours.add(stats.mean(scale));
			lch.add(stats.mean(scale).oklch());
			badges.add(stats.badge());
		}
		unknown = missing;
		// Only entries with stats reach the analyser; the rest show up solely in the heading's
		// unknown count.
		findings = Analyzer.analyse(lch, badges);
	}

	void layout(Widgets widgets, Bounds area, Runnable close) {
		this.area = area;
		class_2561 explore = class_2561.method_43471("palettes.dorlafen.analyse.explore");
		class_2561 back = class_2561.method_43471("palettes.dorlafen.panel.close");
		int bw = Widgets.buttonWidth(back);
		int ew = Widgets.buttonWidth(explore);
		widgets.button(area.right() - bw, area.y(), back, close);
		widgets.button(area.right() - bw - 2 - ew, area.y(), explore, () -> {
			// The highlight is the whole palette, including entries without stats.
			Handoff.exploreHighlight = entries;
			ChromaScreen cs = ChromaScreen.current();
			if (cs != null) cs.select("explore");
		}).method_47400(class_7919.method_47407(class_2561.method_43471("palettes.dorlafen.analyse.explore.tip")));
		fixW = Widgets.buttonWidth(class_2561.method_43471("palettes.dorlafen.analyse.fix"));

		// The strip sits between the header and the list; the list keeps the rest.
		int top = area.y() + 18 + STRIP_H + 2;
		// Rows grow to fit the longest wrapped finding.
		int lines = 1;
		int w = area.w() - 3 - 2;
		for (Analyzer.Finding f : findings) lines = Math.max(lines, wrapped(f, w).size());
		// For example, three wrapped lines give max(31, 3 * 10 + 5) = 35.
		rowH = Math.max(MIN_ROW_H, lines * LINE_H + 5);
		list = new Widgets.ScrollList(new Bounds(area.x(), top, area.w(), area.bottom() - top), rowH, findings::size);
	}

	/** The "Fix in Match" button's bounds at the row's right edge. */
	private Bounds fix(int x, int y, int w) {
		// A 16 px button centred in the row; with rowH 31 it starts 7 px down.
		return new Bounds(x + w - fixW - 2, y + (rowH - 16) / 2, fixW, 16);
	}

	/** The key wrapped within the row, leaving room for the fix when this finding has one. */
	private List<class_5481> wrapped(Analyzer.Finding f, int w) {
		// With a fix, this leaves a 6 px gap before the swatch: text starts at x + 8, and the
		// swatch starts at x + w - fixW - 16.
		return PanelTab.font().method_1728(class_2561.method_43471(f.key()),
				w - 10 - (f.suggestedTarget() != null ? fixW + 6 + 14 : 0));
	}

	void draw(class_332 g, int mouseX, int mouseY) {
		// Both counts are passed to either key, so the plain heading can ignore the unknown count.
		class_2561 heading = class_2561.method_43469(unknown > 0
						? "palettes.dorlafen.analyse.heading_unknown"
						: "palettes.dorlafen.analyse.heading",
				findings.size(), unknown);
		g.method_51439(PanelTab.font(), heading, area.x(), area.y() + 4, Theme.DIM, false);

		// The colours the findings describe, one tile per entry, sorted by lightness.
		List<Color> sorted = new ArrayList<>(colours);
		sorted.sort((a, b) -> Double.compare(a.oklch().l(), b.oklch().l()));
		int stripY = area.y() + 18;
		for (int i = 0; i < sorted.size(); i++) {
			// Integer division makes the tiles abut with no gaps. For example, width 100 and three
			// colours split at 0, 33, 66 and 100. With no colours, nothing is drawn.
			int x0 = area.x() + area.w() * i / sorted.size();
			int x1 = area.x() + area.w() * (i + 1) / sorted.size();
			g.method_25294(x0, stripY, x1, stripY + STRIP_H, 0xFF000000 | sorted.get(i).rgb());
		}

		// Fix zones are rebuilt on every draw from the rows actually rendered, so a click only
		// finds buttons that were visible in the last frame.
		fixes.clear();
		g.method_25294(list.area.x(), list.area.y(), list.area.right(), list.area.bottom(), Theme.WELL);
		if (findings.isEmpty()) {
			Widgets.centred(g, class_2561.method_43471("palettes.dorlafen.analyse.none"),
					area.x() + area.w() / 2, list.area.y() + 12, Theme.GOOD);
			return;
		}
		list.render(g, mouseX, mouseY, (ctx, i, x, y, w, h, hovered) -> {
			Analyzer.Finding f = findings.get(i);
			if (hovered) ctx.method_25294(x, y, x + w, y + h - 1, Theme.HOVER);
			boolean warning = f.severity() == Analyzer.Severity.WARNING;
			ctx.method_25294(x + 2, y + 3, x + 5, y + h - 4, warning ? Theme.FAIR : Theme.INFO);
			List<class_5481> lines = wrapped(f, w);
			// This centres the text block in the row minus its last pixel, which the hover fill
			// leaves uncovered. With rowH 31 and two lines, the first line sits 6 px down.
			int first = y + (rowH - 1 - lines.size() * LINE_H) / 2 + 1;
			for (int k = 0; k < lines.size(); k++) {
				ctx.method_51430(PanelTab.font(), lines.get(k), x + 8, first + k * LINE_H, Theme.TEXT, false);
			}
			if (f.suggestedTarget() == null) return;
			Bounds b = fix(x, y, w);
			fixes.add(new Fix(b, f));
			// The colour the filter compensates for, beside the button that goes to it.
			Widgets.swatch(ctx, b.x() - 14, b.y() + 2, 12, 12,
					Color.ofOklch(f.suggestedTarget()).rgb());
			boolean over = b.contains(mouseX, mouseY);
			ctx.method_25294(b.x(), b.y(), b.right(), b.bottom(), over ? Theme.CONTROL_HOVER : Theme.CONTROL);
			Widgets.centred(ctx, class_2561.method_43471("palettes.dorlafen.analyse.fix"),
					b.x() + b.w() / 2, b.y() + 4, Theme.TEXT);
			if (over) DeferredTooltips.text(PanelTab.font(),
					class_2561.method_43471("palettes.dorlafen.analyse.fix.tip"), mouseX, mouseY);
		});
	}

	boolean clicked(MouseButtonEvent e) {
		// The list handles the event first; fix buttons are only checked when it declines.
		if (list.mouseClicked(e)) return true;
		// Only button 0, and only inside the list, so clicks outside it never reach stale fix
		// zones.
		if (e.button() == 0 && list.area.contains(e.x(), e.y())) {
			for (Fix fix : fixes) {
				if (fix.button.contains(e.x(), e.y())) {
					// A one-way handoff: Match opens on the compensating filter, the user
					// applies it themselves. Nothing here touches a block.
					Handoff.matchTarget = Color.ofOklch(fix.finding.suggestedTarget());
					Handoff.matchFilter = fix.finding.suggestedFilter();
					ChromaScreen cs = ChromaScreen.current();
					if (cs != null) cs.select("match");
					return true;
				}
			}
		}
		return false;
	}

	boolean dragged(MouseButtonEvent e) {
		return list.mouseDragged(e);
	}

	boolean released() {
		return list.mouseReleased();
	}

	boolean scrolled(double x, double y, double v) {
		return list.mouseScrolled(x, y, v);
	}
}
