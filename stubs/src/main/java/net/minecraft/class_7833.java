package net.minecraft;

import org.joml.Quaternionf;

/** Stand-in for the game's rotation axes: positive Z, X and Y. */
public interface class_7833 {
    class_7833 field_40718 = d -> new Quaternionf().rotationZ((float) Math.toRadians(d));
    class_7833 field_40714 = d -> new Quaternionf().rotationX((float) Math.toRadians(d));
    class_7833 field_40716 = d -> new Quaternionf().rotationY((float) Math.toRadians(d));

    /** The rotation by that many degrees about this axis. */
    Quaternionf rotationDegrees(float degrees);
}
