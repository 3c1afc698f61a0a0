package net.minecraft;

/** Stand-in for the client world's chunk source: in the stand-in world every chunk counts as loaded. */
public class ImpliedChunkSource {
    ImpliedChunkSource() {
    }

    public boolean method_12123(int chunkX, int chunkZ) {
        return true;
    }
}
