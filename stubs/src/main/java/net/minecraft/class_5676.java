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

/** Stand-in for the game's cycling button */
public class class_5676<T> extends class_339 {
    public static <T> class_5676.ImpliedBuilder<T> method_32606(Function<T, class_2561> names) { throw new UnsupportedOperationException("stand-in"); }
    public T method_32603() { throw new UnsupportedOperationException("stand-in"); }
    public void method_32605(T value) { throw new UnsupportedOperationException("stand-in"); }
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) { throw new UnsupportedOperationException("stand-in"); }
    protected void method_47399(class_6382 output) { throw new UnsupportedOperationException("stand-in"); }
    protected class_5676() { }
    public static class ImpliedBuilder<T> {
        public class_5676.ImpliedBuilder<T> method_32619(T initial) { throw new UnsupportedOperationException("stand-in"); }
        public class_5676.ImpliedBuilder<T> method_32620(Collection<T> values) { throw new UnsupportedOperationException("stand-in"); }
        public class_5676.ImpliedBuilder<T> method_32616() { throw new UnsupportedOperationException("stand-in"); }
        public class_5676.ImpliedBuilder<T> method_32618(Function<T, class_7919> tooltips) { throw new UnsupportedOperationException("stand-in"); }
        public class_5676<T> method_32617(int x, int y, int w, int h, class_2561 label, class_5676.ImpliedUpdate<T> onChange) { throw new UnsupportedOperationException("stand-in"); }
        protected ImpliedBuilder() { }
    }
    public static interface ImpliedUpdate<T> {
        void onValueChange(class_5676<T> button, T value);
    }
}
