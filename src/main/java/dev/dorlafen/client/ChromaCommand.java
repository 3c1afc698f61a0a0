package dev.dorlafen.client;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import dev.dorlafen.client.ui.ChromaScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * {@code /chroma} and the subcommands registered in {@link #SUBCOMMANDS}. With a block id or hex
 * colour as its argument, it opens the searcher on the match tab.
 */
@Environment(EnvType.CLIENT)
public final class ChromaCommand {

  private ChromaCommand() {}

  /** A subcommand adds its branches to the passed root node. */
  @Environment(EnvType.CLIENT)
  public interface Subcommand {
    <S> void attach(LiteralArgumentBuilder<S> root);
  }

  /** Attached to the root by {@link #build}. */
  public static final List<Subcommand> SUBCOMMANDS = new ArrayList<>();

  /** Builds {@code /chroma}, its subcommands and {@code /chroma <target>}. */
  public static <S> LiteralArgumentBuilder<S> build() {
    LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("chroma");
    // Only subcommands added before build() runs end up in the tree.
    for (Subcommand sub : SUBCOMMANDS) sub.attach(root);
    return root.then(
        RequiredArgumentBuilder.<S, String>argument("target", StringArgumentType.greedyString())
            .executes(
                ctx -> {
                  Object target =
                      parse(
                          StringArgumentType.getString(ctx, "target"),
                          id -> class_7923.field_41175.method_10250(class_2960.method_60654(id)));
                  // parse returns an Integer colour, a String block id, or a chat message. A
                  // message means failure, and the command returns 0.
                  if (target instanceof class_2561 problem) {
                    say(problem);
                    return 0;
                  }
                  // The target is stored before the tab opens on a later tick.
                  ChromaScreen.pendingTarget = target;
                  DorlaFenClient.openWindowSoon("match");
                  return 1;
                }));
  }

  /** Chat one line back to the player. */
  public static void say(class_2561 message) {
    class_310.method_1551().field_1705.method_1743().method_1812(message);
  }

  /**
   * A typed string is either a block id that has to resolve, or a hex colour. Anything else comes
   * back as a translated message for the chat.
   */
  static Object parse(String text, Predicate<String> blockExists) {
    // Matching ignores case and surrounding space, so "#FF8800" and " Stone " both parse. The
    // error messages echo the trimmed text as typed.
    String s = text.trim().toLowerCase(Locale.ROOT);

    if (s.startsWith("#")) {
      Integer rgb = hex(s.substring(1));
      return rgb != null
          ? rgb
          : class_2561.method_43469("command.dorlafen.bad_hex", new Object[] {text.trim()});
    }

    // A bare name gets the minecraft namespace, so "stone" becomes "minecraft:stone".
    String id = s.contains(":") ? s : "minecraft:" + s;
    boolean wellFormed = id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+");
    // The shape check runs first, so malformed text never reaches the lookup.
    if (wellFormed && blockExists.test(id)) return id;

    // Not a known block: try it as hex without the '#'.
    Integer rgb = hex(s);
    // A block id that resolves always wins over a hex reading of the same text.
    if (rgb != null) return rgb;

    return class_2561.method_43469("command.dorlafen.unknown_block", new Object[] {text.trim()});
  }

  private static Integer hex(String s) {
    // Only 3 or 6 digits are accepted, with no alpha, so the result fits in 24 bits and is never
    // negative.
    if (!s.matches("[0-9a-f]{6}|[0-9a-f]{3}")) return null;
    if (s.length() == 3) {
      // Each short-form digit is doubled, so "f80" becomes "ff8800", which is 0xff8800.
      s = "" + s.charAt(0) + s.charAt(0) + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2);
    }
    return Integer.parseInt(s, 16);
  }
}
