package dev.dorlafen.client.export;

import dev.dorlafen.client.DorlaFenClient;
import dev.dorlafen.client.PlacementChoice;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3965;

/// Talks to Litematica without requiring it, so the mod stays usable where Litematica is
/// absent.
///
/// `Calls` is only used after `isAvailable` has said Litematica is loaded.
@Environment(EnvType.CLIENT)
public final class LitematicaBridge {
	private LitematicaBridge() {}

	private static final String MOD_ID = "litematica";

	public static boolean isAvailable() {
		// Before the platform is set, this answers false, so nothing reaches Litematica that
		// early.
		return DorlaFenClient.platform != null && DorlaFenClient.platform.isModLoaded(MOD_ID);
	}

	/// Where Litematica keeps its schematics, and so where ours have to be for it to see them.
	///
	/// Falls back to the game's `schematics` folder when Litematica is missing or can't give
	/// its folder.
	public static Path schematicsDir() {
		// Unlike isAvailable, this reads the platform without a null check, so the platform has to
		// be set before it is called.
		Path usual = DorlaFenClient.platform.gameDir().resolve("schematics");
		if (!isAvailable()) return usual;
		try {
			Path configured = Calls.schematicsDir();
			return configured != null ? configured : usual;
		} catch (Throwable t) {
			DorlaFenClient.LOGGER.warn("Litematica didn't give its schematics folder, so the game's is used", t);
			return usual;
		}
	}

	/// Where the placement setting says a schematic should go: the block looked at when that
	/// is chosen and a block is hit, otherwise the player's position.
	public static class_2338 originFor(PlacementChoice choice) {
		class_310 mc = class_310.method_1551();
		if (choice == PlacementChoice.LOOKING_AT && mc.field_1765 instanceof class_3965 hit
				&& hit.method_17783() == class_239.class_240.field_1332) {
			return hit.method_17777();
		}
		return mc.field_1724 != null ? mc.field_1724.method_24515() : class_2338.field_10980;
	}

	/// Places the schematic in the loaded world at `origin` and selects it, on the client
	/// thread.
	///
	/// Returns the problem to show, or empty when it was placed.
	public static Optional<class_2561> place(Path file, class_2338 origin, String name) {
		if (!isAvailable()) {
			return Optional.of(class_2561.method_43471("export.dorlafen.litematica.missing"));
		}
		class_310 mc = class_310.method_1551();
		// Off the client thread, the call is queued on that thread and join waits for the result,
		// so the caller blocks until the placement has run. The queued call passes this check.
		if (!mc.method_18854()) {
			return mc.method_5385(() -> place(file, origin, name)).join();
		}
		if (mc.field_1687 == null) {
			return Optional.of(class_2561.method_43471("export.dorlafen.litematica.no_world"));
		}
		try {
			// False means Litematica returned no schematic for the file.
			return Calls.place(file, origin, name) ? Optional.empty()
					: Optional.of(class_2561.method_43469("export.dorlafen.litematica.unreadable", file.getFileName().toString()));
		} catch (Throwable t) {
			// Throwable, so a missing Litematica class or method becomes a message instead of
			// escaping the command.
			DorlaFenClient.LOGGER.warn("Litematica couldn't place {}", file, t);
			/// The exception's type, with its message when it has one.
			String detail = t.getMessage() != null && !t.getMessage().isBlank()
					? t.getClass().getSimpleName() + ": " + t.getMessage()
					: t.getClass().getSimpleName();
			return Optional.of(class_2561.method_43469("export.dorlafen.litematica.failed", detail));
		}
	}

	/// The part that names Litematica's classes, kept apart and touched only once
	/// `isAvailable` has said it is safe to.
	@Environment(EnvType.CLIENT)
	private static final class Calls {
		static Path schematicsDir() {
			return fi.dy.masa.litematica.data.DataManager.getSchematicsBaseDirectory().toPath();
		}

		static boolean place(Path file, class_2338 origin, String name) {
			var schematic = fi.dy.masa.litematica.data.SchematicHolder.getInstance().getOrLoad(file.toFile());
			if (schematic == null) return false;
			var placement = fi.dy.masa.litematica.schematic.placement.SchematicPlacement
					.createFor(schematic, origin, name, true, true);
			var manager = fi.dy.masa.litematica.data.DataManager.getSchematicPlacementManager();
			manager.addSchematicPlacement(placement, true);
			manager.setSelectedSchematicPlacement(placement);
			return true;
		}
	}
}
