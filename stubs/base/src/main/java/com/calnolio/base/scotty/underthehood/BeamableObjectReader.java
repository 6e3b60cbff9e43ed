// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Legacy;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Reads a beamed object into today's class: stored fields by their current names (after renames), and the
 * {@code added} values of fields that the data lacks.
 */
public final class BeamableObjectReader {
	private final BeamableDef<?> def;
	private final Map<String, Object> stored = new HashMap<>();

	BeamableObjectReader(BeamableDef<?> def, Nodes.ObjectNode node) {
		this.def = def;
		node.fields.forEach((name, value) -> stored.put(def.info.currentName(name), value));
	}

	/** Reads the fields from {@code fieldName} on, in the def's order. */
	public ValueReader position(String fieldName) throws IOException {
		List<Object> values = new ArrayList<>();
		for (BeamableDef.Field field : def.fields()) {
			if (field.name.equals(fieldName) || !values.isEmpty()) {
				values.add(value(field));
			}
		}
		if (values.isEmpty() && def.fields().stream().noneMatch(field -> field.name.equals(fieldName))) {
			throw new IOException(def.name + " has no field " + fieldName);
		}
		return new ValueReader(values);
	}

	private Object value(BeamableDef.Field field) throws IOException {
		if (stored.containsKey(field.name)) {
			return stored.get(field.name);
		}
		Function<Legacy.FieldValuesAccess, ?> added = def.info.addedValue(field.name);
		if (added == null) {
			throw new IOException(def.name + ": the data lacks the field " + field.name);
		}
		try {
			return new Nodes.Ready(added.apply(this::materialized));
		} catch (UncheckedIOException e) {
			throw e.getCause();
		}
	}

	private Object materialized(String fieldName) {
		for (BeamableDef.Field field : def.fields()) {
			if (field.name.equals(fieldName)) {
				try {
					return Beams.materialize(field.type, value(field));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
		throw new IllegalArgumentException(def.name + " has no field " + fieldName);
	}

	/** Runs the info's rules on the value read. */
	public <T> void validate(T value, BeamInfo<T> info) {
		info.validate(value);
	}
}
