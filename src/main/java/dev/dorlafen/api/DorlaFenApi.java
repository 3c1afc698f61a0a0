package dev.dorlafen.api;

import dev.dorlafen.client.PaletteStore;
import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.index.Query;
import dev.dorlafen.client.index.Target;
import dev.dorlafen.client.index.TintContext;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Face;
import dev.dorlafen.core.palette.Palette;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1959;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_5321;

import org.jetbrains.annotations.Nullable;

/** Public surface for other mods. Queries run on the client. */
@Environment(EnvType.CLIENT)
public final class DorlaFenApi {

  private DorlaFenApi() {}

  /**
   * The flat colour an indexed block shows on the given face, tinted for the given biome or, when
   * that is null, for the player's current one.
   */
  public static Optional<Integer> colourOf(class_2680 state, class_2350 face, @Nullable class_5321<class_1959> biome) {
    // Assumes Face declares its constants in the same order as the passed enum, so ordinals line
    // up. Reordering either one maps every query to the wrong face.
    Face side = Face.values()[face.ordinal()];
    return BlockIndex.get().colourOf(state, side, biome == null ? TintContext.HERE : TintContext.biome(biome))
        .map(Color::rgb);
  }

  /** The nearest indexed states to a colour, at most {@code limit} of them. */
  public static List<class_2680> closest(int rgb, int limit) {
    // A limit of zero or less returns an empty list without touching the index.
    if (limit <= 0) return List.of();
    Query query = new Query().limit(limit);
    query.statesSeparately = false;
    List<class_2680> out = new ArrayList<>();
    // Only the low 24 bits are kept, so 0xff336699 and 0x336699 search for the same colour.
    for (BlockIndex.Match m : BlockIndex.get().closest(Target.of(Color.ofRgb(rgb & 0xffffff)), query)) {
      out.add(m.entry().state());
    }
    // The caller gets an unmodifiable list.
    return List.copyOf(out);
  }

  /** Copies of the saved palettes. */
  public static List<Palette> palettes() {
    return copies(PaletteStore.get());
  }

  static List<Palette> copies(PaletteStore store) {
    List<Palette> out = new ArrayList<>();
    for (Palette p : store.all()) {
      Palette copy = p.copy();
      // The copy takes the preset value of the original, whatever copy() left there.
      copy.preset = p.preset;
      out.add(copy);
    }
    return List.copyOf(out);
  }
}
