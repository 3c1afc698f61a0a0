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

/** Stand-in for the game's GUI widget base (own Label/Swatch extend it directly) */
public abstract class class_339 implements class_364 {
    public boolean field_22763;
    public boolean field_22764;
    protected int field_22758;
    protected int field_22759;
    public class_339(int x, int y, int width, int height, class_2561 message) { }
    public int method_46426() { throw new UnsupportedOperationException("stand-in"); }
    public int method_46427() { throw new UnsupportedOperationException("stand-in"); }
    public void method_46419(int y) { throw new UnsupportedOperationException("stand-in"); }
    public int method_55442() { throw new UnsupportedOperationException("stand-in"); }
    public int method_55443() { throw new UnsupportedOperationException("stand-in"); }
    public int method_25368() { throw new UnsupportedOperationException("stand-in"); }
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) { throw new UnsupportedOperationException("stand-in"); }
    public boolean method_25405(double x, double y) { throw new UnsupportedOperationException("stand-in"); }
    public void method_25354(ImpliedSoundManager sounds) { throw new UnsupportedOperationException("stand-in"); }
    public void method_47400(class_7919 tooltip) { throw new UnsupportedOperationException("stand-in"); }
    public class_2561 method_25369() { throw new UnsupportedOperationException("stand-in"); }
    public boolean method_49606() { throw new UnsupportedOperationException("stand-in"); }
    public boolean method_25370() { throw new UnsupportedOperationException("stand-in"); }
    public void method_25365(boolean focused) { throw new UnsupportedOperationException("stand-in"); }
    protected abstract void method_48579(class_332 g, int mouseX, int mouseY, float delta);
    protected abstract void method_47399(class_6382 output);
    protected void method_37021(class_6382 output) { throw new UnsupportedOperationException("stand-in"); }
    protected class_339() { }
}
