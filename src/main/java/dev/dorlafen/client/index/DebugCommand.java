/*
 * Adds a debug subcommand that takes a block id, looks the block up in the registry and prints and
 * logs a description of each indexed state of it. attach installs run as the executor. run checks
 * the id, then whether the index has finished a build, then whether the block has entries, and
 * replies with one message and returns 0 at the first check that fails. describe and colours turn
 * an entry's flags and per-side texture statistics into the text lines.
 */
package dev.dorlafen.client.index;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import dev.dorlafen.client.ChromaCommand;
import dev.dorlafen.client.DorlaFenClient;
import dev.dorlafen.core.color.Color;
import dev.dorlafen.core.color.Distribution;
import dev.dorlafen.core.color.Face;
import dev.dorlafen.core.color.Scale;
import dev.dorlafen.core.color.TextureStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * {@code /chroma debug}: prints and logs what the index holds for each state of a block.
 */
@Environment(EnvType.CLIENT)
public final class DebugCommand {

    private DebugCommand() {}

    /**
     * The argument is attached under whatever root the caller passes. greedyString takes the rest
     * of the input, spaces included, so trimming is left to run.
     */
    public static <S> void attach(LiteralArgumentBuilder<S> root) {
        root.then(LiteralArgumentBuilder.<S>literal("debug")
            .then(RequiredArgumentBuilder.<S, String>argument("block", StringArgumentType.greedyString())
                .executes(context -> run(StringArgumentType.getString(context, "block")))));
    }

    private static int run(String text) {
        // Lower-casing with Locale.ROOT keeps the result the same under any default locale; an id
        // that can't be parsed comes back null and is reported as an unknown block.
        String name = text.trim().toLowerCase(Locale.ROOT);
        class_2960 id = class_2960.method_12829(name);
        Optional<class_2248> block = id == null ? Optional.empty() : class_7923.field_41175.method_17966(id);

        if (block.isEmpty()) {
            return say(class_2561.method_43469("command.dorlafen.debug.unknown_block", text.trim()));
        }

        // This check comes after the block lookup, so an unknown id is still reported before the
        // first build has finished.
        if (!BlockIndex.get().ready()) {
            return say(class_2561.method_43471("command.dorlafen.debug.not_ready"));
        }

        List<Entry> entries = BlockIndex.get().statesOf(block.get());
        if (entries.isEmpty()) {
            return say(class_2561.method_43469("command.dorlafen.debug.not_indexed", id.toString()));
        }

        for (Entry entry : entries) {
            for (String line : describe(entry, TintContext.HERE)) {
                say(class_2561.method_43470(line));
                DorlaFenClient.LOGGER.info("[debug] {}", line);
            }
        }

        // The command's result is the number of states described, while every failure path returns
        // 0 through say.
        return entries.size();
    }

    private static int say(class_2561 message) {
        ChromaCommand.say(message);
        return 0;
    }

    /** One line for the entry's flags, then one per side. */
    public static List<String> describe(Entry entry, TintContext tint) {
        List<String> lines = new ArrayList<>();

        List<String> flags = new ArrayList<>();
        if (entry.fullCube()) flags.add("full cube");
        if (entry.solid()) flags.add("solid");
        if (entry.opaque()) flags.add("opaque");
        if (entry.sameTextureAllRound()) flags.add("same texture all round");
        if (entry.tinted()) flags.add("tinted");
        if (entry.animated()) flags.add("animated");
        if (entry.lightSource()) flags.add("light source");
        if (entry.technical()) flags.add("technical");
        if (entry.creativeOnly()) flags.add("creative only");
        if (entry.blockEntityRendered()) flags.add("drawn by a block entity");

        // The entry's own string form heads the line; with no flag set it reads no flags instead
        // of ending in an empty list.
        lines.add(entry + ": kind " + entry.kind() + ", " + (flags.isEmpty() ? "no flags" : String.join(", ", flags)));

        for (Face face : Entry.SIDES) {
            TextureStats stats = entry.face(face, tint);
            // NO_TINT marks a side without tint and is printed as none instead of a hex colour.
            int colour = entry.tint(face, tint);

            lines.add(String.format(Locale.ROOT,
                "  %-5s %s: mean %s at 16 (%s), %s at 1, spread %.3f %s, coverage %.2f, tint %s",
                face.name().toLowerCase(Locale.ROOT), String.join(" + ", entry.textures(face)),
                stats.mean(Scale.T16).hex(), colours(stats.distribution(Scale.T16)), stats.mean(Scale.T1).hex(),
                stats.spread(), stats.badge(), stats.coverage(),
                colour == TintContext.NO_TINT ? "none" : Color.ofRgb(colour).hex()
            ));
        }

        return lines;
    }

    private static String colours(Distribution d) {
        List<String> parts = new ArrayList<>();

        // Colours and weights are read by the same position, and each weight is rounded to a whole
        // percentage, so 0.125 prints as 13%.
        for (int i = 0; i < d.colours().size(); i++) {
            parts.add(d.colours().get(i).hex() + " " + Math.round(d.weights().get(i) * 100) + "%");
        }

        return String.join(" ", parts);
    }
}
