/*
 * Pairs a parameter identifier with its string value as an immutable beamable value. Both non-null
 * strings are written and read in the order identifier then value. equals and hashCode cover both
 * fields.
 */
package com.calnolio.program;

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

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class InstallationParameterValue extends DeeplyImmutableBeamableValue {
	public static final BeamInfo<InstallationParameterValue> BEAM_INFO =
		BeamInfo.of(InstallationParameterValue.class, 779, 2218);

	public final @NotNull String identifier;

	public final @NotNull String value;

	/**
	 * Accepts any two strings. The only check is BEAM_INFO.validate in the constructor, and the
	 * identifier is not compared with any InstallationParameter here.
	 */
	public static InstallationParameterValue of(final @NotNull String identifier, final @NotNull String value) {
		return new InstallationParameterValue(identifier, value);
	}

	@EnhancedBySuperJava
	private InstallationParameterValue(final @NotNull String identifier, final @NotNull String value) {
		this.identifier = identifier;
		this.value = value;
		BEAM_INFO.validate(this);
	}

	@GeneratedBySuperJava
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@GeneratedBySuperJava
	protected InstallationParameterValue(final BeamableObjectReader reader) throws IOException {
		super(reader);
		// Positioned at the identifier; value is read next, matching the order in $write.
		final ValueReader valueReader = reader.position("identifier");
		identifier = valueReader.readString();
		value = valueReader.readString();
		reader.validate(this, BEAM_INFO);
	}

	@GeneratedBySuperJava
	protected static void $write(final InstallationParameterValue parameterValue, final ValueWriter writer)
	throws IOException
	{
		writer.writeString(parameterValue.identifier).writeString(parameterValue.value);
	}

	@Override
	@GeneratedBySuperJava
	public boolean equals(final Object other) {
		if (this == other)
			return true;
		if (other != null && getClass() == other.getClass()) {
			final InstallationParameterValue parameterValue = (InstallationParameterValue) other;
			return Objects.equals(identifier, parameterValue.identifier) && Objects.equals(value, parameterValue.value);
		}
		return false;
	}

	@Override
	@GeneratedBySuperJava
	public int hashCode() {
		return Objects.hash(identifier, value);
	}
}
