/*
 * Feeds OKLCH colours, each with a texture badge, into Analyzer.analyse. It then checks which
 * finding keys come back and in what order, plus the target colour or filter each finding
 * suggests. The keys are compared as ordered lists, so the order in which the checks report is
 * itself under test.
 */
package dev.dorlafen.core.palette;

import static dev.dorlafen.core.palette.Analyzer.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.dorlafen.core.color.Badge;
import dev.dorlafen.core.color.Oklch;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Palette analysis findings. */
class AnalyzerTest {

    private static List<Finding> analyse(List<Badge> badges, double... lch) {
        List<Oklch> colours = new java.util.ArrayList<>();
        // lch holds flat lightness, chroma, hue triples. A trailing partial triple would index
        // past the array.
        for (int i = 0; i < lch.length; i += 3) colours.add(new Oklch(lch[i], lch[i + 1], lch[i + 2]));
        return Analyzer.analyse(colours, badges);
    }

    private static List<String> keys(List<Finding> findings) {
        return findings.stream().map(Finding::key).toList();
    }

    private static Finding find(List<Finding> findings, String key) {
        // orElseThrow makes a missing key fail the test.
        return findings.stream().filter(f -> f.key().equals(key)).findFirst().orElseThrow();
    }

    @Test
    void balancedTriadicPaletteHasNoFindings() {
        assertEquals(List.of(), analyse(Collections.nCopies(4, Badge.FLAT),
                0.3, 0.05, 10, 0.5, 0.05, 130, 0.7, 0.05, 250, 0.9, 0.1, 10));
    }

    @Test
    void dullPairLacksRangeDarksHighlightsAndAccent() {
        List<Finding> f = analyse(List.of(Badge.FLAT, Badge.BUSY), 0.5, 0.01, 0, 0.55, 0.01, 0);
        // The cast is the mean lightness, (0.5 + 0.55) / 2 = 0.525, and the lightness range is
        // only 0.05.
        assertEquals(List.of(NARROW_RANGE, NO_DARKS, NO_HIGHLIGHTS, NO_ACCENT, TEXTURE_JUMP, TOO_SMALL), keys(f));
        // The cast at 0.525 has more room above: widened by 0.3 to 0.825.
        assertEquals(0.825, f.get(0).suggestedTarget().l(), 1e-9);
        assertEquals(LIGHTER, f.get(0).suggestedFilter());
        assertEquals(0.25, f.get(1).suggestedTarget().l(), 1e-9);
        assertEquals(0.85, f.get(2).suggestedTarget().l(), 1e-9);
        assertEquals(0.15, f.get(3).suggestedTarget().c(), 1e-9);
        assertEquals(Severity.WARNING, f.get(0).severity());
    }

    @Test
    void gapSaturationAccentAndTextureFindings() {
        List<Finding> f = analyse(List.of(Badge.BUSY, Badge.BUSY, Badge.FLAT),
                0.3, 0.13, 30, 0.4, 0.2, 30, 0.72, 0.05, 30);
        assertEquals(List.of(LIGHTNESS_GAP, TOO_SATURATED, ACCENT_CONTRAST, TOO_BUSY, TEXTURE_JUMP), keys(f));
        // The widest gap is the last one, 0.4 to 0.72.
        assertEquals(0.56, f.get(0).suggestedTarget().l(), 1e-9);
        assertEquals(0.04, f.get(1).suggestedTarget().c(), 1e-9);
        // The accent (0.4) is within 0.1 of the cast (0.473); 0.25 down would pass 0.2, so it goes up.
        Oklch moved = f.get(2).suggestedTarget();
        // The cast is (0.3 + 0.4 + 0.72) / 3 ≈ 0.473. The accent goes up to 0.4 + 0.25 = 0.65 and
        // keeps its hue of 30.
        assertEquals(0.65, moved.l(), 1e-9);
        assertEquals(30, moved.h(), 1e-9);
        assertEquals(ACCENT, f.get(2).suggestedFilter());
        // With room below, an accent under the cast moves down: 0.7 under 0.75 goes to 0.45.
        Finding down = find(analyse(Collections.nCopies(3, Badge.GRAINY), 0.7, 0.1, 0, 0.75, 0.05, 0, 0.8, 0.05, 0),
                ACCENT_CONTRAST);
        assertEquals(0.45, down.suggestedTarget().l(), 1e-9);
    }

    @Test
    void huesFittingNoHarmonyStray() {
        // Five hues 72° apart: any harmony of at most four slots leaves one 36° or more off.
        List<Finding> f = analyse(Collections.nCopies(5, Badge.GRAINY),
                0.2, 0.05, 0, 0.35, 0.05, 72, 0.5, 0.05, 144, 0.65, 0.05, 216, 0.8, 0.05, 288);
        assertEquals(List.of(HUES_STRAY), keys(f));
        assertEquals(0.5, f.get(0).suggestedTarget().l(), 1e-9);
    }

    @Test
    void paletteSizeIsChecked() {
        // An empty palette is only too small, but colour and badge lists of different lengths
        // throw.
        assertEquals(List.of(TOO_SMALL), keys(Analyzer.analyse(List.of(), List.of())));
        assertThrows(IllegalArgumentException.class, () -> Analyzer.analyse(List.of(), List.of(Badge.FLAT)));
        double[] many = new double[13 * 3];
        // Thirteen greys rise in lightness from 0.2 to 0.8 in steps of 0.05. The check uses
        // contains because other findings may appear too.
        for (int i = 0; i < 13; i++) many[3 * i] = 0.2 + 0.05 * i;
        assertTrue(keys(analyse(Collections.nCopies(13, Badge.FLAT), many)).contains(TOO_LARGE));
    }
}
