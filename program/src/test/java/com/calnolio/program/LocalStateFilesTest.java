/*
 * Checks local state files written and read through ProgramPaths. Installation id, fallback info
 * and RAM settings must round-trip, and absent or deleted files either read as empty or fail. RAM
 * settings limits are enforced both by the factory and on read, and fallback info written under
 * older field names still reads. Values that break rules or use old names are built with
 * SyntheticFacelessBeamableValue, so they bypass today's factories.
 */
package com.calnolio.program;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.tool.SyntheticFacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.file.DirectoryPath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class LocalStateFilesTest {

	@TempDir
	static Path installation;

	@TempDir
	Path tmp;

	static ProgramPaths paths;

	@BeforeAll
	static void setEnvironment() {
		DirectoryPath dir = DirectoryPath.of(installation.toString());
		// Must happen before the first ProgramPaths.get, which fixes the program directory on its
		// first call.
		System.setProperty(ProgramEnvironment.SYSTEM_PROPERTY_NAME, ProgramEnvironment.of(IList.of(), false,
			SwReleaseId.of("3.1+45"), null, dir.filePathOf("notes-1.2+7.ln6"), dir, "notes", "Notes", "localhost",
			"localhost", ProxySettings.of(ProxySettings.Type.NONE, null, null, null), dir.filePathOf("notes.ln9"),
			"en", 1.0, null, null, null, null, null).encodeToBase64());
		paths = ProgramPaths.get();
	}

	@Test
	void stateFilesAreReadBack() throws IOException {
		DirectoryPath dir = DirectoryPath.of(tmp.toString());
		InstallationId id = InstallationId.generate();
		// The #2 suffix on the directory text has to survive the round trip as well.
		FallbackInfo fallback = FallbackInfo.of(SwReleaseDirectory.of("3.1+45#2"), SwReleaseDirectory.of("3.2+50"));
		// Minimum 128, maximum 1024 and relative 50, all within the limits checked below.
		RamSettings ram = RamSettings.of(128, 1024, 50);
		id.beamToLocalFile(paths, dir);
		fallback.beamToLocalFile(paths, dir);
		ram.beamToLocalFile(paths, dir);
		DirectoryPath v1Dir = dir.directoryPathOf("v1");
		InstallationId v1Id = InstallationId.generate();
		// A separate directory keeps this V1 file from overwriting the V2 one, and shows that
		// reading accepts a file beamed with V1.
		v1Id.beamToLocalFile(paths, v1Dir, TransporterSettings.Version.V1);

		// The installation id reads as a plain value, while fallback info and RAM settings come
		// wrapped in Optional.
		assertEquals(id, InstallationId.materializeFromLocalFile(paths, dir));
		assertEquals(Optional.of(fallback), FallbackInfo.materializeFromLocalFile(paths, dir));
		assertEquals(Optional.of(ram), RamSettings.materializeFromLocalFile(paths, dir));
		assertEquals(v1Id, InstallationId.materializeFromLocalFile(paths, v1Dir));
	}

	@Test
	void absentOrDeletedFilesReadAsEmpty() throws IOException {
		DirectoryPath dir = DirectoryPath.of(tmp.toString());
		FallbackInfo.of(SwReleaseDirectory.of("3.1+45"), SwReleaseDirectory.of("3.2+50")).beamToLocalFile(paths, dir);
		RamSettings.DEFAULT.beamToLocalFile(paths, dir);
		// Deleting right after writing checks that deleteIfExists removes the very file that
		// materializeFromLocalFile looks for.
		FallbackInfo.deleteIfExists(dir);
		RamSettings.deleteIfExists(dir);

		assertEquals(Optional.empty(), FallbackInfo.materializeFromLocalFile(paths, dir));
		assertEquals(Optional.empty(), RamSettings.materializeFromLocalFile(paths, dir));
		// A missing installation id file is an error rather than an empty result.
		assertThrows(FileNotFoundException.class, () -> InstallationId.materializeFromLocalFile(paths, dir));
	}

	@Test
	void ramSettingsRulesAreChecked() {
		// Minimum 64 is accepted and 63 refused. A maximum equal to the minimum is accepted and
		// one below it refused. Relative size 0 and 100 are accepted, while -1 and 101 are
		// refused.
		assertAll(
			() -> assertDoesNotThrow(() -> RamSettings.of(64, 64, 0)),
			() -> assertDoesNotThrow(() -> RamSettings.of(64, 65, 100)),
			() -> assertThrows(IllegalArgumentException.class, () -> RamSettings.of(63, 512, 50)),
			() -> assertThrows(IllegalArgumentException.class, () -> RamSettings.of(128, 127, 50)),
			() -> assertThrows(IllegalArgumentException.class, () -> RamSettings.of(128, 512, -1)),
			() -> assertThrows(IllegalArgumentException.class, () -> RamSettings.of(128, 512, 101)));
	}

	@Test
	void storedRamSettingsBreakingARuleAreRefused() throws IOException {
		DirectoryPath dir = DirectoryPath.of(tmp.toString());
		// Minimum 32 could not pass RamSettings.of, so the value is built field by field and
		// written with type id 18 as ramsettings.ln18, where materializeFromLocalFile finds it and
		// must then refuse it.
		paths.beamToLocalFile(SyntheticFacelessBeamableValue.builder(RamSettings.BEAM_INFO)
			.field(0, "minHeapSize", Types.INT, w -> w.writeInt(32))
			.field(0, "maxHeapSize", Types.INT, w -> w.writeInt(512))
			.field(0, "maxHeapSizeRel", Types.INT, w -> w.writeInt(50))
			.build(), 18, dir.filePathOf("ramsettings.ln18"));

		assertThrows(IllegalArgumentException.class, () -> RamSettings.materializeFromLocalFile(paths, dir));
	}

	@Test
	void fallbackInfoWithOldFieldNamesIsRead() throws IOException {
		DirectoryPath dir = DirectoryPath.of(tmp.toString());
		SwReleaseDirectory fallback = SwReleaseDirectory.of("3.1+45#2");
		SwReleaseDirectory requesting = SwReleaseDirectory.of("3.2+50");
		// fallbackSwReleaseDir and swReleaseDirThatRequestedFallback are older field names; type
		// id 3 and fallback.ln3 are where FallbackInfo reads from.
		paths.beamToLocalFile(SyntheticFacelessBeamableValue.builder(FallbackInfo.BEAM_INFO)
			.field(0, "fallbackSwReleaseDir", SwReleaseDirectory.BEAM_INFO.type, w -> w.writeBeamable(fallback))
			.field(0, "swReleaseDirThatRequestedFallback", SwReleaseDirectory.BEAM_INFO.type, w -> w.writeBeamable(requesting))
			.build(), 3, dir.filePathOf("fallback.ln3"));

		// The two old fields map onto today's fallback and requesting directories, in that order.
		assertEquals(Optional.of(FallbackInfo.of(fallback, requesting)), FallbackInfo.materializeFromLocalFile(paths, dir));
	}
}
