package net.minecraft;

/** Stand-in for the game's fluid state: one per fluid (levels are not modelled). */
public class class_3610 {
    private final ImpliedFluid fluid;

    class_3610(ImpliedFluid fluid) {
        this.fluid = fluid;
    }

    /** Whether this is the empty fluid. */
    public boolean method_15769() {
        return fluid == class_3612.field_15906;
    }

    /** The block state this fluid stands as: its block's default state, or air. */
    public class_2680 method_15759() {
        return (fluid.block != null ? fluid.block : class_2246.field_10124).method_9564();
    }

    public ImpliedFluid method_15772() {
        return fluid;
    }

    public boolean method_39360(ImpliedFluid other) {
        return fluid == other;
    }
}
