package dev.dorlafen.client.export;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.dorlafen.client.ChromaCommand;
import dev.dorlafen.client.ModSettings;
import dev.dorlafen.core.export.Layout;
import dev.dorlafen.core.export.LayoutOptions;
import dev.dorlafen.core.palette.Palette;
import dev.dorlafen.core.palette.ShareString;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

/// The `export` subcommand writes a palette out as a schematic, `place` puts one into the world through Litematica.
@Environment(EnvType.CLIENT)
public final class ExportCommand {
	private ExportCommand() {}

	/// The option word that also places the schematic in the world.
	private static final String PLACE = "place";

	public static void register() {
		ChromaCommand.SUBCOMMANDS.add(new ChromaCommand.Subcommand() {
			@Override
			public <S> void attach(LiteralArgumentBuilder<S> root) {
				root.then(LiteralArgumentBuilder.<S>literal("export")
						.executes(ctx -> {
							ChromaCommand.say(class_2561.method_43471("command.dorlafen.export.usage"));
							return 0;
						})
						.then(RequiredArgumentBuilder.<S, String>argument("palette", StringArgumentType.greedyString())
								.suggests((ctx, b) -> suggestOptions(b))
								.executes(ctx -> export(StringArgumentType.getString(ctx, "palette")))));
				root.then(LiteralArgumentBuilder.<S>literal(PLACE)
						.executes(ctx -> {
							ChromaCommand.say(class_2561.method_43471("command.dorlafen.place.usage"));
							return 0;
						})
						.then(RequiredArgumentBuilder.<S, String>argument("file", StringArgumentType.greedyString())
								.suggests((ctx, b) -> suggestFiles(b))
								.executes(ctx -> place(StringArgumentType.getString(ctx, "file")))));
			}
		});
	}

	/// What an export asks for: the palette, then at most one layout, one format and the
	/// word place, in any order.
	record Request(String share, Layout layout, SchematicExporter.Format format, boolean place) {}

	/// Reads the argument into a palette and the options after it.
	///
	/// The palette comes first, optionally in quotes; the options are read from the end.
	/// Returns a `Request`, or the message to show when the argument can't be used.
	static Object parse(String text) {
		String rest = text.strip();
		String quoted = null;
		// A quoted palette runs to the very next quote and there is no escape, so a palette that
		// itself contains a quote can't be quoted. Whatever follows the closing quote has to be
		// options.
		if (rest.startsWith("\"")) {
			int close = rest.indexOf('"', 1);
			if (close < 0) return class_2561.method_43471("command.dorlafen.export.unclosed");
			quoted = rest.substring(1, close);
			rest = rest.substring(close + 1).strip();
		}
		// An empty rest gives no words, where split would give one empty word. The list is copied
		// because options are removed from its end.
		List<String> words = new ArrayList<>(rest.isEmpty() ? List.of() : List.of(rest.split("\\s+")));
		Layout layout = null;
		SchematicExporter.Format format = null;
		boolean place = false;
		while (!words.isEmpty()) {
			// Options are taken from the end, each kind at most once. The first word that isn't a
			// still-unused option stops the scan, and it and everything before it are the palette.
			// With L naming a layout and F a format's extension, `P L F place` leaves the palette
			// `P`, and `P place place` leaves it `P place`.
			String word = words.get(words.size() - 1).toLowerCase(Locale.ROOT);
			Layout asLayout = layout(word);
			SchematicExporter.Format asFormat = format(word);
			if (asLayout != null && layout == null) layout = asLayout;
			else if (asFormat != null && format == null) format = asFormat;
			else if (word.equals(PLACE) && !place) place = true;
			else break;
			words.remove(words.size() - 1);
		}
		/// With a quoted palette, any word left over after the quote is not a known option.
		if (quoted != null && !words.isEmpty()) {
			return class_2561.method_43469("command.dorlafen.export.unknown_option", String.join(" ", words));
		}
		// The palette is cut from the text as typed, so whitespace inside it stays as it was
		// instead of being rejoined with single spaces.
		String share = quoted != null ? quoted : rest.substring(0, endOf(rest, words.size()));
		/// If the unquoted palette doesn't decode, look for a shorter start that does; the
		/// words after it are reported as unknown options.
		if (quoted == null && !readable(share)) {
			// Tries ever shorter starts, longest first, down to a single word. If none decodes,
			// the whole text stays the palette and export reports the decoder's own message.
			for (int kept = words.size() - 1; kept > 0; kept--) {
				if (readable(rest.substring(0, endOf(rest, kept)))) {
					return class_2561.method_43469("command.dorlafen.export.unknown_option",
							String.join(" ", words.subList(kept, words.size())));
				}
			}
		}
		// Only options, or an empty pair of quotes, leave the palette blank.
		if (share.isBlank()) return class_2561.method_43471("command.dorlafen.export.usage");
		return new Request(share, layout, format, place);
	}

	/// Whether the text decodes as a share string.
	private static boolean readable(String share) {
		try {
			ShareString.decode(share);
			return true;
		} catch (IllegalArgumentException ignored) {
			return false;
		}
	}

	/// Where the first `count` words end, in the text they were read from.
	private static int endOf(String text, int count) {
		int at = 0;
		for (int i = 0; i < count; i++) {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
			while (at < text.length() && !Character.isWhitespace(text.charAt(at))) at++;
		}
		return at;
	}

	/// The layout a word names, or null when it names none.
	private static Layout layout(String word) {
		for (Layout l : Layout.values()) {
			if (l.name().equalsIgnoreCase(word.replace('-', '_'))) return l;
		}
		return null;
	}

	/// The format whose extension the word is, or null when there is none.
	private static SchematicExporter.Format format(String word) {
		for (SchematicExporter.Format f : SchematicExporter.Format.values()) {
			if (f.extension.equals(word)) return f;
		}
		return null;
	}

	private static int export(String text) {
		Object parsed = parse(text);
		if (parsed instanceof class_2561 problem) {
			ChromaCommand.say(problem);
			return 0;
		}
		Request request = (Request) parsed;

		final Palette palette;
		try {
			palette = ShareString.decode(request.share());
		} catch (IllegalArgumentException e) {
			ChromaCommand.say(class_2561.method_43469("command.dorlafen.export.bad_share", e.getMessage()));
			return 0;
		}

		// The setting's layout is matched to a Layout by name; valueOf throws when no constant has
		// that name.
		Layout layout = request.layout() != null ? request.layout() : Layout.valueOf(ModSettings.defaultLayout.name());
		LayoutOptions options = LayoutOptions.of(layout, ModSettings.patchSize, ModSettings.exportGap, System.nanoTime());

		SchematicExporter.Result result;
		try {
			// Without a format word the schematic is written as LITEMATIC.
			result = SchematicExporter.export(palette, options,
					request.format() != null ? request.format() : SchematicExporter.Format.LITEMATIC);
		} catch (SchematicExporter.NoBlocksException e) {
			ChromaCommand.say(class_2561.method_43471("command.dorlafen.export.empty"));
			saySkipped(e.skippedIds());
			return 0;
		} catch (IOException e) {
			// String.valueOf shows a missing message as the text "null" rather than failing.
			ChromaCommand.say(class_2561.method_43469("command.dorlafen.export.failed", String.valueOf(e.getMessage())));
			return 0;
		}

		ChromaCommand.say(class_2561.method_43469("command.dorlafen.export.done", result.file().toString()));
		saySkipped(result.skippedIds());

		// The export returns 1 whether or not the placement after it works; placeFile reports its
		// own outcome.
		if (request.place()) {
			// The placement is named after the palette when it has a non-blank name, otherwise
			// after the file.
			placeFile(result.file(), palette.name != null && !palette.name.isBlank() ? palette.name : baseName(result.file()));
		}
		return 1;
	}

	private static void saySkipped(List<String> ids) {
		if (!ids.isEmpty()) {
			ChromaCommand.say(class_2561.method_43469("command.dorlafen.export.skipped", String.join(", ", ids)));
		}
	}

	private static int place(String name) {
		final Path dir;
		final Path file;
		try {
			dir = SchematicExporter.directory();
			file = find(dir, name.strip());
		} catch (IOException | RuntimeException e) {
			ChromaCommand.say(class_2561.method_43469("command.dorlafen.export.failed", String.valueOf(e.getMessage())));
			return 0;
		}
		if (file == null) {
			ChromaCommand.say(class_2561.method_43469("command.dorlafen.place.no_file", name.strip(), dir.toString()));
			return 0;
		}
		return placeFile(file, baseName(file)) ? 1 : 0;
	}

	/// Finds the schematic a name refers to: the name exactly, then with either extension we
	/// write.
	static Path find(Path dir, String name) {
		if (name.isEmpty()) return null;
		// The exact name is tried first, so a name that already carries an extension doesn't get a
		// second one.
		for (String suffix : List.of("", "." + SchematicExporter.Format.LITEMATIC.extension, "." + SchematicExporter.Format.NBT.extension)) {
			// An absolute name replaces dir entirely, and `..` segments are folded away by
			// normalize, so `../x` becomes x in dir's parent. Both end up outside dir and are
			// refused below.
			Path file = dir.resolve(name + suffix).normalize();
			/// The name comes off the command line, so never let it climb out of the folder.
			if (file.startsWith(dir.normalize()) && Files.isRegularFile(file)) return file;
		}
		return null;
	}

	/// Places the file at the origin the settings choose and reports the outcome; true when
	/// it was placed.
	private static boolean placeFile(Path file, String name) {
		class_2338 origin = LitematicaBridge.originFor(ModSettings.litematicaPlacement);
		Optional<class_2561> problem = LitematicaBridge.place(file, origin, name);
		ChromaCommand.say(problem.orElseGet(() -> class_2561.method_43469(
				"command.dorlafen.place.done", name, origin.method_10263(), origin.method_10264(), origin.method_10260())));
		return problem.isEmpty();
	}

	/// The file's name without its extension.
	private static String baseName(Path file) {
		String name = file.getFileName().toString();
		int dot = name.lastIndexOf('.');
		// Requiring dot > 0 keeps a name that only starts with a dot, such as `.hidden`, whole.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/// Suggests the options that the last word typed could still become.
	private static CompletableFuture<Suggestions> suggestOptions(SuggestionsBuilder builder) {
		String typed = builder.getRemaining();
		int space = Math.max(typed.lastIndexOf(' '), typed.lastIndexOf('\t'));
		if (space < 0) {
			/// Still on the first word, which is the palette: nothing to suggest.
			return builder.buildFuture();
		}
		// Only the last word is completed: the offset moves the suggestions to just after the last
		// space or tab.
		builder = builder.createOffset(builder.getStart() + space + 1);
		String start = builder.getRemainingLowerCase();
		Stream.concat(
				Stream.of(Layout.values()).map(l -> l.name().toLowerCase(Locale.ROOT)),
				Stream.concat(Stream.of(SchematicExporter.Format.values()).map(f -> f.extension), Stream.of(PLACE))
		).filter(option -> option.startsWith(start)).forEach(builder::suggest);
		return builder.buildFuture();
	}

	private static CompletableFuture<Suggestions> suggestFiles(SuggestionsBuilder builder) {
		String start = builder.getRemainingLowerCase();
		try (Stream<Path> files = Files.list(SchematicExporter.directory())) {
			files.filter(Files::isRegularFile)
					.map(f -> f.getFileName().toString())
					/// Only files with a schematic extension we know.
					.filter(n -> format(n.substring(n.lastIndexOf('.') + 1)) != null
							&& n.toLowerCase(Locale.ROOT).startsWith(start))
					.sorted()
					.forEach(builder::suggest);
		} catch (IOException | RuntimeException ignored) {
			/// Losing the suggestions is not worth failing the command over.
		}
		return builder.buildFuture();
	}
}
