package dev.dorlafen.client.action;

import dev.dorlafen.client.DorlaFenClient;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/** Opens the system file chooser through tinyfd. */
@Environment(EnvType.CLIENT)
public final class FileDialog {

    private FileDialog() {}

    /**
     * Opens the chooser from a separate thread, since a modal native dialog blocks its calling thread until closed.
     * `extensions` is semicolon-separated; `picked` and `failed` run on the game thread.
     */
    public static void choose(String filterName, String extensions, Consumer<Path> picked, Runnable failed) {
        class_310 mc = class_310.method_1551();
        // A daemon thread, so an open dialog doesn't keep the game process alive.
        Thread thread = new Thread(() -> {
            String path;
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // Ask tinyfd whether a dialog is available at all.
                if (TinyFileDialogs.ntinyfd_openFileDialog(
                        MemoryUtil.memAddress(stack.UTF8("tinyfd_query")), 0L, 0, 0L, 0L, 0) == 0L) {
                    DorlaFenClient.LOGGER.warn("The system has no file dialog to show");
                    // Callbacks are posted back to the game thread.
                    mc.execute(failed);
                    return;
                }
                // "png;jpg" gives the filters "*.png" and "*.jpg".
                String[] patterns = extensions.split(";");
                // Stack memory is freed when the try block ends, so the dialog call must stay
                // inside it.
                PointerBuffer filters = stack.mallocPointer(patterns.length);
                for (String pattern : patterns) {
                    filters.put(stack.UTF8("*." + pattern));
                }
                // Flip so tinyfd reads the filters from the start, up to the count written.
                filters.flip();
                path = TinyFileDialogs.tinyfd_openFileDialog(filterName, (CharSequence) null, filters, filterName, false);
            } catch (Throwable t) {
                // Any native failure is reported through `failed`.
                DorlaFenClient.LOGGER.warn("Couldn't open a file dialog", t);
                mc.execute(failed);
                return;
            }
            // A null path means the dialog was dismissed; neither callback runs.
            if (path == null) {
                return;
            }
            // `picked` runs on the game thread.
            mc.execute(() -> {
                try {
                    picked.accept(Path.of(path));
                } catch (InvalidPathException e) {
                    // Log a returned path that can't be parsed instead of failing silently.
                    DorlaFenClient.LOGGER.warn("The file dialog gave a path that can't be used: {}", path, e);
                }
            });
        }, "Chroma Studio file dialog");
        // An open dialog doesn't keep the game process alive.
        thread.setDaemon(true);
        thread.start();
    }
}
