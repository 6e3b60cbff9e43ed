// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** How a beamable class is beamed: its fields in order, how to read and how to write a value. */
public final class BeamableDef<T> {

	/** Makes a value from the reader of its beamed fields. */
	@FunctionalInterface
	public interface Reader<T> {
		T read(BeamableObjectReader reader) throws IOException;
	}

	/** Writes a value's fields, in the def's order. */
	@FunctionalInterface
	public interface Writer<T> {
		void write(T value, ValueWriter writer) throws IOException;
	}

	/** A beamed field. */
	public static final class Field {
		public final int since;
		public final String name;
		public final Type type;

		Field(int since, String name, Type type) {
			this.since = since;
			this.name = name;
			this.type = type;
		}
	}

	public final BeamInfo<T> info;
	public final String name;
	private final List<Field> fields = new ArrayList<>();
	private Reader<T> reader;
	private Writer<T> writer;

	BeamableDef(BeamInfo<T> info, String name) {
		this.info = info;
		this.name = name;
	}

	/** The beam id of the superclass (this stand-in beams the fields of the def alone). */
	public BeamableDef<T> superClass(BeamId superClass) {
		return this;
	}

	public BeamableDef<T> field(int since, String name, Type type) {
		fields.add(new Field(since, name, type));
		return this;
	}

	/** A field that is not beamed, but computed after reading. */
	public BeamableDef<T> transientField(String name) {
		return this;
	}

	public BeamableDef<T> read(Reader<T> reader) {
		this.reader = reader;
		return this;
	}

	public BeamableDef<T> write(Writer<T> writer) {
		this.writer = writer;
		return this;
	}

	/** The beamed fields, in order. */
	public List<Field> fields() {
		return Collections.unmodifiableList(fields);
	}

	public Reader<T> reader() {
		return reader;
	}

	public Writer<T> writer() {
		return writer;
	}
}
