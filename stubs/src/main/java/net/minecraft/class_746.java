package net.minecraft;

/**
 * Stand-in for the game's local player: position (feet), look direction (yaw/pitch in degrees, yaw 0 looking
 * south +z, pitch 90 looking down), inventory, game mode (creative or survival) and permission level, in the
 * world it stands in. Changed through {@code standin.WorldControl}.
 */
public class class_746 {
    public static final double EYE_HEIGHT = 1.62;

    public ImpliedPlayerConnection field_3944 = new ImpliedPlayerConnection();
    public ImpliedScreenHandler field_7512 = new ImpliedScreenHandler();

    public final class_638 world;
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;
    public boolean creative = true;
    public int permissionLevel;
    private final class_1661 inventory = new class_1661();

    public class_746(class_638 world) {
        this.world = world;
    }

    public class_243 eye() {
        return new class_243(x, y + EYE_HEIGHT, z);
    }

    /** The unit vector the player looks along. */
    public class_243 look() {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double flat = Math.cos(pitchRad);
        return new class_243(-Math.sin(yawRad) * flat, -Math.sin(pitchRad), Math.cos(yawRad) * flat);
    }

    /** The block position the player's feet are in. */
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** The main-hand stack: the selected hotbar slot. */
    public class_1799 method_6047() {
        return inventory.method_7391();
    }

    public class_1661 method_31548() {
        return inventory;
    }

    /** In creative mode? */
    public boolean method_56992() {
        return creative;
    }

    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    /** A ray cast from the eye along the look direction over {@code distance} blocks through the world's blocks. */
    public class_239 method_5745(double distance, float tickDelta, boolean fluids) {
        class_243 eye = eye();
        class_243 look = look();
        class_243 end = new class_243(eye.field_1352 + look.field_1352 * distance,
                eye.field_1351 + look.field_1351 * distance, eye.field_1350 + look.field_1350 * distance);
        return world.raycast(eye, end, fluids);
    }

    /** Block interaction range: 4.5, and 5 in creative. */
    public double method_55754() {
        return creative ? 5.0 : 4.5;
    }
}
