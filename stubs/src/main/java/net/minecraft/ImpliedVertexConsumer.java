package net.minecraft;

/** Stand-in for the game's vertex consumer (result of class_4598.getBuffer): takes nothing, draws nothing. */
public class ImpliedVertexConsumer {
    protected ImpliedVertexConsumer() { }
}
