package dev.dorlafen.core.color;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Colour spaces: hex, HSL/HSV, OKLAB/OKLCH, CIE LAB, gamut clipping, tint, shading and tone. */
class ColorTest {

    @Test
    void hexParsesBothFormsAndRejectsTheRest() {
        Color c = Color.fromHex(" #1a2B3c ");
        assertEquals(0x1A2B3C, c.rgb());
        assertEquals("#1A2B3C", c.hex());
        assertEquals(c, Color.fromHex("1A2B3C"));
        for (String bad : new String[]{null, "", "#12345", "#1234567", "12345g", "##12345"}) {
            assertThrows(IllegalArgumentException.class, () -> Color.fromHex(bad), String.valueOf(bad));
        }
        // Alpha and higher bits are not part of the colour.
        assertEquals(Color.ofRgb(0x123456), Color.ofRgb(0xFF123456));
        assertEquals(0x12, Color.ofRgb(0xFF123456).red());
    }

    @Test
    void hslAndHsvRoundTripAndWrapHue() {
        // h 210, s 0.5, l 0.4: chroma 0.4, m 0.2, so (0.2, 0.4, 0.6) = #336699.
        Color c = Color.fromHsl(210, 0.5f, 0.4f);
        assertEquals(0x336699, c.rgb());
        assertArrayEquals(new float[]{210, 0.5f, 0.4f}, c.hsl(), 1e-4f);
        // Negative hues wrap: -30 is 330, sector 5.5, blue at half: 127.5 rounds to 128.
        assertEquals(0xFF0080, Color.fromHsv(-30, 1, 1).rgb());
        assertEquals(Color.fromHsv(330, 1, 1), Color.fromHsv(-30, 1, 1));
        // Back again the red branch goes negative (blue over green) and wraps: 360 - 60 * 128 / 255.
        assertEquals(360 - 60 * 128 / 255f, Color.ofRgb(0xFF0080).hsv()[0], 1e-3f);
        // Red wins a tie with green.
        assertEquals(60f, Color.ofRgb(0xFFFF00).hsv()[0], 1e-4f);
        float[] grey = Color.ofRgb(0x808080).hsl();
        assertEquals(0f, grey[0]);
        assertEquals(0f, grey[1]);
    }

    @Test
    void oklabAndLabMatchReferenceValues() {
        Oklab red = Color.ofRgb(0xFF0000).oklab();
        assertEquals(0.62796, red.l(), 1e-3);
        assertEquals(0.22486, red.a(), 1e-3);
        assertEquals(0.12585, red.b(), 1e-3);
        Oklab white = Color.ofRgb(0xFFFFFF).oklab();
        assertEquals(1.0, white.l(), 1e-3);
        assertEquals(0.0, Math.hypot(white.a(), white.b()), 1e-3);
        Lab lab = Color.ofRgb(0xFF0000).lab();
        assertEquals(53.24, lab.l(), 0.05);
        assertEquals(80.09, lab.a(), 0.05);
        assertEquals(67.20, lab.b(), 0.05);
        assertEquals(100.0, Color.ofRgb(0xFFFFFF).lab().l(), 1e-3);
        // The dark end runs on the linear segment of the LAB curve: 0x050505 is L* about 1.37.
        assertEquals(1.37, Color.ofRgb(0x050505).lab().l(), 0.01);
    }

    @Test
    void oklabRoundTripsAndOutOfGamutIsClipped() {
        for (int rgb : new int[]{0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0x336699, 0xC0FFEE}) {
            Color back = Color.of(Color.ofRgb(rgb).oklab());
            assertEquals(rgb, back.rgb());
            assertTrue(back.inGamut());
            assertEquals(rgb, Color.ofOklch(Color.ofRgb(rgb).oklch()).rgb());
        }
        Oklch wild = new Oklch(0.7, 0.4, 150);
        assertFalse(wild.inGamut());
        Oklch clipped = wild.clipped();
        assertTrue(clipped.inGamut());
        assertEquals(0.7, clipped.l(), 1e-12);
        assertEquals(150, clipped.h(), 1e-9);
        assertTrue(clipped.c() > 0.1 && clipped.c() < 0.4);
        Color shown = Color.ofOklch(wild);
        assertFalse(shown.inGamut());
        assertEquals(Color.ofOklch(clipped).rgb(), shown.rgb());
        // Lightness past 1 is clamped; only white is displayable there.
        assertEquals(0xFFFFFF, Color.ofOklch(new Oklch(1.3, 0.2, 40)).rgb());
    }

    @Test
    void oklchHueIsNormalised() {
        assertEquals(330, new Oklch(0.5, 0.1, -30).h(), 1e-9);
        assertEquals(10, new Oklch(0.5, 0.1, 370).withHue(730).h(), 1e-9);
        // A tiny negative angle plus 360 rounds to 360, which must become 0.
        assertEquals(0, new Oklch(0.5, 0.1, -1e-15).h());
        // Grey has hue 0, not atan2 noise.
        assertEquals(0, Color.ofRgb(0x777777).oklch().h());
    }

    @Test
    void tintMultipliesChannelsAndKeepsAlpha() {
        // 0x80 * 0xFF rounds back to 0x80; anything times 0 is 0.
        assertEquals(0x808000, Color.ofRgb(0x80FF40).tinted(0xFF8000).rgb());
        assertEquals(0x7F112233, Color.tint(0x7F112233, 0xFFFFFF));
        // 0x80 * 0x80 / 255 = 64.25, rounds to 0x40.
        assertEquals(0x404040, Color.ofRgb(0x808080).tinted(0x808080).rgb());
    }

    @Test
    void shadingDarkensByFaceAndRemovesCapped() {
        Color c = Color.ofRgb(0xC86432);
        assertEquals(0x643219, Shading.apply(c, Face.DOWN).rgb());
        assertEquals(c, Shading.apply(c, Face.UP));
        assertEquals(c, Shading.apply(c, Face.ANY));
        // 200 * 0.8 = 160, 100 * 0.8 = 80, 50 * 0.8 = 40.
        assertEquals(0xA05028, Shading.apply(c, Face.NORTH).rgb());
        // 50 * 0.6 = 30 and back: 30 / 0.6 = 50.
        assertEquals(0x78_3C_1E, Shading.apply(c, Face.EAST).rgb());
        assertEquals(c, Shading.remove(Shading.apply(c, Face.EAST), Face.EAST));
        // Removing DOWN from 200 gives 400, capped at 255.
        assertEquals(0xFFC864, Shading.remove(c, Face.DOWN).rgb());
    }

    @Test
    void toneSplitsByHueAndChroma() {
        assertEquals(Tone.NEUTRAL, Tone.of(new Oklch(0.5, 0.02, 30)));
        assertEquals(Tone.WARM, Tone.of(new Oklch(0.5, 0.1, 350)));
        assertEquals(Tone.WARM, Tone.of(new Oklch(0.5, 0.1, 90)));
        assertEquals(Tone.COOL, Tone.of(new Oklch(0.5, 0.1, 150)));
        assertEquals(Tone.NEUTRAL, Tone.of(new Oklch(0.5, 0.1, 120)));
        assertEquals(Tone.NEUTRAL, Tone.of(new Oklch(0.5, 0.1, 315)));
    }
}
