// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Writes the values of an object's fields, one after the other, in the def's order. */
public final class ValueWriter {
	final List<Object> values = new ArrayList<>();

	ValueWriter() {
	}

	public ValueWriter writeBoolean(boolean value) {
		values.add(value);
		return this;
	}

	public ValueWriter writeInt(int value) {
		values.add(value);
		return this;
	}

	public ValueWriter writeLong(long value) {
		values.add(value);
		return this;
	}

	public ValueWriter writeDouble(double value) {
		values.add(value);
		return this;
	}

	public ValueWriter writeString(String value) {
		values.add(value);
		return this;
	}

	/** Writes a beamable, or null. */
	public ValueWriter writeBeamable(Beamable value) throws IOException {
		values.add(Beams.toNode(value));
		return this;
	}

	/** Writes a list, each element with the writer. */
	public <E> ValueWriter writeBeamable(IList<E> list, GenericWriter<? super E> elementWriter) throws IOException {
		return writeSequence(list.size(), list.iterator(), elementWriter);
	}

	/** Writes a list, each element with the first writer. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ValueWriter writeBeamable(IList<?> list, GenericWriter[] elementWriters) throws IOException {
		return writeSequence(list.size(), (Iterator) list.iterator(), elementWriters[0]);
	}

	/** Writes a map as a sequence of entries, each a key (with the first writer) and its value (with the second). */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ValueWriter writeBeamable(WMap<?, ?> map, GenericWriter[] keyAndValueWriters) throws IOException {
		List<Object> entries = new ArrayList<>();
		for (RMap.Entry<?, ?> entry : map) {
			entries.add(List.of(single(keyAndValueWriters[0], entry.key()), single(keyAndValueWriters[1], entry.value())));
		}
		values.add(entries);
		return this;
	}

	/** Writes {@code size} elements as one sequence. */
	public <T> ValueWriter writeSequence(int size, Iterator<? extends T> elements, GenericWriter<T> elementWriter) throws IOException {
		List<Object> sequence = new ArrayList<>(size);
		while (elements.hasNext()) {
			sequence.add(single(elementWriter, elements.next()));
		}
		values.add(sequence);
		return this;
	}

	/** Writes a particle (a path, a date) as its text, or null. */
	public ValueWriter writeBeamableParticle(Object particle) {
		if (particle == null) {
			values.add(null);
		} else {
			BeamInfo<?> info = Registry.info(particle.getClass());
			if (info == null || info.kind != BeamInfo.Kind.PARTICLE) {
				throw new IllegalArgumentException("not a registered particle: " + particle.getClass().getName());
			}
			values.add(info.toText(particle));
		}
		return this;
	}

	private static <T> Object single(GenericWriter<T> writer, T value) throws IOException {
		ValueWriter elementWriter = new ValueWriter();
		writer.write(elementWriter, value);
		return elementWriter.single();
	}

	Object single() {
		if (values.size() != 1) {
			throw new IllegalStateException("one value expected, " + values.size() + " written");
		}
		return values.get(0);
	}
}
