package dev.dorlafen.client.index;

import dev.dorlafen.core.color.Badge;
import dev.dorlafen.core.color.Face;
import dev.dorlafen.core.color.Metric;
import dev.dorlafen.core.color.Oklch;
import dev.dorlafen.core.color.Scale;
import dev.dorlafen.core.color.Tone;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * What you are looking for: which face to score, which scale of detail, how finely to count the
 * colours, and which kinds of block should make the list at all.
 */
@Environment(EnvType.CLIENT)
public final class Query {
	/** A three-way filter on a yes/no property: either way, only yes, or only no. */
	@Environment(EnvType.CLIENT)
	public enum Tri {
		ANY, ONLY, EXCLUDE;

		boolean allows(boolean value) {
			// ONLY passes only true values and EXCLUDE passes only false ones.
			return this == ANY || (this == ONLY) == value;
		}
	}

	/** The face that matters, when only one does. */
	public Face face = Face.ANY;

	/**
	 * The faces to score when {@link #face} is {@link Face#ANY}; empty means all of them.
	 */
	public final Set<Face> faces = EnumSet.noneOf(Face.class);

	/** How finely the colours are counted. */
	public Scale scale = Scale.T8;

	/** The measure of the perfect match. */
	public Metric metric = Metric.OKLAB;

	/** Whether the face's shading is part of what you see. */
	public boolean shading = false;

	/** The biome foliage is coloured for. */
	public TintContext tint = TintContext.HERE;

	/** How many to show. */
	public int limit = 12;

	/** Whether a state-bearing block scores all of its states; taken from the index options. */
	public boolean statesSeparately = IndexOptions.current().statesSeparately();

	/** The kinds of block that may make the list; empty is all of them. */
	public final Set<Kind> kinds = EnumSet.noneOf(Kind.class);

	/** The presets, meaning the same as the search's words. */
	public boolean fullCube, solid, opaque, sameTexture;
	/**
	 * All three start at ANY, so by default none of these properties filters anything.
	 */
	public Tri tinted = Tri.ANY, creativeOnly = Tri.ANY, lightSource = Tri.ANY;

	/**
	 * Which mods the list may show. An empty {@link #namespaces} allows every namespace; a non-empty
	 * one narrows the list to those. Anything in {@link #namespacesExcluded} is left out either way.
	 */
	public final Set<String> namespaces = new HashSet<>();
	public final Set<String> namespacesExcluded = new HashSet<>();
	/**
	 * Read once, when the query is made; a later change to the index options doesn't reach a query
	 * that already exists.
	 */
	public boolean technical = IndexOptions.current().technical();

	/** Whether a mod may use an entity renderer rather than a model; see {@link Entry#blockEntityRendered()}. */
	public boolean blockEntityRendered = false;

	/**
	 * What a colour has to be, on top of resembling the target: its tone, and the ranges its
	 * lightness and chroma must fall in.
	 */
	public Tone tone;
	public double lightnessMin = 0;
	public double lightnessMax = 1;
	public double chromaMin = 0;
	/**
	 * No upper bound by default; the shortcut in keeps(Sampled) tests for exactly this value.
	 */
	public double chromaMax = Double.POSITIVE_INFINITY;

	/** Which colour work a colour has done; see {@link Badge}. */
	public final Set<Badge> badges = EnumSet.noneOf(Badge.class);

	/**
	 * Each setter returns this query, so calls can be chained.
	 */
	public Query face(Face f) { this.face = f; return this; }
	public Query scale(Scale s) { this.scale = s; return this; }
	public Query metric(Metric m) { this.metric = m; return this; }
	public Query shading(boolean on) { this.shading = on; return this; }
	public Query tint(TintContext t) { this.tint = t; return this; }
	public Query limit(int n) { this.limit = n; return this; }

	/** Whether {@code f} is one this query scores; see {@link #faces}. */
	boolean scores(Face f) {
		// A single chosen face overrides the faces set entirely.
		return face == Face.ANY ? (faces.isEmpty() || faces.contains(f)) : face == f;
	}

	/** Whether an entry passes the block filters, whatever its texture shows. */
	boolean keeps(Entry e) {
		if (!kinds.isEmpty() && !kinds.contains(e.kind())) return false;
		if (fullCube && !e.fullCube()) return false;
		if (solid && !e.solid()) return false;
		if (opaque && !e.opaque()) return false;
		if (sameTexture && !e.sameTextureAllRound()) return false;
		if (!tinted.allows(e.tinted())) return false;
		if (!creativeOnly.allows(e.creativeOnly())) return false;
		if (!lightSource.allows(e.lightSource())) return false;
		if (!technical && e.technical()) return false;
		if (!blockEntityRendered && e.blockEntityRendered()) return false;
		// With no namespace filter, the id is never split.
		if (namespaces.isEmpty() && namespacesExcluded.isEmpty()) return true;
		String namespace = e.id().substring(0, e.id().indexOf(':'));
		// An excluded namespace stays out even when it is also in namespaces.
		return (namespaces.isEmpty() || namespaces.contains(namespace))
			&& !namespacesExcluded.contains(namespace);
	}

	/** Whether a sampled face passes the badge, tone, lightness and chroma filters. */
	boolean keeps(Sampled face) {
		if (!badges.isEmpty() && !badges.contains(face.stats.badge())) return false;
		// With every colour filter at its default, the mean is never worked out; these tests must
		// match the field defaults.
		if (tone == null && lightnessMin <= 0 && lightnessMax >= 1 && chromaMin <= 0 && chromaMax == Double.POSITIVE_INFINITY)
			return true;

		// The test uses the mean at the query's own scale, so changing scale can change which
		// faces pass.
		Oklch lch = face.stats.mean(scale).oklch();
		if (tone != null && Tone.of(lch) != tone) return false;
		return lch.l() >= lightnessMin && lch.l() <= lightnessMax
			&& lch.c() >= chromaMin && lch.c() <= chromaMax;
	}
}
