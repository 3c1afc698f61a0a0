package net.minecraft;

/** Stand-in for the local player's server connection: which features the server has enabled. */
public class ImpliedPlayerConnection {
    public ImpliedPlayerConnection() {
    }

    /** The enabled features: the game's own feature set. */
    public ImpliedFeatureSet method_45735() {
        return class_7701.field_40180.method_45383();
    }
}
