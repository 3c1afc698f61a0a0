package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonParser;

/**
 * Stand-in (not part of any real API): translations, read from every {@code assets/<ns>/lang/en_us.json}
 * on the class path (folders and jars) and in the resource pack the run reads, on first use.
 */
public final class Lang {
    private static Map<String, String> table;
    /** The pack folder the table was read with; a newly loaded pack rereads it. */
    private static Path pack;

    private Lang() {
    }

    /** The translation of the key, or the key itself when no file has it. */
    public static String translate(String key) {
        return table().getOrDefault(key, key);
    }

    private static synchronized Map<String, String> table() {
        // Unlike the game, which reloads translations on each resource reload, this table is
        // reread only when the pack folder changes.
        if (table != null && Objects.equals(pack, Pack.dir())) return table;
        pack = Pack.dir();
        Map<String, String> t = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Lang.class.getClassLoader();
        try {
            List<URL> roots = new ArrayList<>(Collections.list(loader.getResources("assets")));
            if (pack != null && Files.isDirectory(pack.resolve("assets"))) roots.add(pack.resolve("assets").toUri().toURL());
            for (URL root : roots) {
                if (root.getProtocol().equals("file")) {
                    try (Stream<Path> spaces = Files.list(Path.of(root.toURI()))) {
                        for (Path ns : spaces.toList()) {
                            Path file = ns.resolve("lang/en_us.json");
                            if (Files.isRegularFile(file)) {
                                try (InputStream in = Files.newInputStream(file)) {
                                    read(in, t);
                                }
                            }
                        }
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (var entry : Collections.list(jar.entries())) {
                        // Only en_us files are read here, whereas the game also layers the
                        // selected language over them.
                        if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                read(in, t);
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Couldn't read the language files", e);
        }
        return table = t;
    }

    private static void read(InputStream in, Map<String, String> into) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonParser.parseReader(r).getAsJsonObject().entrySet()
                    .forEach(e -> into.put(e.getKey(), e.getValue().getAsString()));
        }
    }
}
