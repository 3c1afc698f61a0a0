package net.minecraft;

/** Stand-in for the game's vertex-consumer provider; 3-D draws go nowhere. */
public interface class_4597 {
    /** Immediate provider: hands out a consumer that drops what it is given. */
    class class_4598 implements class_4597 {
        private final ImpliedVertexConsumer consumer = new ImpliedVertexConsumer();

        protected class_4598() { }

        public ImpliedVertexConsumer getBuffer(class_1921 layer) {
            return consumer;
        }

        /** Draw the layer: nothing to draw. */
        public void method_22994(class_1921 layer) {
        }
    }
}
