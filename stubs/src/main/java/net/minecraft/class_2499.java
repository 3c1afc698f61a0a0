package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's NBT list tag: a java.util.List of tags that all have the same type. */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    public class_2499() {
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean add(class_2520 e) {
        if (!items.isEmpty() && e.type() != elementType()) {
            throw new UnsupportedOperationException("NBT list of type " + elementType() + " can't take type " + e.type());
        }
        return items.add(e);
    }

    @Override
    public class_2520 get(int i) {
        return items.get(i);
    }

    /** The type id of the elements (0 when empty). */
    public byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).type();
    }

    @Override
    public byte type() {
        return 9;
    }

    @Override
    public String toString() {
        return "[" + String.join(",", items.stream().map(Object::toString).toList()) + "]";
    }
}
