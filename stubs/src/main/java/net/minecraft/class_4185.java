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

/** Stand-in for the game's push button */
public class class_4185 extends class_4264 {
    public static class_4185.ImpliedBuilder method_46430(class_2561 label, class_4185.ImpliedPress onPress) { throw new UnsupportedOperationException("stand-in"); }
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) { throw new UnsupportedOperationException("stand-in"); }
    protected void method_47399(class_6382 output) { throw new UnsupportedOperationException("stand-in"); }
    public void method_25306() { throw new UnsupportedOperationException("stand-in"); }
    protected class_4185() { }
    public static class ImpliedBuilder {
        public class_4185.ImpliedBuilder method_46434(int x, int y, int w, int h) { throw new UnsupportedOperationException("stand-in"); }
        public class_4185.ImpliedBuilder method_46436(class_7919 tooltip) { throw new UnsupportedOperationException("stand-in"); }
        public class_4185 method_46431() { throw new UnsupportedOperationException("stand-in"); }
        protected ImpliedBuilder() { }
    }
    public static interface ImpliedPress {
        void onPress(class_4185 button);
    }
}
