package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix4f;

import standin.Pack;

/**
 * Stand-in for the game's GUI draw context: paints straight into a {@link BufferedImage}. GUI coordinates are
 * scaled to the image (scale = image width / GUI width) after the matrix stack's transform; colours are ARGB
 * and alpha blends. Scissor rectangles nest by intersection. 3-D draws (vertex consumers) do nothing.
 */
public class class_332 {
    private final BufferedImage target;
    private final int guiWidth, guiHeight;
    private final double scale;
    private final Graphics2D g;
    private final class_4587 pose = new class_4587();
    /** Scissor rectangles in GUI space, innermost last. */
    private final Deque<Rectangle2D> scissors = new ArrayDeque<>();
    private final float[] shader = {1, 1, 1, 1};
    private final class_4597.class_4598 buffers = new class_4597.class_4598();
    /** A widget's tooltip, drawn by {@link #drawDeferred()} once the screen is done. */
    private Runnable deferred;

    public class_332(BufferedImage target, int guiWidth, int guiHeight) {
        this.target = target;
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.scale = (double) target.getWidth() / guiWidth;
        g = target.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    /** Sets clip and transform for the next draw: the current scissor, then scale after the pose. */
    private Graphics2D ready() {
        g.setTransform(new AffineTransform());
        Rectangle2D s = scissors.peek();
        g.setClip(s == null ? null : new Rectangle((int) Math.round(s.getX() * scale), (int) Math.round(s.getY() * scale),
                (int) Math.round(s.getMaxX() * scale) - (int) Math.round(s.getX() * scale),
                (int) Math.round(s.getMaxY() * scale) - (int) Math.round(s.getY() * scale)));
        g.scale(scale, scale);
        g.transform(poseTransform());
        return g;
    }

    private AffineTransform poseTransform() {
        Matrix4f m = pose.top();
        return new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31());
    }

    /** Fills the rectangle between the corners. */
    public void method_25294(int x1, int y1, int x2, int y2, int colour) {
        ready().setColor(new Color(colour, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Fills a vertical gradient from the top colour to the bottom colour. */
    void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        ready().setPaint(new GradientPaint(0, y1, new Color(top, true), 0, y2, new Color(bottom, true)));
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    /** A one-pixel border just inside the rectangle. */
    public void method_49601(int x, int y, int w, int h, int colour) {
        method_25294(x, y, x + w, y + 1, colour);
        method_25294(x, y + h - 1, x + w, y + h, colour);
        method_25294(x, y + 1, x + 1, y + h - 1, colour);
        method_25294(x + w - 1, y + 1, x + w, y + h - 1, colour);
    }

    /** Pushes a scissor (transformed by the pose), intersected with the current one. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        AffineTransform t = poseTransform();
        Point2D a = t.transform(new Point2D.Double(x1, y1), null), b = t.transform(new Point2D.Double(x2, y2), null);
        Rectangle2D r = new Rectangle2D.Double(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
                Math.abs(b.getX() - a.getX()), Math.abs(b.getY() - a.getY()));
        Rectangle2D outer = scissors.peek();
        if (outer != null) {
            Rectangle2D in = r.createIntersection(outer);
            r = in.isEmpty() ? new Rectangle2D.Double(in.getX(), in.getY(), 0, 0) : in;
        }
        scissors.push(r);
    }

    /** Pops the innermost scissor. */
    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    /** Whether the point is inside the current scissor (always, without one). */
    public boolean method_58135(int x, int y) {
        Rectangle2D s = scissors.peek();
        return s == null || s.contains(x, y);
    }

    public void method_51439(class_327 font, class_2561 text, int x, int y, int colour, boolean shadow) {
        method_51430(font, class_5481.of(text), x, y, colour, shadow);
    }

    public void method_51433(class_327 font, String text, int x, int y, int colour, boolean shadow) {
        method_51430(font, new class_5481.Line(List.of(new class_5481.Run(text, null))), x, y, colour, shadow);
    }

    /**
     * Draws a line of runs; a run's own colour replaces the RGB, the alpha stays. A colour with (almost) no
     * alpha bits counts as opaque, as the game's text drawing does. The shadow is a quarter as bright, one
     * pixel down and right.
     */
    public void method_51430(class_327 font, class_5481 text, int x, int y, int colour, boolean shadow) {
        if ((colour & 0xFC000000) == 0) colour |= 0xFF000000;
        for (int pass = shadow ? 0 : 1; pass < 2; pass++) {
            int at = x + 1 - pass;
            for (class_5481.Run run : text.runs()) {
                int c = run.rgb() == null ? colour : colour & 0xFF000000 | run.rgb();
                if (pass == 0) c = c & 0xFF000000 | (c & 0xFCFCFC) >> 2;
                at = font.draw(ready(), run.text(), at, y + 1 - pass, c);
            }
        }
    }

    /** Wrapped text, lines one font height apart. */
    public void method_51440(class_327 font, class_2561 text, int x, int y, int width, int colour) {
        for (class_5481 line : font.method_1728(text, width)) {
            method_51430(font, line, x, y, colour, false);
            y += font.field_2000;
        }
    }

    /** Text centred on x, with shadow. */
    public void method_27534(class_327 font, class_2561 text, int centreX, int y, int colour) {
        method_51439(font, text, centreX - font.method_27525(text) / 2, y, colour, true);
    }

    /** An item as its block's texture, 16×16; a blank placeholder when it has none. */
    public void method_51445(class_1799 stack, int x, int y) {
        BufferedImage icon = Pack.icon(stack);
        if (icon == null) {
            method_49601(x + 1, y + 1, 14, 14, 0x80A0A0A0);
            return;
        }
        blit(icon, x, y, x + 16, y + 16, 0, 0, icon.getWidth(), icon.getHeight());
    }

    /** Tooltip of ordered lines near the point. */
    public void method_51447(class_327 font, List<? extends class_5481> lines, int x, int y) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (class_5481 line : lines) {
            int lw = 0;
            for (class_5481.Run run : line.runs()) lw += font.method_1727(run.text());
            w = Math.max(w, lw);
        }
        int h = lines.size() * 10 - 2;
        // Right of and above the pointer, flipped or pushed back in when it would leave the screen.
        int tx = x + 12, ty = y - 12;
        if (tx + w + 4 > guiWidth) tx = Math.max(4, x - 16 - w);
        if (ty + h + 4 > guiHeight) ty = guiHeight - h - 4;
        ty = Math.max(4, ty);
        int bg = 0xF0100010;
        method_25294(tx - 3, ty - 4, tx + w + 3, ty - 3, bg);
        method_25294(tx - 3, ty + h + 3, tx + w + 3, ty + h + 4, bg);
        method_25294(tx - 4, ty - 3, tx + w + 4, ty + h + 3, bg);
        fillGradient(tx - 3, ty - 2, tx - 2, ty + h + 2, 0x505000FF, 0x5028007F);
        fillGradient(tx + w + 2, ty - 2, tx + w + 3, ty + h + 2, 0x505000FF, 0x5028007F);
        method_25294(tx - 3, ty - 3, tx + w + 3, ty - 2, 0x505000FF);
        method_25294(tx - 3, ty + h + 2, tx + w + 3, ty + h + 3, 0x5028007F);
        for (class_5481 line : lines) {
            method_51430(font, line, tx, ty, 0xFFFFFFFF, true);
            ty += 10;
        }
    }

    /** Tooltip of one text, on one line. */
    public void method_51438(class_327 font, class_2561 text, int x, int y) {
        method_51447(font, List.of(class_5481.of(text)), x, y);
    }

    /** Tooltip of texts, one line each. */
    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
        List<class_5481> ordered = new ArrayList<>();
        for (class_2561 t : lines) ordered.add(class_5481.of(t));
        method_51447(font, ordered, x, y);
    }

    public int method_51421() {
        return guiWidth;
    }

    public int method_51443() {
        return guiHeight;
    }

    /** The colour texture draws are multiplied by. */
    public void method_51422(float r, float g, float b, float a) {
        shader[0] = r;
        shader[1] = g;
        shader[2] = b;
        shader[3] = a;
    }

    /**
     * Draws the region (u, v, regionW × regionH) of a texture of textureW × textureH into (x, y, w × h). The
     * texture is a dynamic one registered with the texture manager or a pack texture; a missing one shows as
     * magenta and black.
     */
    public void method_25293(class_2960 texture, int x, int y, int w, int h, float u, float v, int regionW, int regionH, int textureW, int textureH) {
        BufferedImage img = class_310.method_1551().method_1531().image(texture);
        if (img == null) {
            method_25294(x, y, x + w, y + h, 0xFFF800F8);
            method_25294(x, y, x + w / 2, y + h / 2, 0xFF000000);
            method_25294(x + w / 2, y + h / 2, x + w, y + h, 0xFF000000);
            return;
        }
        double fx = (double) img.getWidth() / textureW, fy = (double) img.getHeight() / textureH;
        blit(img, x, y, x + w, y + h, (int) Math.round(u * fx), (int) Math.round(v * fy),
                (int) Math.round((u + regionW) * fx), (int) Math.round((v + regionH) * fy));
    }

    private void blit(BufferedImage img, int x1, int y1, int x2, int y2, int sx1, int sy1, int sx2, int sy2) {
        if (shader[0] != 1 || shader[1] != 1 || shader[2] != 1 || shader[3] != 1) {
            BufferedImage argb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
            argb.createGraphics().drawImage(img, 0, 0, null);
            img = new RescaleOp(shader.clone(), new float[4], null).filter(argb, null);
        }
        ready().drawImage(img, x1, y1, x2, y2, sx1, sy1, sx2, sy2, null);
    }

    /** The matrix stack; its translate and scale apply to 2-D drawing. */
    public class_4587 method_51448() {
        return pose;
    }

    /** Vertex consumers for 3-D draws (they draw nothing). */
    public class_4597.class_4598 method_51450() {
        return buffers;
    }

    /** Flush: drawing here is immediate, so there is nothing pending. */
    public void method_51452() {
    }

    /** Keeps a widget's tooltip for the end of the frame (the last one wins). */
    void deferTooltip(class_327 font, List<class_5481> lines, int x, int y) {
        deferred = () -> method_51447(font, lines, x, y);
    }

    /** Draws the tooltip a hovered widget left during this frame; the client calls it after the screen. */
    public void drawDeferred() {
        Runnable d = deferred;
        deferred = null;
        if (d != null) d.run();
    }
}
