// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.scotty.BeamInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reads the values of an object's fields, one after the other, in the def's order. */
public final class ValueReader {
	private final List<Object> values;
	private int index;

	ValueReader(List<Object> values) {
		this.values = values;
	}

	private static ValueReader of(Object value) {
		return new ValueReader(Collections.singletonList(value));
	}

	private Object next() throws IOException {
		if (index >= values.size()) {
			throw new IOException("read past the last field");
		}
		Object value = values.get(index++);
		return value instanceof Nodes.Ready ? ((Nodes.Ready) value).value : value;
	}

	private <T> T next(Class<T> type) throws IOException {
		Object value = next();
		if (!type.isInstance(value)) {
			throw new IOException("expected " + type.getSimpleName() + ", found " + value);
		}
		return type.cast(value);
	}

	public boolean readBoolean() throws IOException {
		return next(Boolean.class);
	}

	public int readInt() throws IOException {
		return next(Number.class).intValue();
	}

	public long readLong() throws IOException {
		return next(Number.class).longValue();
	}

	public double readDouble() throws IOException {
		Object value = next();
		return value instanceof String ? Double.parseDouble((String) value) : ((Number) value).doubleValue();
	}

	/** Reads a string, or null. */
	public String readString() throws IOException {
		Object value = next();
		return value == null ? null : (String) value;
	}

	/** Reads a beamable, or null; a list or map with the readers of its elements (a map: of its keys and values). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public <T> T readBeamable(Class<T> type, GenericReader<?>... elementReaders) throws IOException {
		boolean ready = index < values.size() && values.get(index) instanceof Nodes.Ready;
		Object value = next();
		if (value == null || ready) {
			return (T) value;
		}
		if (type == IList.class) {
			List<Object> elements = new ArrayList<>();
			for (Object element : next(value, List.class)) {
				elements.add(elementReaders[0].read(of(element)));
			}
			return (T) IList.ofAll(elements);
		}
		if (type == WMap.class) {
			WMap map = WMap.of();
			for (Object entry : next(value, List.class)) {
				List<?> keyAndValue = next(entry, List.class);
				map.inject(elementReaders[0].read(of(keyAndValue.get(0))), elementReaders[1].read(of(keyAndValue.get(1))));
			}
			return (T) map;
		}
		return Beams.materialize(value, type);
	}

	private static <T> T next(Object value, Class<T> type) throws IOException {
		if (!type.isInstance(value)) {
			throw new IOException("expected a sequence, found " + value);
		}
		return type.cast(value);
	}

	/** Reads a particle (a path, a date) from its text, or null. */
	public <T> T readBeamableParticle(BeamInfo<T> info) throws IOException {
		boolean ready = index < values.size() && values.get(index) instanceof Nodes.Ready;
		Object value = next();
		if (value == null || ready) {
			return info.beamClass.cast(value);
		}
		return info.fromText(next(value, String.class));
	}

	/** Reads null, or else the value with the reader. */
	public <T> T readNullable(GenericReader<T> reader) throws IOException {
		if (index < values.size()) {
			Object value = values.get(index);
			if (value == null || value instanceof Nodes.Ready && ((Nodes.Ready) value).value == null) {
				index++;
				return null;
			}
		}
		return reader.read(this);
	}
}
