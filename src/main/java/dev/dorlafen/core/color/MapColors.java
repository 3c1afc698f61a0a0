package dev.dorlafen.core.color;

/**
 * The game's map colours: each base colour in each of its four brightness shades. A map colour is
 * named by its index into that table, {@code base * 4 + shade}.
 */
public final class MapColors {

    /** The base colours, by id; id 0 is the transparent "none" colour and is never chosen. */
    private static final int[] BASE = {
            0x000000, 0x7FB238, 0xF7E9A3, 0xC7C7C7, 0xFF0000, 0xA0A0FF, 0xA7A7A7, 0x007C00,
            0xFFFFFF, 0xA4A8B8, 0x976D4D, 0x707070, 0x4040FF, 0x8F7748, 0xFFFCF5, 0xD87F33,
            0xB24CD8, 0x6699D8, 0xE5E533, 0x7FCC19, 0xF27FA5, 0x4C4C4C, 0x999999, 0x4C7F99,
            0x7F3FB2, 0x334CB2, 0x664C33, 0x667F33, 0x993333, 0x191919, 0xFAEE4D, 0x5CDBD5,
            0x4A80FF, 0x00D93A, 0x815631, 0x700200, 0xD1B1A1, 0x9F5224, 0x95576C, 0x706C8A,
            0xBA8524, 0x677535, 0xA04D4E, 0x392923, 0x876B62, 0x575C5C, 0x7A4958, 0x4C3E5C,
            0x4C3223, 0x4C522A, 0x8E3C2E, 0x251610, 0xBD3031, 0x943F61, 0x5C191D, 0x167E86,
            0x3A8E8C, 0x562C3E, 0x14B485, 0x646464, 0xD8AF93, 0x7FA796,
    };

    /** Each shade scales the base colour's channels by this many 255ths. */
    private static final int[] SHADES = {180, 220, 255, 135};

    private static final Oklab[] OKLAB = new Oklab[BASE.length * SHADES.length];

    static {
        for (int i = 0; i < OKLAB.length; i++) {
            OKLAB[i] = Color.ofRgb(rgb(i)).oklab();
        }
    }

    private MapColors() {
    }

    /** The index of the map colour nearest to the colour, by OKLAB distance. */
    public static int nearest(Color colour) {
        Oklab target = colour.oklab();
        int best = SHADES.length;
        double bestDistance = Double.MAX_VALUE;
        for (int i = SHADES.length; i < OKLAB.length; i++) {
            double d = OKLAB[i].distance(target);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    /** The map colour's OKLAB value. */
    public static Oklab oklab(int index) {
        return OKLAB[index];
    }

    /** The map colour as packed {@code 0xRRGGBB}. */
    static int rgb(int index) {
        int base = BASE[index / SHADES.length];
        int shade = SHADES[index % SHADES.length];
        int r = (base >> 16 & 0xFF) * shade / 255;
        int g = (base >> 8 & 0xFF) * shade / 255;
        int b = (base & 0xFF) * shade / 255;
        return r << 16 | g << 8 | b;
    }
}
