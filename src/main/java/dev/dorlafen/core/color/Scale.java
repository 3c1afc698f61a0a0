package dev.dorlafen.core.color;

/**
 * The size at which a thing is drawn, in texels per side.
 */
public enum Scale {

    /** 16×16. */
    T16(16),

    /** 8×8. */
    T8(8),

    /** 4×4. */
    T4(4),

    /** 2×2. */
    T2(2),

    /** One pixel. */
    T1(1);

    /** The side of the square a block of this size is drawn as, in texels. */
    public final int texels;

    Scale(int texels) {
        this.texels = texels;
    }

    /** The next smaller size; {@link #T1} stays {@link #T1}. */
    public Scale next() {
        // next() relies on the constants being declared from largest to smallest, so reordering
        // them changes it.
        return this == T1 ? T1 : values()[ordinal() + 1];
    }
}
