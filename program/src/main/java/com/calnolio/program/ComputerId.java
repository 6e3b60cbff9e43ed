/*
 * Represents a 128-bit computer identifier as two longs, created from a random UUID and beamed as
 * an immutable value. The generate method splits a fresh Uuid into its two halves. The private
 * constructor and the reader constructor both finish by validating against BEAM_INFO. $write emits
 * the halves in the same order the reader constructor consumes them.
 */
package com.calnolio.program;

import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

@EnhancedBySuperJava
public final class ComputerId extends DeeplyImmutableBeamableValue {
	public static ComputerId generate() {
		final Uuid uuid = Uuid.ofRandom();
		// The most significant half is passed first to match the constructor's parameter order;
		// swapping the arguments would silently swap the two halves.
		return new ComputerId(uuid.mostSignificantBits, uuid.leastSignificantBits);
	}

	public static final BeamInfo<ComputerId> BEAM_INFO =
		BeamInfo.of(ComputerId.class, 779, 2217);

	public final long mostSignificantBits;

	public final long leastSignificantBits;

	@EnhancedBySuperJava
	private ComputerId(final long mostSignificantBits, final long leastSignificantBits) {
		this.mostSignificantBits = mostSignificantBits;
		this.leastSignificantBits = leastSignificantBits;
		// Validation runs only after both fields are assigned, so it checks the complete value.
		BEAM_INFO.validate(this);
	}

	@GeneratedBySuperJava
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@GeneratedBySuperJava
	protected ComputerId(final BeamableObjectReader reader) throws IOException {
		super(reader);
		// The reader is positioned at the first field only; the second readLong relies on the
		// fields following one another in declaration order.
		final ValueReader valueReader = reader.position("mostSignificantBits");
		mostSignificantBits = valueReader.readLong();
		leastSignificantBits = valueReader.readLong();
		reader.validate(this, BEAM_INFO);
	}

	@GeneratedBySuperJava
	protected static void $write(final ComputerId id, final ValueWriter writer) throws IOException {
		// This write order must stay in step with the reader constructor: most significant half,
		// then least significant.
		writer.writeLong(id.mostSignificantBits).writeLong(id.leastSignificantBits);
	}

	@Override
	@GeneratedBySuperJava
	public boolean equals(final Object other) {
		if (this == other)
			return true;
		// The getClass comparison matches only ComputerId instances, since the class is final and
		// has no subclasses.
		if (other != null && getClass() == other.getClass()) {
			final ComputerId id = (ComputerId) other;
			return mostSignificantBits == id.mostSignificantBits && leastSignificantBits == id.leastSignificantBits;
		}
		return false;
	}

	@Override
	@GeneratedBySuperJava
	public int hashCode() {
		return Objects.hash(mostSignificantBits, leastSignificantBits);
	}
}
