package dev.dorlafen.client.index;

import dev.dorlafen.client.DorlaFenClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Keeps the textures we worked out, so a game you have played before starts without re-reading
 * them. The key is a hash of the packs, the mods, and the animation-averaging setting.
 */
@Environment(EnvType.CLIENT)
final class TextureCache {
	private TextureCache() {}

	/**
	 * A file whose header doesn't match is ignored rather than misread. FORMAT is also hashed into
	 * the name, so a new layout gets a new file.
	 */
	private static final int MAGIC = 0x43485258;
	private static final int FORMAT = 2;

	static Path folder(IndexOptions options) {
		// A blank setting means the default folder under the config directory.
		return options.cacheFolder().isBlank()
			? DorlaFenClient.platform.configDir().resolve("dorlafen").resolve("cache")
			: Path.of(options.cacheFolder().strip());
	}

	/** A name for the textures a game reads, which is new whenever any of the things that read them change. */
	static Path file(Path folder, Collection<String> packs, Collection<String> mods, IndexOptions options) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			// The packs keep their order, so the same packs in another order give another name,
			// while the mods are sorted, so their order doesn't matter.
			String text = "format " + FORMAT + "\naverage " + options.animatedAverage()
				+ "\npacks\n" + String.join("\n", packs)
				+ "\nmods\n" + String.join("\n", mods.stream().sorted().toList());
			// Only the first 8 bytes of the digest are used, giving 16 hex characters in the name.
			String hash = HexFormat.of().formatHex(sha.digest(text.getBytes(StandardCharsets.UTF_8)), 0, 8);
			return folder.resolve(PREFIX + hash + SUFFIX);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whatever an earlier session kept, or nothing; a corrupt file is nothing. */
	static Map<String, Textures.Frame> load(Path file) {
		Map<String, Textures.Frame> frames = new HashMap<>();
		if (!Files.isRegularFile(file)) return frames;
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
			if (in.readInt() != MAGIC || in.readInt() != FORMAT) return frames;

			int count = in.readInt();
			for (int n = 0; n < count; n++) {
				String sprite = in.readUTF();
				boolean animated = in.readBoolean();
				// Each entry holds SIDE × SIDE cells, so changing SIDE changes the layout and
				// needs a new FORMAT.
				int[] rgb = new int[Textures.SIDE * Textures.SIDE];
				float[] alpha = new float[rgb.length];
				for (int i = 0; i < rgb.length; i++) {
					rgb[i] = in.readInt();
					alpha[i] = in.readFloat();
				}
				frames.put(sprite, new Textures.Frame(rgb, alpha, animated));
			}
		} catch (IOException | RuntimeException e) {
			DorlaFenClient.LOGGER.warn("Couldn't read the index cache {}, so the textures are read again", file.getFileName(), e);
			// Anything read before the failure is dropped, so a damaged file gives nothing, never
			// a partial map.
			frames.clear();
		}
		return frames;
	}

	/** Written to a temporary file and moved over, so a crash in the middle leaves no half-written cache. */
	static void save(Path file, Map<String, Textures.Frame> frames) {
		try {
			Files.createDirectories(file.getParent());
			// The temporary file sits beside the target, so the move stays within one folder.
			Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(tmp))))) {
				out.writeInt(MAGIC);
				out.writeInt(FORMAT);
				out.writeInt(frames.size());
				for (Map.Entry<String, Textures.Frame> e : frames.entrySet()) {
					out.writeUTF(e.getKey());
					out.writeBoolean(e.getValue().animated());
					for (int i = 0; i < e.getValue().rgb().length; i++) {
						out.writeInt(e.getValue().rgb()[i]);
						out.writeFloat(e.getValue().alpha()[i]);
					}
				}
			}
			try {
				Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException ignored) {
				// Where an atomic move is refused, a plain replacing move is used instead.
				Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			DorlaFenClient.LOGGER.warn("Couldn't save the index cache", e);
		}
	}

	/** Deletes every other cache file in the folder, keeping only the one given. */
	static void prune(Path file) {
		if (!Files.isDirectory(file.getParent())) return;
		// Only files with this prefix and suffix are touched, so other files in a chosen folder
		// survive.
		try (DirectoryStream<Path> others = Files.newDirectoryStream(file.getParent(), PREFIX + "*" + SUFFIX)) {
			for (Path other : others) {
				if (!other.equals(file)) Files.deleteIfExists(other);
			}
		} catch (IOException e) {
			DorlaFenClient.LOGGER.warn("Couldn't clear out old index caches", e);
		}
	}

	private static final String PREFIX = "index-";
	private static final String SUFFIX = ".bin";
}
