/*
 * Records a fallback release directory together with the release directory that requested the
 * fallback, and stores this pair as fallback.ln3 in a given subdirectory. Reading and writing both
 * go through ProgramPaths with FILE_VERSION and the same file name. deleteIfExists removes that
 * file directly. BEAM_INFO maps two older field names to the current ones, so data stored under
 * the old names still reads into these fields.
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
import com.calnolio.file.DirectoryPath;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class FallbackInfo extends DeeplyImmutableBeamableValue {

	/**
	 * Each renamed entry maps an old stored field name to its current one. These entries let data
	 * beamed under the abbreviated names be read into today's fields.
	 */
	public static final BeamInfo<FallbackInfo> BEAM_INFO =
		BeamInfo.of(FallbackInfo.class, 779, 2245)
			.renamed("fallbackSwReleaseDir",                  "fallbackSwReleaseDirectory")
			.renamed("swReleaseDirThatRequestedFallback",     "swReleaseDirectoryThatRequestedFallback")
			.build();

	/**
	 * The same version goes to both materializeFromLocalFile and beamToLocalFile, so the reader
	 * and the writer agree.
	 */
	private static final int FILE_VERSION = 3;
	private static final String FILE_NAME = "fallback.ln3";

	public final @NotNull SwReleaseDirectory fallbackSwReleaseDirectory;

	public final @NotNull SwReleaseDirectory swReleaseDirectoryThatRequestedFallback;

	public static FallbackInfo of(
		final @NotNull SwReleaseDirectory fallbackSwReleaseDirectory,
		final @NotNull SwReleaseDirectory swReleaseDirectoryThatRequestedFallback)
	{
		return new FallbackInfo(fallbackSwReleaseDirectory, swReleaseDirectoryThatRequestedFallback);
	}

	@EnhancedBySuperJava
	private FallbackInfo(
		final @NotNull SwReleaseDirectory fallbackSwReleaseDirectory,
		final @NotNull SwReleaseDirectory swReleaseDirectoryThatRequestedFallback)
	{
		this.fallbackSwReleaseDirectory = fallbackSwReleaseDirectory;
		this.swReleaseDirectoryThatRequestedFallback = swReleaseDirectoryThatRequestedFallback;
		BEAM_INFO.validate(this);
	}

	/**
	 * The Optional from ProgramPaths is returned unchanged, so a missing file yields an empty
	 * result rather than an exception.
	 */
	public static Optional<FallbackInfo> materializeFromLocalFile(
		final ProgramPaths programPaths,
		final DirectoryPath pathToSubdir)
	throws IOException
	{
		return programPaths.materializeFromLocalFile(
			FallbackInfo.class,
			FILE_VERSION,
			pathToSubdir.filePathOf(FILE_NAME));
	}

	public void beamToLocalFile(final ProgramPaths programPaths, final DirectoryPath pathToSubdir)
	throws IOException
	{
		// Writes to the same path that materializeFromLocalFile reads, built from pathToSubdir and
		// FILE_NAME.
		programPaths.beamToLocalFile(this, FILE_VERSION, pathToSubdir.filePathOf(FILE_NAME));
	}

	/**
	 * Static and independent of ProgramPaths, because only the file name inside pathToSubdir is
	 * needed.
	 */
	public static void deleteIfExists(final DirectoryPath pathToSubdir) throws IOException {
		pathToSubdir.filePathOf(FILE_NAME).deleteIfExists();
	}

	@GeneratedBySuperJava
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@GeneratedBySuperJava
	protected FallbackInfo(final BeamableObjectReader reader) throws IOException {
		super(reader);
		// Positioned at the first field; the second readBeamable follows in declaration order,
		// matching $write.
		final ValueReader valueReader = reader.position("fallbackSwReleaseDirectory");
		fallbackSwReleaseDirectory = valueReader.readBeamable(SwReleaseDirectory.class);
		swReleaseDirectoryThatRequestedFallback = valueReader.readBeamable(SwReleaseDirectory.class);
		reader.validate(this, BEAM_INFO);
	}

	@GeneratedBySuperJava
	protected static void $write(final FallbackInfo info, final ValueWriter writer) throws IOException {
		writer.writeBeamable(info.fallbackSwReleaseDirectory)
			.writeBeamable(info.swReleaseDirectoryThatRequestedFallback);
	}

	@Override
	@GeneratedBySuperJava
	public boolean equals(final Object other) {
		if (this == other)
			return true;
		if (other != null && getClass() == other.getClass()) {
			final FallbackInfo info = (FallbackInfo) other;
			return Objects.equals(fallbackSwReleaseDirectory, info.fallbackSwReleaseDirectory)
				&& Objects.equals(swReleaseDirectoryThatRequestedFallback,
					info.swReleaseDirectoryThatRequestedFallback);
		}
		return false;
	}

	@Override
	@GeneratedBySuperJava
	public int hashCode() {
		return Objects.hash(fallbackSwReleaseDirectory, swReleaseDirectoryThatRequestedFallback);
	}
}
