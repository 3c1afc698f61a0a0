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

/** Stand-in for the game's GUI screen (own ChromaScreen/SettingsScreen extend it) */
public class class_437 extends class_362 {
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    protected class_2561 field_22785;
    protected class_437(class_2561 title) { }
    public static boolean method_25442() { throw new UnsupportedOperationException("stand-in"); }
    public static boolean method_25441() { throw new UnsupportedOperationException("stand-in"); }
    public static boolean method_25443() { throw new UnsupportedOperationException("stand-in"); }
    protected void method_25426() { throw new UnsupportedOperationException("stand-in"); }
    protected void method_48640() { throw new UnsupportedOperationException("stand-in"); }
    public boolean method_25421() { throw new UnsupportedOperationException("stand-in"); }
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) { throw new UnsupportedOperationException("stand-in"); }
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) { throw new UnsupportedOperationException("stand-in"); }
    public void method_25393() { throw new UnsupportedOperationException("stand-in"); }
    public void method_25432() { throw new UnsupportedOperationException("stand-in"); }
    public void method_25419() { throw new UnsupportedOperationException("stand-in"); }
    protected <T extends class_339> T method_37063(T widget) { throw new UnsupportedOperationException("stand-in"); }
    protected class_437() { }
}
