/*
 * Holds a random 128-bit identifier of an installation as two longs and stores it as id.ln2 in a
 * subdirectory. Reading and writing go through ProgramPaths with FILE_VERSION. Unlike
 * FallbackInfo, a missing file becomes a FileNotFoundException instead of an empty result. One
 * beamToLocalFile overload also forwards a master file version to ProgramPaths.
 */
package com.calnolio.program;

import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.file.DirectoryPath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Objects;

@EnhancedBySuperJava
public final class InstallationId extends DeeplyImmutableBeamableValue {
	/**
	 * Built the same way as ComputerId: the UUID's two halves become the two fields, in the same
	 * order.
	 */
	public static InstallationId generate() {
		final Uuid uuid = Uuid.ofRandom();
		return new InstallationId(uuid.mostSignificantBits, uuid.leastSignificantBits);
	}

	public static final BeamInfo<InstallationId> BEAM_INFO =
		BeamInfo.of(InstallationId.class, 779, 2244);

	private static final int FILE_VERSION = 2;
	private static final String FILE_NAME = "id.ln2";

	public final long mostSignificantBits;

	public final long leastSignificantBits;

	@EnhancedBySuperJava
	private InstallationId(final long mostSignificantBits, final long leastSignificantBits) {
		this.mostSignificantBits = mostSignificantBits;
		this.leastSignificantBits = leastSignificantBits;
		BEAM_INFO.validate(this);
	}

	public static InstallationId materializeFromLocalFile(
		final ProgramPaths programPaths,
		final DirectoryPath pathToSubdir)
	throws IOException
	{
		// An empty Optional from ProgramPaths becomes a FileNotFoundException naming the full file
		// path, so callers always get either an id or an exception.
		return
			programPaths.materializeFromLocalFile(InstallationId.class, FILE_VERSION, pathToSubdir.filePathOf(FILE_NAME))
				.orElseThrow(() -> new FileNotFoundException("file not found: " + pathToSubdir.filePathOf(FILE_NAME)));
	}

	public void beamToLocalFile(final ProgramPaths programPaths, final DirectoryPath pathToSubdir)
	throws IOException
	{
		programPaths.beamToLocalFile(this, FILE_VERSION, pathToSubdir.filePathOf(FILE_NAME));
	}

	/**
	 * Same target file as the two-argument overload; it additionally forwards masterFileVersion,
	 * whose effect is decided by ProgramPaths.
	 */
	public void beamToLocalFile(
		final ProgramPaths programPaths,
		final DirectoryPath pathToSubdir,
		final TransporterSettings.Version masterFileVersion)
	throws IOException
	{
		programPaths.beamToLocalFile(this, FILE_VERSION, pathToSubdir.filePathOf(FILE_NAME), masterFileVersion);
	}

	@GeneratedBySuperJava
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@GeneratedBySuperJava
	protected InstallationId(final BeamableObjectReader reader) throws IOException {
		super(reader);
		// Positioned at the first field; the second readLong depends on the fields following in
		// declaration order.
		final ValueReader valueReader = reader.position("mostSignificantBits");
		mostSignificantBits = valueReader.readLong();
		leastSignificantBits = valueReader.readLong();
		reader.validate(this, BEAM_INFO);
	}

	@GeneratedBySuperJava
	protected static void $write(final InstallationId id, final ValueWriter writer) throws IOException {
		// The write order must match the reader constructor: most significant half first.
		writer.writeLong(id.mostSignificantBits).writeLong(id.leastSignificantBits);
	}

	@Override
	@GeneratedBySuperJava
	public boolean equals(final Object other) {
		if (this == other)
			return true;
		if (other != null && getClass() == other.getClass()) {
			final InstallationId id = (InstallationId) other;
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
