/*
 * Describes one installation parameter. It holds an identifier, an optional caption, a numeric
 * data type id, a path-relevance flag and, optionally, the name of a system property. BEAM_INFO
 * registers systemPropertyName as an added field with a default of null, so stored data lacking it
 * still reads. The four-argument factory also sets it to null. Reading and writing handle the five
 * fields in declaration order.
 */
package com.calnolio.program;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.Since;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class InstallationParameter extends DeeplyImmutableBeamableValue {
	public static final BeamInfo<InstallationParameter> BEAM_INFO =
		BeamInfo.of(InstallationParameter.class, 779, 2219)
			.added("systemPropertyName", access -> null)
			.build();

	public final @NotNull String identifier;

	/**
	 * May be null. It is written with writeString and read back with readNullable, so a null
	 * caption survives a round trip.
	 */
	public final @Nullable String caption;

	public final int dataTypeID;

	public final boolean pathRelevant;

	/** Name of the system property that determines this parameter, if any. */
	@Since(1)
	public final @Nullable String systemPropertyName;

	/**
	 * Factory for parameters without a system property; it is equivalent to the five-argument form
	 * with null as the last argument.
	 */
	public static InstallationParameter of(
		final @NotNull String identifier,
		final @Nullable String caption,
		final int dataTypeID,
		final boolean pathRelevant)
	{
		return new InstallationParameter(identifier, caption, dataTypeID, pathRelevant, null);
	}

	public static InstallationParameter of(
		final @NotNull String identifier,
		final @Nullable String caption,
		final int dataTypeID,
		final boolean pathRelevant,
		final @Nullable String systemPropertyName)
	{
		return new InstallationParameter(
			identifier, caption, dataTypeID, pathRelevant, systemPropertyName);
	}

	@EnhancedBySuperJava
	private InstallationParameter(
		final @NotNull String identifier,
		final @Nullable String caption,
		final int dataTypeID,
		final boolean pathRelevant,
		final @Nullable String systemPropertyName)
	{
		this.identifier = identifier;
		this.caption = caption;
		this.dataTypeID = dataTypeID;
		this.pathRelevant = pathRelevant;
		this.systemPropertyName = systemPropertyName;
		BEAM_INFO.validate(this);
	}

	@GeneratedBySuperJava
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@GeneratedBySuperJava
	protected InstallationParameter(final BeamableObjectReader reader) throws IOException {
		super(reader);
		final ValueReader valueReader = reader.position("identifier");
		identifier = valueReader.readString();
		// Caption and systemPropertyName are read as nullable strings. The identifier is read
		// directly and so must be present in the stored data.
		caption = valueReader.readNullable(ValueReader::readString);
		dataTypeID = valueReader.readInt();
		pathRelevant = valueReader.readBoolean();
		systemPropertyName = valueReader.readNullable(ValueReader::readString);
		reader.validate(this, BEAM_INFO);
	}

	@GeneratedBySuperJava
	protected static void $write(final InstallationParameter parameter, final ValueWriter writer) throws IOException {
		// The field order must match the reader constructor; caption and systemPropertyName may be
		// null at this point.
		writer.writeString(parameter.identifier).writeString(parameter.caption).writeInt(parameter.dataTypeID)
			.writeBoolean(parameter.pathRelevant).writeString(parameter.systemPropertyName);
	}

	@Override
	@GeneratedBySuperJava
	public boolean equals(final Object other) {
		if (this == other)
			return true;
		if (other != null && getClass() == other.getClass()) {
			final InstallationParameter parameter = (InstallationParameter) other;
			return Objects.equals(identifier, parameter.identifier) && Objects.equals(caption, parameter.caption)
				&& dataTypeID == parameter.dataTypeID && pathRelevant == parameter.pathRelevant
				&& Objects.equals(systemPropertyName, parameter.systemPropertyName);
		}
		return false;
	}

	@Override
	@GeneratedBySuperJava
	public int hashCode() {
		return Objects.hash(identifier, caption, dataTypeID, pathRelevant, systemPropertyName);
	}
}
