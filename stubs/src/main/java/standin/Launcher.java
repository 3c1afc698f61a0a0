package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.runtime.JeiRuntime;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1041;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_155;
import net.minecraft.class_1836;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_4013;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * The stand-in game's start (not part of any real API): loads the pack, runs the mod's entrypoints
 * from its fabric.mod.json as the Fabric loader would, reloads resources, joins a world, then runs
 * one typed action a line, ticking after each (see {@link #run}). Every frame is drawn into the
 * framebuffer image: a plain background (no world is drawn), the HUD callbacks, then the screen.
 */
public final class Launcher {
    /** How a run starts; {@link #parse} reads it from command-line arguments. */
    public record Options(Path game, Path pack, Set<String> mods, int width, int height, int scale, String username) {
        /** {@code --game dir --pack dir --mods a,b --size 1280x720 --scale 2 --username name}. */
        public static Options parse(String... args) {
            Path cwd = Path.of("").toAbsolutePath();
            // Run from the project root, or from mod/ by Maven.
            Path root = Files.isDirectory(cwd.resolve("stubs")) ? cwd : cwd.getParent();
            Map<String, String> a = new LinkedHashMap<>();
            for (int i = 0; i + 1 < args.length; i += 2) a.put(args[i].replaceFirst("^--", ""), args[i + 1]);
            String[] size = a.getOrDefault("size", "1280x720").split("x");
            return new Options(a.containsKey("game") ? Path.of(a.get("game")) : root.resolve("run"),
                a.containsKey("pack") ? Path.of(a.get("pack")) : root.resolve("stubs/pack"),
                a.containsKey("mods") ? Set.of(a.get("mods").split(",")) : Set.of(),
                Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                Integer.parseInt(a.getOrDefault("scale", "2")), a.getOrDefault("username", "Player"));
        }
    }

    private static final Map<Integer, String> MODIFIERS = Map.of(340, "shift", 341, "ctrl", 342, "alt");
    private static final Map<String, List<Object>> ENTRYPOINTS = new LinkedHashMap<>();
    private static final Set<Integer> held = new HashSet<>();
    private static class_310 mc;
    private static CommandDispatcher<FabricClientCommandSource> commands;
    private static int mouseX, mouseY;

    private Launcher() { }

    public static void main(String[] args) throws Exception {
        start(Options.parse(args));
        // Lines are read on another thread, so the client thread keeps serving queued tasks (the
        // index build waits on one) while no line comes.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                Host.out("error", "standard input: " + e);
            }
            lines.add("quit");
        }, "typed lines");
        reader.setDaemon(true);
        reader.start();
        for (String line; !(line = lines.take()).strip().equals("quit"); ) {
            run(line);
            while (lines.isEmpty()) {
                mc.runTasks();
                Thread.sleep(10);
            }
        }
    }

    /** Starts the game: pack, mods, resource reload, world join, one tick. */
    public static void start(Options o) throws IOException {
        Host.gameDir = o.game().toAbsolutePath();
        Host.configDir = Host.gameDir.resolve("config");
        Files.createDirectories(Host.configDir);
        mc = new class_310(new class_1041(o.width(), o.height(), o.scale()), new class_276(o.width(), o.height()), o.username());
        Pack.load(o.pack());

        Host.mods.put("java", System.getProperty("java.specification.version"));
        Host.mods.put("minecraft", class_155.method_16673().method_48019());
        Host.mods.put("fabricloader", "stand-in");
        Host.mods.put("fabric-api", "stand-in");
        for (String id : o.mods()) {
            Host.loadedMods.add(id);
            Host.mods.put(id, "stand-in");
        }
        List<JsonObject> metadata = new ArrayList<>();
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                Host.mods.put(json.get("id").getAsString(), json.get("version").getAsString());
                metadata.add(json);
            }
        }
        // Entrypoints are made as the loader makes them; Mod Menu's and JEI's only when those mods are present.
        for (JsonObject json : metadata) {
            for (Map.Entry<String, JsonElement> kind : json.getAsJsonObject("entrypoints").entrySet()) {
                String needs = Map.of("modmenu", "modmenu", "jei_mod_plugin", "jei").get(kind.getKey());
                if (needs != null && !Host.mods.containsKey(needs)) continue;
                for (JsonElement e : kind.getValue().getAsJsonArray()) {
                    // An entrypoint is taken here only as a class name built with its no-argument
                    // constructor, whereas Fabric also accepts Class::field and Class::method
                    // references, which fail here with an IllegalStateException.
                    String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                    try {
                        ENTRYPOINTS.computeIfAbsent(kind.getKey(), k -> new ArrayList<>())
                            .add(Class.forName(name).getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException ex) {
                        throw new IllegalStateException("Can't create entrypoint " + name, ex);
                    }
                }
            }
        }
        // Only the client entrypoints are called here, whereas the Fabric loader first calls each
        // main entrypoint's onInitialize; those objects are created above, but nothing is called
        // on them.
        for (Object entry : entrypoints("client")) ((ClientModInitializer) entry).onInitializeClient();

        // Only synchronous reload listeners run here, once, at start, whereas the game runs every
        // registered listener, asynchronous ones included, and runs them again on each resource
        // reload.
        for (IdentifiableResourceReloadListener l : ResourceManagerHelper.get(class_3264.field_14188).listeners()) {
            if (l instanceof class_4013 s) s.method_14491(mc.method_1478());
        }

        class_638 world = WorldControl.createWorld();
        mc.join(world, WorldControl.createPlayer(world));
        // The packet sender is null here, where Fabric passes a real one, so a join handler that
        // sends through it fails.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(mc.method_1562(), null, mc);
        commands = new CommandDispatcher<>();
        // Registration gets a null registry access here, unlike Fabric, which passes the game's,
        // so arguments that need it, such as item or block arguments, can't be built.
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, null);
        for (Object plugin : entrypoints("jei_mod_plugin")) ((IModPlugin) plugin).onRuntimeAvailable(new JeiRuntime());
        tick();
    }

    private static List<Object> entrypoints(String kind) {
        return ENTRYPOINTS.getOrDefault(kind, List.of());
    }

    /**
     * Runs one typed line, then ticks once. Errors are printed as {@code [error]} lines.
     * See the README for the actions.
     */
    public static void run(String line) {
        String s = line.strip();
        if (s.isEmpty() || s.startsWith("#")) return;
        try {
            boolean ticked = act(s, s.split("\\s+"));
            if (!ticked) tick();
        } catch (Exception | LinkageError e) {
            Host.out("error", s + ": " + e);
            e.printStackTrace();
        }
    }

    /** One action; true when it ticked by itself. */
    private static boolean act(String s, String[] w) throws Exception {
        class_746 player = mc.field_1724;
        class_437 screen = mc.field_1755;
        String rest = s.substring(w[0].length()).strip();
        switch (w[0]) {
            case "key" -> {
                class_304 k = Arrays.stream(mc.field_1690.field_1839)
                    .filter(b -> b.translationKey().equals(w[1]) || b.translationKey().endsWith("." + w[1])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no key binding " + w[1]));
                // A binding to a mouse button is pressed as a click where the pointer is.
                if (k.code() != -1 && k.method_1433(k.code())) click(k.code());
                else if (k.code() != -1) key(k.code());
                else if (screen == null) k.press();
                else Host.out("error", k.translationKey() + " is not bound, so it can't reach a screen");
            }
            case "press" -> key(class_304.keyCode(w[1]));
            case "type" -> rest.chars().forEach(c -> { if (mc.field_1755 != null) mc.field_1755.method_25400((char) c, modifiers()); });
            case "click" -> {
                mouseX = Integer.parseInt(w[1]);
                mouseY = Integer.parseInt(w[2]);
                click(w.length > 3 ? Integer.parseInt(w[3]) : 0);
            }
            case "drag" -> {
                double x1 = Double.parseDouble(w[1]), y1 = Double.parseDouble(w[2]);
                double x2 = Double.parseDouble(w[3]), y2 = Double.parseDouble(w[4]);
                if (screen == null) return false;
                screen.method_25402(x1, y1, 0);
                int steps = 8;
                for (int i = 1; i <= steps; i++) {
                    // A drag is replayed as eight equal steps with the same delta whatever the
                    // distance, whereas the game reports each real mouse move.
                    screen.method_25403(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, 0,
                        (x2 - x1) / steps, (y2 - y1) / steps);
                }
                screen.method_25406(x2, y2, 0);
                mouseX = (int) x2;
                mouseY = (int) y2;
            }
            case "move" -> {
                mouseX = Integer.parseInt(w[1]);
                mouseY = Integer.parseInt(w[2]);
            }
            case "scroll" -> {
                mouseX = Integer.parseInt(w[1]);
                mouseY = Integer.parseInt(w[2]);
                if (screen != null) screen.method_25401(mouseX, mouseY, 0, Double.parseDouble(w[3]));
            }
            case "hold-key" -> {
                int code = MODIFIERS.entrySet().stream().filter(e -> e.getValue().equals(w[1])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("shift, ctrl or alt")).getKey();
                boolean down = w[2].equals("on");
                if (down) held.add(code);
                else held.remove(code);
                class_3675.setDown(code, down);
            }
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick();
                return true;
            }
            case "wait" -> {
                waitForIndex();
                return true;
            }
            case "set" -> WorldControl.setBlock(mc.field_1687, i(w[1]), i(w[2]), i(w[3]), w[4]);
            case "fill" -> WorldControl.fill(mc.field_1687, i(w[1]), i(w[2]), i(w[3]), i(w[4]), i(w[5]), i(w[6]), w[7]);
            case "biome" -> WorldControl.biome(mc.field_1687, i(w[1]), i(w[2]), i(w[3]), i(w[4]), i(w[5]), i(w[6]), w[7]);
            case "tp" -> WorldControl.teleport(player, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "look" -> WorldControl.lookAt(player, i(w[1]), i(w[2]), i(w[3]));
            case "hold" -> WorldControl.hold(player, i(w[1]), w.length > 2 ? w[2] : "", w.length > 3 ? i(w[3]) : 1);
            case "gamemode" -> WorldControl.gameMode(player, w[1].equals("creative"));
            case "op" -> WorldControl.permission(player, i(w[1]));
            case "server" -> {
                class_2561 message = w.length > 1 && w[1].startsWith("tr:")
                    ? class_2561.method_43469(w[1].substring(3), (Object[]) Arrays.copyOfRange(w, 2, w.length))
                    : class_2561.method_43470(rest);
                if (ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false)) {
                    mc.field_1705.method_1743().method_1812(message);
                }
            }
            case "tooltip" -> {
                class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60654(w[1]))
                    .orElseThrow(() -> new IllegalArgumentException("no item " + w[1]));
                class_1799 stack = new class_1799(item, 1);
                List<class_2561> lines = new ArrayList<>(List.of(stack.method_7964()));
                // The tooltip context is null here, where the game passes one, so a callback that
                // reads it fails.
                ItemTooltipCallback.EVENT.invoker().getTooltip(stack, null, class_1836.field_41070, lines);
                lines.forEach(l -> Host.out("tooltip", l.getString()));
            }
            case "modmenu" -> {
                List<Object> api = entrypoints("modmenu");
                if (api.isEmpty()) throw new IllegalStateException("Mod Menu is not loaded (start with --mods modmenu)");
                mc.method_1507(((ModMenuApi) api.get(0)).getModConfigScreenFactory().create(screen));
            }
            case "api" -> api(w);
            case "clipboard" -> Host.out("clipboard-content", mc.field_1774.method_1460());
            case "screenshot" -> {
                render();
                Path file = Path.of(rest).toAbsolutePath();
                if (file.getParent() != null) Files.createDirectories(file.getParent());
                ImageIO.write(mc.method_1522().image, "png", file.toFile());
                Host.out("screenshot", file.toString());
            }
            default -> {
                if (!s.startsWith("/")) throw new IllegalArgumentException("unknown action " + w[0]);
                command(s.substring(1));
            }
        }
        return false;
    }

    /** A typed chat command: run by the client commands when one has its name, else sent to the server. */
    private static void command(String line) {
        String name = line.split(" ", 2)[0];
        if (!commands.suggest(name, null).contains(name)) {
            mc.method_1562().method_45730(line);
            return;
        }
        try {
            // Commands run with a null source here, unlike Fabric, which passes the client's
            // FabricClientCommandSource, so a command that sends feedback or reads the player
            // through its source fails.
            commands.execute(line, null);
        } catch (CommandSyntaxException e) {
            mc.field_1705.method_1743().method_1812(class_2561.method_43470(e.getMessage()));
        }
    }

    /** A click where the pointer is: to the screen when one is open, else to the key bindings bound to that button. */
    private static void click(int button) {
        class_437 screen = mc.field_1755;
        if (screen == null) {
            for (class_304 b : mc.field_1690.field_1839) if (b.method_1433(button)) b.press();
        } else {
            screen.method_25402(mouseX, mouseY, button);
            if (mc.field_1755 != null) mc.field_1755.method_25406(mouseX, mouseY, button);
        }
    }

    /** A key press: to the screen when one is open, else to the key bindings bound to that key. */
    private static void key(int code) {
        if (code == -1) throw new IllegalArgumentException("unknown key");
        class_437 screen = mc.field_1755;
        if (screen != null) {
            // The scancode is always 0 here, where GLFW passes the key's real scancode.
            screen.method_25404(code, 0, modifiers());
            if (mc.field_1755 != null) mc.field_1755.method_16803(code, 0, modifiers());
        } else {
            for (class_304 b : mc.field_1690.field_1839) if (b.method_1417(code, 0)) b.press();
        }
    }

    /** GLFW modifier bits of the held modifier keys: shift 1, ctrl 2, alt 4. */
    private static int modifiers() {
        return (held.contains(340) ? 1 : 0) | (held.contains(341) ? 2 : 0) | (held.contains(342) ? 4 : 0);
    }

    /** Calls the mod's public API as another mod would (by reflection: the host is built before the mod). */
    private static void api(String[] w) throws ReflectiveOperationException {
        Class<?> api = Class.forName("dev.dorlafen.api.DorlaFenApi");
        switch (w[1]) {
            case "colour" -> {
                Optional<?> rgb = (Optional<?>) api.getMethod("colourOf", class_2680.class, class_2350.class, class_5321.class)
                    .invoke(null, WorldControl.parseState(w[2]), class_2350.byId(w[3]), null);
                Host.out("api", rgb.map(c -> String.format("#%06x", (Integer) c)).orElse("none"));
            }
            case "closest" -> {
                int rgb = Integer.parseInt(w[2].replace("#", ""), 16);
                for (Object state : (List<?>) api.getMethod("closest", int.class, int.class).invoke(null, rgb, i(w[3]))) {
                    Host.out("api", String.valueOf(state));
                }
            }
            case "palettes" -> {
                for (Object p : (List<?>) api.getMethod("palettes").invoke(null)) {
                    Host.out("api", p.getClass().getField("name").get(p) + " ("
                        + ((List<?>) p.getClass().getField("entries").get(p)).size() + " entries)");
                }
            }
            default -> throw new IllegalArgumentException("api colour|closest|palettes");
        }
    }

    /** Ticks until the mod's block index has finished building (at most two minutes). */
    private static void waitForIndex() throws ReflectiveOperationException, InterruptedException {
        Object index = Class.forName("dev.dorlafen.client.index.BlockIndex").getMethod("get").invoke(null);
        long end = System.currentTimeMillis() + 120_000;
        while (!(boolean) index.getClass().getMethod("ready").invoke(index)
                || (boolean) index.getClass().getMethod("building").invoke(index)) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("the block index isn't ready after 2 minutes");
            tick();
            Thread.sleep(10);
        }
        Host.out("index", "ready");
    }

    /** One client tick: queued tasks, crosshair, screen tick, the end-tick event, then a frame. */
    private static void tick() {
        // Ticks happen only when a line or wait asks for them, not twenty times a second as in the
        // game, so time-based behaviour advances per action.
        mc.runTasks();
        class_746 player = mc.field_1724;
        if (player != null) mc.field_1765 = WorldControl.raycast(player, player.method_55754());
        if (mc.field_1755 != null) mc.field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        render();
    }

    /** Draws a frame into the framebuffer image: background, world-render hooks, HUD, screen. */
    private static void render() {
        BufferedImage image = mc.method_1522().image;
        Graphics2D g2 = image.createGraphics();
        g2.setColor(new Color(0x5a7fa8));
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2.dispose();
        class_746 player = mc.field_1724;
        if (player != null) {
            class_4587 pose = new class_4587();
            class_4184 camera = new class_4184(player.eye());
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext() {
                public class_4587 matrixStack() { return pose; }
                public class_4184 camera() { return camera; }
            });
        }
        class_332 g = new class_332(image, mc.method_22683().method_4486(), mc.method_22683().method_4502());
        // HUD callbacks get a null tick counter here, where Fabric passes the game's.
        if (player != null && !mc.field_1690.field_1842) HudRenderCallback.EVENT.invoker().onHudRender(g, null);
        if (mc.field_1755 != null) mc.field_1755.method_25394(g, mouseX, mouseY, 0f);
        g.drawDeferred();
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }
}
