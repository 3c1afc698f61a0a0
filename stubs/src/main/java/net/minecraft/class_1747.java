package net.minecraft;

/** Stand-in for the game's block item: places its block, named after it. */
public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, int maxCount) {
        super(null, maxCount, null, null);
        this.block = block;
    }

    public class_2248 method_7711() {
        return block;
    }

    @Override
    public class_2561 name() {
        return block.method_9518();
    }
}
