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

/** Stand-in for the game's GUI draw context */
public class class_332 {
    public void method_25294(int x1, int y1, int x2, int y2, int colour) { throw new UnsupportedOperationException("stand-in"); }
    public void method_49601(int x, int y, int w, int h, int colour) { throw new UnsupportedOperationException("stand-in"); }
    public void method_44379(int x1, int y1, int x2, int y2) { throw new UnsupportedOperationException("stand-in"); }
    public void method_44380() { throw new UnsupportedOperationException("stand-in"); }
    public void method_51439(class_327 font, class_2561 text, int x, int y, int colour, boolean shadow) { throw new UnsupportedOperationException("stand-in"); }
    public void method_51433(class_327 font, String text, int x, int y, int colour, boolean shadow) { throw new UnsupportedOperationException("stand-in"); }
    public void method_51430(class_327 font, class_5481 text, int x, int y, int colour, boolean shadow) { throw new UnsupportedOperationException("stand-in"); }
    public void method_51440(class_327 font, class_2561 text, int x, int y, int width, int colour) { throw new UnsupportedOperationException("stand-in"); }
    public void method_27534(class_327 font, class_2561 text, int centreX, int y, int colour) { throw new UnsupportedOperationException("stand-in"); }
    public void method_51445(class_1799 stack, int x, int y) { throw new UnsupportedOperationException("stand-in"); }
    public void method_51447(class_327 font, List<? extends class_5481> lines, int x, int y) { throw new UnsupportedOperationException("stand-in"); }
    public void method_51438(class_327 font, class_2561 text, int x, int y) { throw new UnsupportedOperationException("stand-in"); }
    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) { throw new UnsupportedOperationException("stand-in"); }
    public int method_51421() { throw new UnsupportedOperationException("stand-in"); }
    public int method_51443() { throw new UnsupportedOperationException("stand-in"); }
    public boolean method_58135(int x, int y) { throw new UnsupportedOperationException("stand-in"); }
    public void method_51422(float r, float g, float b, float a) { throw new UnsupportedOperationException("stand-in"); }
    public void method_25293(class_2960 texture, int x, int y, int w, int h, float u, float v, int regionW, int regionH, int textureW, int textureH) { throw new UnsupportedOperationException("stand-in"); }
    public class_4587 method_51448() { throw new UnsupportedOperationException("stand-in"); }
    public class_4597.class_4598 method_51450() { throw new UnsupportedOperationException("stand-in"); }
    public void method_51452() { throw new UnsupportedOperationException("stand-in"); }
    protected class_332() { }
}
