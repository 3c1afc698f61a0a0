package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's baked block model of one state: a quad for each side of each box the state
 * fills (faces on the block's edge are culled by that side, others are not; faces hidden against another
 * box are left out), two crossed planes for plants, nothing for air and fluids; textured and tinted as
 * the block's definition says.
 */
public class class_1087 {
    /** Each side's four corners as bits (x, y, z: 4, 2, 1) choosing a box's min or max, in order round the face. */
    private static final int[][] CORNERS = {{1, 0, 4, 5}, {2, 3, 7, 6}, {6, 4, 0, 2}, {3, 1, 5, 7}, {2, 0, 1, 3}, {7, 5, 4, 6}};
    /** The axis (0 x, 1 y, 2 z) each side faces along. */
    private static final int[] AXIS = {1, 1, 2, 2, 0, 0};

    private final Map<class_2350, List<class_777>> culled = new EnumMap<>(class_2350.class);
    private final List<class_777> unculled = new ArrayList<>();
    private final class_1058 particle;
    private final class_2248.Def def;

    public class_1087(class_2680 state) {
        def = state.method_26204().def;
        particle = class_1058.of(def.particle());
        for (float[] box : state.boxes) {
            for (class_2350 side : class_2350.values()) {
                int axis = AXIS[side.ordinal()];
                boolean positive = side.dx + side.dy + side.dz > 0;
                float plane = box[axis + (positive ? 3 : 0)];
                if (hidden(box, axis, positive, plane, state.boxes)) continue;
                float[] corners = new float[12];
                for (int i = 0; i < 4; i++) {
                    int c = CORNERS[side.ordinal()][i];
                    corners[i * 3] = box[(c >> 2 & 1) * 3];
                    corners[i * 3 + 1] = box[(c >> 1 & 1) * 3 + 1];
                    corners[i * 3 + 2] = box[(c & 1) * 3 + 2];
                }
                class_777 quad = quad(corners, side);
                if (plane == (positive ? 1 : 0)) culled.computeIfAbsent(side, s -> new ArrayList<>()).add(quad);
                else unculled.add(quad);
            }
        }
        if (def.kind().equals("plant")) {
            float a = (float) (0.5 - Math.sqrt(2) / 4), b = 1 - a;
            unculled.add(quad(new float[]{a, 1, a, a, 0, a, b, 0, b, b, 1, b}, class_2350.field_11043));
            unculled.add(quad(new float[]{b, 1, b, b, 0, b, a, 0, a, a, 1, a}, class_2350.field_11035));
            unculled.add(quad(new float[]{a, 1, b, a, 0, b, b, 0, a, b, 1, a}, class_2350.field_11034));
            unculled.add(quad(new float[]{b, 1, a, b, 0, a, a, 0, b, a, 1, b}, class_2350.field_11039));
        }
    }

    /** Whether another box's opposite face, in the same plane, covers this face. */
    private static boolean hidden(float[] box, int axis, boolean positive, float plane, List<float[]> boxes) {
        for (float[] o : boxes) {
            if (o == box || o[axis + (positive ? 0 : 3)] != plane) continue;
            boolean covers = true;
            for (int k = 0; k < 3; k++) covers &= k == axis || o[k] <= box[k] && o[k + 3] >= box[k + 3];
            if (covers) return true;
        }
        return false;
    }

    private class_777 quad(float[] corners, class_2350 side) {
        int[] vertices = new int[32];
        for (int i = 0; i < 4; i++) {
            for (int k = 0; k < 3; k++) vertices[i * 8 + k] = Float.floatToRawIntBits(corners[i * 3 + k]);
            vertices[i * 8 + 3] = -1;
        }
        int tint = def.tint() != null && def.tinted().contains(side) ? 0 : -1;
        return new class_777(vertices, side, tint, class_1058.of(def.textures().get(side)));
    }

    /** The quads culled by one side, or (side null) those never culled. */
    public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
        return face == null ? unculled : culled.getOrDefault(face, List.of());
    }

    /** The particle sprite. */
    public class_1058 method_4711() {
        return particle;
    }
}
