// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.Type;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * What Scotty knows of a beamable class besides its def: its beam id and kind, the old names of its fields (or
 * enum constants), the values of fields that older data lacks, and the rules that every value must pass.
 */
public final class BeamInfo<T> {
	/** How values of a class are beamed. */
	public enum Kind { OBJECT, ENUM, PARTICLE }

	public final Type type;
	public final Class<T> beamClass;
	public final Kind kind;
	private final BeamId beamId;
	private final Map<String, String> renamed = new LinkedHashMap<>();
	private final Map<String, Function<Legacy.FieldValuesAccess, ?>> added = new LinkedHashMap<>();
	private final List<Function<? super T, String>> checks = new ArrayList<>();
	private final Function<? super T, String> toText;
	private final Function<String, ? extends T> fromText;

	private BeamInfo(Class<T> beamClass, int group, int id, Kind kind,
			Function<? super T, String> toText, Function<String, ? extends T> fromText) {
		this.beamClass = beamClass;
		this.beamId = new BeamId(((long) group << 32) | (id & 0xFFFFFFFFL));
		this.kind = kind;
		this.toText = toText;
		this.fromText = fromText;
		this.type = Type.of(this);
	}

	public static <T> BeamInfo<T> of(Class<T> beamClass, int group, int id) {
		return new BeamInfo<>(beamClass, group, id, Kind.OBJECT, null, null);
	}

	public static <T extends Enum<T>> BeamInfo<T> ofEnum(Class<T> beamClass, int group, int id) {
		return new BeamInfo<>(beamClass, group, id, Kind.ENUM, null, null);
	}

	/** A particle: beamed as one plain text. */
	public static <T> BeamInfo<T> ofParticle(Class<T> beamClass, int group, int id,
			Function<? super T, String> toText, Function<String, ? extends T> fromText) {
		return new BeamInfo<>(beamClass, group, id, Kind.PARTICLE, toText, fromText);
	}

	/** Stored data names the field (or enum constant) {@code currentName} as {@code oldName}. */
	public BeamInfo<T> renamed(String oldName, String currentName) {
		renamed.put(oldName, currentName);
		return this;
	}

	/** Stored data without the field {@code fieldName} reads it as the given function's value. */
	public BeamInfo<T> added(String fieldName, Function<Legacy.FieldValuesAccess, ?> value) {
		added.put(fieldName, value);
		return this;
	}

	/** A rule: the function gives null for a valid value, else the message why it is not. */
	public BeamInfo<T> check(Function<? super T, String> rule) {
		checks.add(rule);
		return this;
	}

	public BeamInfo<T> build() {
		return this;
	}

	public BeamId beamId() {
		return beamId;
	}

	/** Throws IllegalArgumentException with the message of the first rule that the value breaks. */
	public void validate(T value) {
		for (Function<? super T, String> check : checks) {
			String message = check.apply(value);
			if (message != null) {
				throw new IllegalArgumentException(beamClass.getSimpleName() + ": " + message);
			}
		}
	}

	/** The current name of a stored field or enum constant. */
	public String currentName(String storedName) {
		return renamed.getOrDefault(storedName, storedName);
	}

	/** The function giving the value of a field that older data lacks, or null. */
	public Function<Legacy.FieldValuesAccess, ?> addedValue(String fieldName) {
		return added.get(fieldName);
	}

	public String toText(Object particle) {
		return toText.apply(beamClass.cast(particle));
	}

	public T fromText(String text) {
		return fromText.apply(text);
	}

	@Override
	public String toString() {
		return beamClass.getSimpleName() + "(" + beamId + ")";
	}
}
