/*
 * Builds fully populated ProgramDescriptor values for the descriptor tests and writes them as
 * signed files. Only the release info's calendar version, the RAM settings and the execution mode
 * vary between calls, so a round trip compares every other field against a fixed non-empty value.
 */
package com.calnolio.program;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.crypto.PrivateKey2048Store;
import com.calnolio.base.crypto.Sha256;
import com.calnolio.base.misc.CpuArchitecture;
import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.base.time.LocalDate;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileTunnels;
import com.calnolio.file.RelativeFileSystemPath;
import com.calnolio.file.ShallOverwriteFileCallback;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

/** A made-up program's descriptor, with something in every field, for the descriptor tests. */
final class Descriptors {
    private Descriptors() {
    }

    /**
     * Every field is fixed except the calendar version, which may be null to produce release info
     * without one.
     */
    static SwReleaseInfo releaseInfo(@Nullable CalendarVersion calendarVersion) {
        return SwReleaseInfo.of("notes", "Notes", SwReleaseId.of("1.2-rc1+7"), true, LocalDate.of(2024, 1, 31),
                ReleaseLifeCycleState.GENERAL_AVAILABLE, LocalDate.of(2026, 12, 31), calendarVersion);
    }

    static ProgramResource resource(String relativePath) {
        // The resource's content is its own path in UTF-8, so its length and hash agree:
        // lib/notes-1.2.3.jar gives 19 bytes and the SHA-256 of those bytes.
        byte[] content = relativePath.getBytes(StandardCharsets.UTF_8);
        // The native library is described as three zero bytes, with length 3 and their hash, and
        // OS, CPU architecture and semantic version are all set so no optional field is left
        // empty.
        return ProgramResource.of(RelativeFileSystemPath.of(relativePath), content.length, Sha256.of(content), true,
                OperatingSystem.WINDOWS, CpuArchitecture.X86_64,
                IList.of(NativeLibrary.of(RelativeFileSystemPath.of("native/notes.dll"), 3, Sha256.of(new byte[3]))),
                true, "com.example", "notes", SemanticVersionId.of("1.2.3"));
    }

    /**
     * Only the release info, RAM settings and execution mode come from the caller; every other
     * argument is a fixed value, with one resource, one download location, one installation
     * parameter and one JDK parameter in each list.
     */
    static ProgramDescriptor descriptor(SwReleaseInfo releaseInfo, RamSettings ramSettings, ProgramExecutionMode mode) {
        return ProgramDescriptor.of(SwReleaseId.of("3.0+1"), releaseInfo, "notes", "Notes", ProgramType.ONLINE, true,
                IList.of(resource("lib/notes-1.2.3.jar")), "notes", IList.of("https://example.com/notes"),
                IList.of(InstallationParameter.of("dataDir", "Data directory", 1, true, "notes.data")),
                JdkId.parse("openjdk-17.0.2.1+8"), IList.of(JdkParameter.of("-Dfile.encoding", "UTF-8")),
                IList.of(JdkParameter.of("-Xss", "1m")), "com.example.notes", "com.example.notes.Main",
                IList.of("--verbose"), ramSettings, false, DataTransferMethod.BEAMABLES, mode);
    }

    /** Writes the descriptor under its own file name in {@code dir}, signed with {@code key}. */
    static FilePath write(ProgramDescriptor descriptor, DirectoryPath dir, PrivateKey2048Store key) throws IOException {
        // The file name is computed by the descriptor itself and the tunnel overwrites, so two
        // descriptors with the same computed name written into one directory leave only the last.
        FilePath file = dir.filePathOf(descriptor.calcFileName());
        // The signed write is given the same name as the file it writes to.
        descriptor.write(file.name(), key, FileTunnels.create(file, ShallOverwriteFileCallback.OVERWRITE));
        return file;
    }
}
