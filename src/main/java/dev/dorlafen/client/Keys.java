package dev.dorlafen.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/** Key bindings, all rebindable in the vanilla controls screen under the mod's category. */
@Environment(EnvType.CLIENT)
public final class Keys {

  /** The translation key of the controls category. */
  public static final String CATEGORY = "key.category.dorlafen.main";

  public static class_304 OPEN;
  public static class_304 EYEDROPPER;
  public static class_304 PIN;
  public static class_304 FULLSCREEN;
  public static class_304 CAPTURE;
  public static class_304 RECIPE;

  private Keys() {}

  /**
   * It starts as a no-op, so tick can run it safely before init replaces it.
   */
  public static Runnable onEyedropper = () -> {};

  /** Run when the capture key is pressed with no screen open. */
  public static Runnable onCapture = () -> {};

  /** Every key created here. */
  public static final List<class_304> ALL = new ArrayList<>();

  private static class_304 key(String name, int defaultKey) {
    class_304 k =
        new class_304(
            "key.dorlafen." + name, class_3675.class_307.field_1668, defaultKey, CATEGORY);
    // Every call adds to ALL, so create() must run only once or ALL holds duplicates.
    ALL.add(k);
    return k;
  }

  static void create() {
    OPEN = key("open", GLFW.GLFW_KEY_C);
    EYEDROPPER = key("eyedropper", GLFW.GLFW_KEY_X);
    PIN = key("pin", class_3675.field_16237.method_1444());
    FULLSCREEN = key("fullscreen", class_3675.field_16237.method_1444());
    CAPTURE = key("capture", class_3675.field_16237.method_1444());
    RECIPE = key("recipe", GLFW.GLFW_KEY_R);
  }
}
