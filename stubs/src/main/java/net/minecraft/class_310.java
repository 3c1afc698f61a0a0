package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.*;
import java.util.stream.*;
import java.nio.*;
import java.io.*;
import java.nio.file.Path;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import com.mojang.brigadier.context.CommandContext;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import fi.dy.masa.litematica.data.DataManager;
import com.mojang.serialization.DynamicOps;
import me.shedaniel.rei.api.common.util.EntryStacks;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import com.mojang.blaze3d.platform.GlStateManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.IModPlugin;
import com.mojang.brigadier.builder.ImpliedArgumentBuilder;
import com.mojang.brigadier.arguments.ImpliedArgumentType;
import com.mojang.serialization.ImpliedCodec;
import com.mojang.brigadier.ImpliedCommand;
import com.mojang.serialization.ImpliedDataResult;
import me.shedaniel.rei.api.common.util.ImpliedEntryStack;
import mezz.jei.api.runtime.ImpliedFocus;
import mezz.jei.api.runtime.ImpliedFocusFactory;
import mezz.jei.api.constants.ImpliedIngredientType;
import mezz.jei.api.runtime.ImpliedJeiHelpers;
import fi.dy.masa.litematica.data.ImpliedPlacementManager;
import mezz.jei.api.runtime.ImpliedRecipesGui;
import fi.dy.masa.litematica.data.ImpliedSchematic;
import com.mojang.brigadier.ImpliedSuggestionProvider;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import mezz.jei.api.JeiPlugin;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.terraformersmc.modmenu.api.ModMenuApi;
import mezz.jei.api.recipe.RecipeIngredientRole;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import fi.dy.masa.litematica.data.SchematicHolder;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import mezz.jei.api.constants.VanillaTypes;
import me.shedaniel.rei.api.client.view.ViewSearchBuilder;

/** Stand-in for the game's the game client singleton */
public class class_310 {
    public static class_310 method_1551() { throw new UnsupportedOperationException("stand-in"); }
    public static boolean field_1703;
    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_327 field_1772;
    public ImpliedOptions field_1690;
    public ImpliedHud field_1705;
    public ImpliedKeyboard field_1774;
    public class_239 field_1765;
    public ImpliedInteractionManager field_1761;
    public void method_1507(class_437 screen) { throw new UnsupportedOperationException("stand-in"); }
    public class_1041 method_22683() { throw new UnsupportedOperationException("stand-in"); }
    public ImpliedSoundManager method_1483() { throw new UnsupportedOperationException("stand-in"); }
    public ImpliedTextureManager method_1531() { throw new UnsupportedOperationException("stand-in"); }
    public class_634 method_1562() { throw new UnsupportedOperationException("stand-in"); }
    public boolean method_1493() { throw new UnsupportedOperationException("stand-in"); }
    public boolean method_18854() { throw new UnsupportedOperationException("stand-in"); }
    public <V> CompletableFuture<V> method_5385(Supplier<V> task) { throw new UnsupportedOperationException("stand-in"); }
    public void execute(Runnable task) { throw new UnsupportedOperationException("stand-in"); }
    public class_276 method_1522() { throw new UnsupportedOperationException("stand-in"); }
    public ImpliedBufferBuilders method_22940() { throw new UnsupportedOperationException("stand-in"); }
    public ImpliedModelManager method_1554() { throw new UnsupportedOperationException("stand-in"); }
    public class_324 method_1505() { throw new UnsupportedOperationException("stand-in"); }
    public class_3300 method_1478() { throw new UnsupportedOperationException("stand-in"); }
    public ImpliedPackManager method_1520() { throw new UnsupportedOperationException("stand-in"); }
    public ImpliedSession method_1548() { throw new UnsupportedOperationException("stand-in"); }
    protected class_310() { }
}
