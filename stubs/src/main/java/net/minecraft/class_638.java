package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for the game's client world: block states kept in a map by position (air elsewhere), heights
 * -64 to 319, a biome per position (boxes set by the launcher over a {@code minecraft:plains} default),
 * every chunk loaded, no block entities and no light data. Changed through {@code standin.WorldControl}.
 */
public class class_638 implements class_1920 {
    public static final int BOTTOM = -64;
    public static final int HEIGHT = 384;

    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final List<BiomeBox> biomes = new ArrayList<>();
    private final ImpliedChunkSource chunks = new ImpliedChunkSource();

    private record BiomeBox(int x1, int y1, int z1, int x2, int y2, int z2, class_2960 biome) {
        boolean contains(class_2338 p) {
            return p.x >= x1 && p.x <= x2 && p.y >= y1 && p.y <= y2 && p.z >= z1 && p.z <= z2;
        }
    }

    public class_638() {
    }

    /** Sets the state at a position; air removes the entry. Throws when y is outside the world. */
    public void set(class_2338 pos, class_2680 state) {
        if (pos.y < BOTTOM || pos.y >= BOTTOM + HEIGHT) {
            throw new IllegalArgumentException("y " + pos.y + " is outside the world (" + BOTTOM + " to " + (BOTTOM + HEIGHT - 1) + ")");
        }
        if (state.method_26215()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.method_10062(), state);
        }
    }

    /** Sets the biome of the box (corners in any order); later boxes win over earlier ones. */
    public void setBiome(int x1, int y1, int z1, int x2, int y2, int z2, class_2960 biome) {
        biomes.add(new BiomeBox(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2), biome));
    }

    /** The id of the biome at a position. */
    public class_2960 biomeId(class_2338 pos) {
        for (int i = biomes.size() - 1; i >= 0; i--) {
            if (biomes.get(i).contains(pos)) return biomes.get(i).biome();
        }
        return class_2960.method_60656("plains");
    }

    /** The biome with this id from the world's registries; empty when not registered. */
    public Optional<class_1959> biome(class_2960 id) {
        class_7225.ImpliedRegistryLookup<class_1959> lookup = method_30349().method_46762(class_7924.field_41236);
        return lookup.method_46746(class_5321.method_29179(class_7924.field_41236, id)).map(h -> (class_1959) h.comp_349());
    }

    /**
     * The first block the segment from {@code from} to {@code to} enters (fluid blocks count only when
     * {@code fluids}), with the side it entered through; a miss at {@code to} when none.
     */
    public class_3965 raycast(class_243 from, class_243 to, boolean fluids) {
        double[] o = {from.field_1352, from.field_1351, from.field_1350};
        double[] d = {to.field_1352 - o[0], to.field_1351 - o[1], to.field_1350 - o[2]};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        for (int a = 0; a < 3; a++) {
            cell[a] = (int) Math.floor(o[a]);
            step[a] = d[a] > 0 ? 1 : d[a] < 0 ? -1 : 0;
            delta[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d[a]);
            next[a] = step[a] == 0 ? Double.POSITIVE_INFINITY
                    : (step[a] > 0 ? cell[a] + 1 - o[a] : o[a] - cell[a]) * delta[a];
        }
        // The side a ray mostly travelling along an axis meets first, used when it starts inside a block.
        int axis = Math.abs(d[0]) >= Math.abs(d[1]) && Math.abs(d[0]) >= Math.abs(d[2]) ? 0 : Math.abs(d[1]) >= Math.abs(d[2]) ? 1 : 2;
        while (true) {
            class_2338 pos = new class_2338(cell[0], cell[1], cell[2]);
            if (hits(method_8320(pos), fluids)) {
                return new class_3965(class_239.class_240.field_1332, entered(axis, step[axis]), pos);
            }
            axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1) {
                return new class_3965(class_239.class_240.MISS, entered(axis, step[axis]),
                        new class_2338((int) Math.floor(to.field_1352), (int) Math.floor(to.field_1351), (int) Math.floor(to.field_1350)));
            }
            cell[axis] += step[axis];
            next[axis] += delta[axis];
        }
    }

    private static boolean hits(class_2680 state, boolean fluids) {
        return !state.method_26215() && (fluids || !(state.method_26204() instanceof class_2404));
    }

    /** The face a ray moving along the axis (0 x, 1 y, 2 z) in the step's sense enters through (DOWN, UP, NORTH, SOUTH, WEST, EAST order). */
    private static class_2350 entered(int axis, int step) {
        int face = switch (axis) {
            case 0 -> step > 0 ? 4 : 5;
            case 1 -> step > 0 ? 0 : 1;
            default -> step > 0 ? 2 : 3;
        };
        return class_2350.values()[face];
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    @Override
    public int method_31607() {
        return BOTTOM;
    }

    /** Top y, exclusive. */
    public int method_31600() {
        return BOTTOM + HEIGHT;
    }

    /** Height in blocks. */
    @Override
    public int method_31605() {
        return HEIGHT;
    }

    public ImpliedChunkSource method_2935() {
        return chunks;
    }

    public class_7225.class_7874 method_30349() {
        return class_7887.method_46817();
    }

    /** The resolver's colour for the biome at the position; -1 (untinted) when that biome isn't registered. */
    @Override
    public int method_23752(class_2338 pos, class_6539 resolver) {
        return biome(biomeId(pos)).map(b -> resolver.getColor(b, pos.x, pos.z)).orElse(-1);
    }

    /** No directional shading in the stand-in. */
    @Override
    public float method_24852(class_2350 direction, boolean shaded) {
        return 1f;
    }

    @Override
    public class_3568 method_22336() {
        return null;
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return null;
    }
}
