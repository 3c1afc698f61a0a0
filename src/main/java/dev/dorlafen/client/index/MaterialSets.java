package dev.dorlafen.client.index;

import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Groups the blocks that are really one material: like the oak planks, log, stairs and slab, and
 * the stripped log. This uses the block names, so it can work on a block from another mod that it
 * has never seen.
 */
@Environment(EnvType.CLIENT)
final class MaterialSets {
	private MaterialSets() {}

	/** The forms a material comes in; longer suffixes come before the shorter ones they end with. */
	private static final List<String> SUFFIXES = List.of("_planks", "_stripped_log", "_log", "_wood",
		"_stem", "_hyphae", "_slab", "_stairs", "_wall_hanging_sign", "_hanging_sign", "_wall_sign",
		"_sign", "_wall", "_fence_gate", "_fence", "_trapdoor", "_door", "_button", "_pressure_plate");

	/** The blocks that do not follow the rules, and what their material is really called. */
	private static final Map<String, String> IRREGULAR = Map.ofEntries(
		Map.entry("quartz_block", "quartz"), Map.entry("purpur_block", "purpur"),
		Map.entry("bamboo_block", "bamboo"), Map.entry("stripped_bamboo_block", "bamboo"),
		Map.entry("iron_block", "iron"), Map.entry("copper_block", "copper"),
		Map.entry("waxed_copper_block", "waxed_copper"), Map.entry("resin_block", "resin"),
		Map.entry("moss_block", "moss"), Map.entry("snow_block", "snow"));

	/** Where a block's form sorts within its material: 0 for none of the known forms, else one past its suffix's place. */
	static int order(String path) {
		// The first suffix in the list that matches wins, so "oak_wall_sign" scores as
		// "_wall_sign" and never as "_sign" or "_wall".
		for (int i = 0; i < SUFFIXES.size(); i++) {
			if (path.endsWith(SUFFIXES.get(i)))
				return i + 1;
		}
		return 0;
	}

	/** The id of the material behind a block, with the form suffix and any "stripped_" taken off. */
	static String base(String id) {
		// An id with no colon gives -1 here, so the namespace is empty and the whole id is the
		// path.
		int colon = id.indexOf(':');
		String namespace = id.substring(0, colon + 1);
		String path = id.substring(colon + 1);

		String base = IRREGULAR.get(path);
		if (base == null) {
			base = path;
			for (String suffix : SUFFIXES) {
				// The length check keeps a path that is only a suffix, such as "_log", whole, so
				// the base is never empty.
				if (path.endsWith(suffix) && path.length() > suffix.length()) {
					base = path.substring(0, path.length() - suffix.length());
					break;
				}
			}

			// Only when no suffix came off: "stone_bricks" becomes "stone_brick", which joins it
			// with "stone_brick_stairs".
			if (base.equals(path)) {
				if (path.endsWith("bricks") || path.endsWith("tiles"))
					base = path.substring(0, path.length() - 1);
			} else if (base.startsWith("stripped_")) {
				// Only after a suffix came off: "stripped_oak_log" goes to "stripped_oak", then to
				// "oak".
				base = base.substring("stripped_".length());
			}
		}
		return namespace + base;
	}

	/** A readable name for a material, from its block id. */
	static String name(String id) {
		String path = base(id);
		path = path.substring(path.indexOf(':') + 1).replace('_', ' ').replace('/', ' ').strip();
		// The empty check keeps charAt(0) from failing on an empty name.
		return path.isEmpty() ? path : Character.toUpperCase(path.charAt(0)) + path.substring(1);
	}
}
