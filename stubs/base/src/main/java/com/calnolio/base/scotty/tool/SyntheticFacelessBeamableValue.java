// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty.tool;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A value beamed as an object of the given info with just the fields listed (an older layout, say). */
public final class SyntheticFacelessBeamableValue<T> extends FacelessBeamableValue {

	/** Writes one field's value. */
	@FunctionalInterface
	public interface FieldWriter {
		void write(ValueWriter writer) throws IOException;
	}

	/** A listed field. */
	public static final class Field {
		public final String name;
		public final Type type;
		public final FieldWriter writer;

		Field(String name, Type type, FieldWriter writer) {
			this.name = name;
			this.type = type;
			this.writer = writer;
		}
	}

	/** Lists the fields. */
	public static final class Builder<T> {
		private final BeamInfo<T> info;
		private final List<Field> fields = new ArrayList<>();

		Builder(BeamInfo<T> info) {
			this.info = info;
		}

		public Builder<T> field(int since, String name, Type type, FieldWriter writer) {
			fields.add(new Field(name, type, writer));
			return this;
		}

		public SyntheticFacelessBeamableValue<T> build() {
			return new SyntheticFacelessBeamableValue<>(info, fields);
		}
	}

	private final BeamInfo<T> info;
	private final List<Field> fields;

	private SyntheticFacelessBeamableValue(BeamInfo<T> info, List<Field> fields) {
		this.info = info;
		this.fields = Collections.unmodifiableList(new ArrayList<>(fields));
	}

	public static <T> Builder<T> builder(BeamInfo<T> info) {
		return new Builder<>(info);
	}

	public List<Field> fields() {
		return fields;
	}

	@Override
	public BeamId beamId() {
		return info.beamId();
	}
}
