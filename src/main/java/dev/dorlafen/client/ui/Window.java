package dev.dorlafen.client.ui;

import dev.dorlafen.client.ModSettings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The dialog as an application window: a title bar to move, edges and
 * corners to resize, a fullscreen toggle; the geometry can be remembered
 * in the settings and is clamped against the screen; below 427×240 it
 * forces itself into fullscreen until a bigger screen frees it again.
 */
@Environment(EnvType.CLIENT)
public final class Window {

    /** Minimum size. */
    public static final int MIN_W = 400;

    public static final int MIN_H = 220;

    /** Below this size the window is forced into fullscreen. */
    public static final int FORCE_W = 427;

    public static final int FORCE_H = 240;

    public static final int TITLE_H = 16;

    private static final int EDGE = 3;

    private static final int CORNER = 8;

    @Environment(EnvType.CLIENT)
    public enum Grip {
        NONE, MOVE, N, S, E, W, NE, NW, SE, SW;

        boolean north() {
            return this == N || this == NE || this == NW;
        }

        boolean south() {
            return this == S || this == SE || this == SW;
        }

        boolean east() {
            return this == E || this == NE || this == SE;
        }

        boolean west() {
            return this == W || this == NW || this == SW;
        }
    }

    private int x;
    private int y;
    private int w;
    private int h;
    private boolean fullscreen;

    /** The active drag, if any: grip, the grab point, the geometry at grab. */
    private Grip grip = Grip.NONE;

    private double grabX;
    private double grabY;
    private Bounds grabbed;

    public Window() {
        final boolean remember = ModSettings.rememberWindow;
        // -1 marks an unset position, which frame() centres. Without remembered geometry the
        // window opens centred at the minimum size.
        x = remember ? ModSettings.windowX : -1;
        y = remember ? ModSettings.windowY : -1;
        w = remember ? ModSettings.windowW : MIN_W;
        h = remember ? ModSettings.windowH : MIN_H;
        fullscreen = remember && ModSettings.fullscreen;
    }

    public static boolean forced(final int screenW, final int screenH) {
        return screenW < FORCE_W || screenH < FORCE_H;
    }

    public boolean fullscreen(final int screenW, final int screenH) {
        return fullscreen || forced(screenW, screenH);
    }

    public Bounds frame(final int screenW, final int screenH) {
        if (fullscreen(screenW, screenH)) {
            return new Bounds(0, 0, screenW, screenH);
        }
        // Clamped to the screen; an unset position (-1) centres the frame.
        final int fw = within(w, MIN_W, screenW);
        final int fh = within(h, MIN_H, screenH);
        final int fx = x == -1 ? (screenW - fw) / 2 : within(x, 0, screenW - fw);
        final int fy = y == -1 ? (screenH - fh) / 2 : within(y, 0, screenH - fh);
        return new Bounds(fx, fy, fw, fh);
    }

    /** The frame's interior below the title bar — where the tabs live. */
    public Bounds content(final int screenW, final int screenH) {
        final Bounds f = frame(screenW, screenH);
        // Fullscreen has no border. Windowed content keeps a one-pixel border on the left, right
        // and bottom.
        return fullscreen(screenW, screenH)
                ? new Bounds(0, TITLE_H, f.w(), f.h() - TITLE_H)
                : new Bounds(f.x() + 1, f.y() + TITLE_H, f.w() - 2, f.h() - TITLE_H - 1);
    }

    /** What a press at [mx, my] grabs — NONE over the open area. */
    public Grip gripAt(final double mx, final double my, final int screenW, final int screenH) {
        if (fullscreen(screenW, screenH)) {
            return Grip.NONE;
        }
        final Bounds f = frame(screenW, screenH);
        if (!f.contains(mx, my)) {
            return Grip.NONE;
        }

        final double left = mx - f.x();
        final double right = f.right() - mx;
        final double top = my - f.y();
        final double bottom = f.bottom() - my;
        final boolean n = top < EDGE;
        final boolean s = bottom <= EDGE;
        final boolean wf = left < EDGE;
        final boolean e = right <= EDGE;
        // Corners are tested first. A corner reaches 8 pixels along one side once the pointer is
        // within 3 of the other, so the edge checks below only see the middle of each side.
        if ((n || wf) && top < CORNER && left < CORNER) {
            return Grip.NW;
        }
        if ((n || e) && top < CORNER && right <= CORNER) {
            return Grip.NE;
        }
        if ((s || wf) && bottom <= CORNER && left < CORNER) {
            return Grip.SW;
        }
        if ((s || e) && bottom <= CORNER && right <= CORNER) {
            return Grip.SE;
        }
        if (n) {
            return Grip.N;
        }
        if (s) {
            return Grip.S;
        }
        if (wf) {
            return Grip.W;
        }
        if (e) {
            return Grip.E;
        }
        // The title strip moves the window; the rest of the interior grabs nothing.
        return top < TITLE_H ? Grip.MOVE : Grip.NONE;
    }

    public void grab(final Grip grip, final double mx, final double my, final int screenW, final int screenH) {
        this.grip = grip;
        grabX = mx;
        grabY = my;
        // Dragging works from this frame snapshot and the grab point. Each move applies the total
        // pointer offset since the grab, so rounding does not accumulate.
        grabbed = frame(screenW, screenH);
    }

    public boolean dragging() {
        return grip != Grip.NONE;
    }

    /**
     * Moves the grabbed edge(s) to follow the pointer, kept within the
     * minimum size and the screen; returns whether the geometry changed.
     */
    public boolean dragTo(final double mx, final double my, final int screenW, final int screenH) {
        if (grip == Grip.NONE) {
            return false;
        }
        final int dx = (int) Math.round(mx - grabX);
        final int dy = (int) Math.round(my - grabY);
        int nx = grabbed.x();
        int ny = grabbed.y();
        int nw = grabbed.w();
        int nh = grabbed.h();
        if (grip == Grip.MOVE) {
            nx = within(nx + dx, 0, screenW - nw);
            ny = within(ny + dy, 0, screenH - nh);
        }
        if (grip.east()) {
            // Growing east is limited by the screen edge measured from the new x.
            nw = within(nw + dx, MIN_W, screenW - nx);
        }
        if (grip.south()) {
            nh = within(nh + dy, MIN_H, screenH - ny);
        }
        if (grip.west()) {
            // Dragging west or north keeps the opposite edge fixed. With grabbed x = 100, w = 400
            // and right = 500, dx = +50 clamps nx to 100, and the width stays 400.
            nx = within(nx + dx, 0, grabbed.right() - MIN_W);
            nw = grabbed.right() - nx;
        }
        if (grip.north()) {
            ny = within(ny + dy, 0, grabbed.bottom() - MIN_H);
            nh = grabbed.bottom() - ny;
        }
        // Compared against the stored fields, so a first drag from an unset -1 position always
        // counts as a change.
        final boolean changed = nx != x || ny != y || nw != w || nh != h;
        // From here x and y hold real coordinates, no longer the -1 that means centred.
        x = nx;
        y = ny;
        w = nw;
        h = nh;
        return changed;
    }

    private static int within(final int v, final int min, final int max) {
        return Math.max(min, Math.min(max, v));
    }

    public void release() {
        grip = Grip.NONE;
    }

    public void toggleFullscreen() {
        fullscreen = !fullscreen;
    }

    /** Commits the current geometry to the settings, if they remember it. */
    public void store() {
        // Without the setting, a drag changes the geometry only for this window's lifetime.
        if (!ModSettings.rememberWindow) {
            return;
        }
        ModSettings.windowX = x;
        ModSettings.windowY = y;
        ModSettings.windowW = w;
        ModSettings.windowH = h;
        ModSettings.fullscreen = fullscreen;
    }
}
