package net.minecraft;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import standin.Host;
import standin.Pack;

/**
 * Stand-in for the game client singleton: current screen (opened with init, closed with removed),
 * the world and player, font, options, HUD chat, clipboard, window and framebuffer, and the client
 * thread's task queue (tasks from other threads run at the next tick). The launcher creates it.
 */
public class class_310 {
    private static class_310 instance;
    /** Whether the game runs on macOS. */
    public static boolean field_1703 = System.getProperty("os.name", "").toLowerCase().contains("mac");

    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_327 field_1772 = new class_327();
    public ImpliedOptions field_1690 = new ImpliedOptions();
    public ImpliedHud field_1705 = new ImpliedHud();
    public ImpliedKeyboard field_1774 = new ImpliedKeyboard();
    public class_239 field_1765;
    public ImpliedInteractionManager field_1761 = new ImpliedInteractionManager();

    private final Thread thread = Thread.currentThread();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1041 window;
    private final class_276 framebuffer;
    private final ImpliedSoundManager sounds = new ImpliedSoundManager();
    private final ImpliedTextureManager textures = new ImpliedTextureManager();
    private final ImpliedBufferBuilders buffers = new ImpliedBufferBuilders();
    private final class_776 blockRenderer = new class_776();
    private final ImpliedSession session;
    private class_634 connection;

    /** Made once, on the thread that becomes the client thread. */
    public class_310(class_1041 window, class_276 framebuffer, String username) {
        this.window = window;
        this.framebuffer = framebuffer;
        this.session = new ImpliedSession(username);
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    /** Sets the screen: the old one is removed, the new one initialised at the GUI size. */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null) old.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
        Host.out("screen", screen == null ? "closed" : screen.field_22785 == null ? screen.getClass().getSimpleName()
            : screen.field_22785.getString());
    }

    public class_1041 method_22683() { return window; }
    public ImpliedSoundManager method_1483() { return sounds; }
    public ImpliedTextureManager method_1531() { return textures; }
    public class_634 method_1562() { return connection; }
    /** The stand-in is connected to a server, which never pauses. */
    public boolean method_1493() { return false; }
    public boolean method_18854() { return Thread.currentThread() == thread; }

    /** Runs the task now on the client thread, else queues it for the next tick. */
    public <V> CompletableFuture<V> method_5385(Supplier<V> task) {
        if (method_18854()) return CompletableFuture.completedFuture(task.get());
        return CompletableFuture.supplyAsync(task, this::execute);
    }

    /** Queues the task; it runs on the client thread at the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public class_276 method_1522() { return framebuffer; }
    public ImpliedBufferBuilders method_22940() { return buffers; }
    public ImpliedModelManager method_1554() { return Pack.models(); }
    public class_324 method_1505() { return Pack.blockColors(); }
    public class_3300 method_1478() { return Pack.resourceManager(); }
    public ImpliedPackManager method_1520() { return Pack.packManager(); }
    public ImpliedSession method_1548() { return session; }
    public class_776 method_1541() { return blockRenderer; }

    /** Stand-in only: joins a world; a connection to its server is made. */
    public void join(class_638 world, class_746 player) {
        field_1687 = world;
        field_1724 = player;
        connection = new class_634(world);
    }

    /** Stand-in only: runs the tasks queued from other threads. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
