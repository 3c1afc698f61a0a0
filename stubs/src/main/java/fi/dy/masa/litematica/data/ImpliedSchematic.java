package fi.dy.masa.litematica.data;

import java.io.File;

/** Stand-in for Litematica's loaded schematic: the file, the name in its metadata and its enclosing size. */
public record ImpliedSchematic(File file, String name, int sizeX, int sizeY, int sizeZ) {
    /** The size as "XxYxZ". */
    public String sizeText() {
        return sizeX + "x" + sizeY + "x" + sizeZ;
    }
}
