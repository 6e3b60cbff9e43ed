/*
 * Holds one immutable JVM launch setup and writes it back in the line-based key=value form that
 * ProgramLaunchConfigurationBuilder.parseFile reads. parse hands the work to the builder, and
 * toString does the reverse. Lines are written in this order: version; optional release id and
 * label; the JVM library path; the module or class path; the native library path; optional
 * environment lines; the main module; free JDK parameters; main class arguments; and the main
 * class last. Paths are written absolute, or relative to the program directory when the flag asks
 * for it and the path lies below that directory.
 */
package com.calnolio.program;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileSystemPath;
import com.calnolio.file.RelativeFileSystemPath;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProgramLaunchConfiguration {

    /**
     * The first five keys form the left side of each written line. The option names are written
     * after "jdkParameter=" and are split again by the builder's applyLine. Changing a value
     * changes both the output and what parsing recognizes.
     */
    static final String
        VERSION_KEY = "version",
        JDK_PARAMETER_KEY = "jdkParameter",
        JDK_MODULE_MAIN_PARAMETER = "-Djdk.module.main",
        MAIN_CLASS_PARAMETER_KEY = "mainClassParameter",
        MAIN_CLASS_KEY = "mainClass",
        PROGRAM_ENVIRONMENT_PARAMETER = "-Dln.base_program.ProgramEnvironment",
        PROGRAM_ENVIRONMENT_STRING_PARAMETER = "-Dln.base_program.ProgramEnvironmentString",
        SW_MANAGER_RELEASE_ID_PARAMETER = "-Dlucanet.swMgrReleaseID",
        RELEASE_LABEL_PARAMETER = "-Dlucanet.releaseLabel",
        JDK_LIBRARY_PATH_KEY = "jdkLibraryPath",
        MODULE_PATH_OPTION = "--module-path",
        CLASS_PATH_PARAMETER = "-Djava.class.path",
        JAVA_LIBRARY_PATH_PARAMETER = "-Djava.library.path";
    /**
     * JVM shared library locations inside one JDK directory; jdkLibraryPathOf picks one per
     * operating system.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final RelativeFileSystemPath WINDOWS_JVM_PATH = RelativeFileSystemPath.of("bin/server/jvm.dll");
    @SuppressWarnings("SpellCheckingInspection")
    private static final RelativeFileSystemPath LINUX_JVM_PATH = RelativeFileSystemPath.of("lib/server/libjvm.so");
    /**
     * On macOS this path is used for JDK major version 13 and up, and MAC_JLI_SUB_PATH is used
     * below 13.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final RelativeFileSystemPath MAC_JLI_PATH = RelativeFileSystemPath.of("lib/libjli.dylib");
    @SuppressWarnings("SpellCheckingInspection")
    private static final RelativeFileSystemPath MAC_JLI_SUB_PATH = RelativeFileSystemPath.of("lib/jli/libjli.dylib");

    /**
     * Reads and validates in one step. Read errors and an unresolvable JDK path come out as
     * IOException. Missing version, main class, JDK or, in module mode, main module come out as
     * IllegalStateException from build.
     */
    public static ProgramLaunchConfiguration parse(ProgramPaths paths, FilePath filePath) throws IOException {
        return ProgramLaunchConfigurationBuilder.of(paths).parseFile(filePath).build();
    }

    public final int version;
    public final @Nullable SwReleaseId softwareManagerSwReleaseId;
    public final @Nullable String softwareManagerSwReleaseLabel;
    public final @NotNull JdkId jdkId;
    public final @NotNull IList<String> jdkParameters;
    public final @Nullable String mainModule;
    public final @NotNull String mainClass;
    public final @NotNull IList<String> mainClassArguments;
    public final @Nullable ProgramEnvironment programEnvironment;
    public final @Nullable String programEnvironmentString;
    public final @NotNull IList<FilePath> resources;
    public final @NotNull IList<FileSystemPath> nativeLibraries;
    /**
     * Entries are joined by File.pathSeparator; each is made absolute against the working
     * directory only when written out.
     */
    public final @Nullable String systemNativeLibraries;
    /**
     * Used only to find the program directory when writing paths relative to it.
     */
    private final ProgramPaths paths;
    /**
     * True writes resources as -Djava.class.path and omits the main module line; false writes
     * --module-path plus -Djdk.module.main.
     */
    public final boolean startWithClasspath;

    /**
     * Stores the values without checks; the builder's build performs the required-field checks
     * before calling this.
     */
    ProgramLaunchConfiguration(
        ProgramPaths paths,
        int version,
        @NotNull JdkId jdkId,
        @Nullable SwReleaseId softwareManagerSwReleaseId,
        @NotNull String mainClass,
        @Nullable ProgramEnvironment programEnvironment,
        @Nullable String programEnvironmentString,
        @Nullable String systemNativeLibraries,
        @Nullable String mainModule,
        @NotNull IList<FilePath> resources,
        @NotNull IList<FileSystemPath> nativeLibraries,
        @NotNull IList<String> jdkParameters,
        @NotNull IList<String> mainClassArguments,
        @Nullable String softwareManagerSwReleaseLabel,
        boolean startWithClasspath
    ) {
        this.paths = paths;
        this.version = version;
        this.jdkId = jdkId;
        this.softwareManagerSwReleaseId = softwareManagerSwReleaseId;
        this.mainClass = mainClass;
        this.programEnvironment = programEnvironment;
        this.programEnvironmentString = programEnvironmentString;
        this.systemNativeLibraries = systemNativeLibraries;
        this.mainModule = mainModule;
        this.resources = resources;
        this.nativeLibraries = nativeLibraries;
        this.jdkParameters = jdkParameters;
        this.mainClassArguments = mainClassArguments;
        this.softwareManagerSwReleaseLabel = softwareManagerSwReleaseLabel;
        this.startWithClasspath = startWithClasspath;
    }

    @Override
    public @NotNull String toString() {
        return toString(false, false);
    }

    public @NotNull String toString(boolean includeNativeLibrariesInModulePath) {
        return toString(includeNativeLibrariesInModulePath, false);
    }

    /**
     * relativeEnvironment is only passed on to ProgramEnvironment.encode;
     * includeNativeLibrariesInModulePath controls the path form for the JVM library, resources and
     * native libraries alike.
     */
    public @NotNull String toString(boolean includeNativeLibrariesInModulePath, boolean relativeEnvironment) {
        final var string = new StringBuilder();

        {
            string.append(VERSION_KEY).append('=').append(version).append('\n');

            if (softwareManagerSwReleaseId != null) {
                // Written as a jdkParameter line, for example
                // "jdkParameter=-Dlucanet.swMgrReleaseID=<id>", which applyLine routes back into
                // the release id field instead of the free parameters.
                string.append(JDK_PARAMETER_KEY).append("=" + SW_MANAGER_RELEASE_ID_PARAMETER).append('=')
                    .append(softwareManagerSwReleaseId).append('\n');
            }

            if (softwareManagerSwReleaseLabel != null) {
                string.append(JDK_PARAMETER_KEY).append("=" + RELEASE_LABEL_PARAMETER).append('=')
                    .append(softwareManagerSwReleaseLabel).append('\n');
            }

            // The blank line is skipped by parseFile. These three lines are always written, even
            // with empty lists, for example "jdkParameter=-Djava.library.path=".
            string.append('\n')
                .append(JDK_LIBRARY_PATH_KEY).append('=')
                .append(jdkLibraryPathOf(paths.programDirectory, jdkId, includeNativeLibrariesInModulePath)).append('\n')
                .append(JDK_PARAMETER_KEY).append('=')
                .append(resourcesParameter(includeNativeLibrariesInModulePath)).append('\n')
                .append(JDK_PARAMETER_KEY).append('=')
                .append(nativeLibrariesParameter(includeNativeLibrariesInModulePath)).append('\n');

            if (programEnvironment != null) {
                string.append(JDK_PARAMETER_KEY).append('=')
                    .append(PROGRAM_ENVIRONMENT_PARAMETER).append('=')
                    .append(programEnvironment.encode(relativeEnvironment)).append('\n');
            }

            if (programEnvironmentString != null) {
                // Base64 over UTF-8 keeps a value with line breaks on a single line; applyLine
                // decodes it the same way.
                string.append(JDK_PARAMETER_KEY).append('=')
                    .append(PROGRAM_ENVIRONMENT_STRING_PARAMETER).append('=')
                    .append(encodeBase64(programEnvironmentString)).append('\n');
            }

            // In module mode the builder has already ensured mainModule is non-null, so "null" is
            // never written here.
            if (!startWithClasspath) {
                string.append(JDK_PARAMETER_KEY).append('=').append(JDK_MODULE_MAIN_PARAMETER).append('=').append(mainModule).append('\n');
            }
            // Written verbatim. A free parameter that starts with one of the recognized option
            // names followed by '=' is read back into that field rather than into jdkParameters.
            jdkParameters.forEach(parameter ->
                string.append(JDK_PARAMETER_KEY).append('=').append(parameter).append('\n'));
            mainClassArguments.forEach(argument ->
                string.append(MAIN_CLASS_PARAMETER_KEY).append('=').append(argument).append('\n'));
            string.append(MAIN_CLASS_KEY).append('=').append(mainClass).append('\n');
        }

        return string.toString();
    }

    /**
     * For example, on Linux with JDK id X this gives <jdkDirectory>/X/lib/server/libjvm.so. The
     * builder's jdkIdOf walks back up from that file to recover X. Any other operating system
     * throws ShouldNeverHappenException.
     */
    private static @NotNull String jdkLibraryPathOf(@NotNull ProgramDirectory programDirectory, @NotNull JdkId jdkId, boolean nativeLibrariesInModulePath) {
        final FilePath libraryPath = switch (OperatingSystem.get()) {
            case WINDOWS -> programDirectory.jdkDirectory.directoryPathOf(jdkId.toString()).filePathOf(WINDOWS_JVM_PATH);
            case LINUX -> programDirectory.jdkDirectory.directoryPathOf(jdkId.toString()).filePathOf(LINUX_JVM_PATH);
            case MAC_OS -> programDirectory.jdkDirectory.directoryPathOf(jdkId.toString())
                .filePathOf(jdkId.jdkVersionId.majorNo >= 13 ? MAC_JLI_PATH : MAC_JLI_SUB_PATH);
            default -> throw new ShouldNeverHappenException();
        };
        return pathString(programDirectory.path, libraryPath.toFileSystemPath(), nativeLibrariesInModulePath);
    }

    /**
     * Lists the explicit native libraries first, followed by the entries from
     * systemNativeLibraries, in their order.
     */
    private @NotNull String nativeLibrariesParameter(boolean includeNativeLibrariesInModulePath) {
        final var nativeLibraries = WList.<FileSystemPath>of();
        // A null or blank string adds no entries.
        if (this.systemNativeLibraries != null && !this.systemNativeLibraries.isBlank()) {
            for (final var lib : this.systemNativeLibraries.split(File.pathSeparator)) {
                // A relative entry is resolved against the process working directory and
                // normalized, so "lib/../native" becomes <cwd>/native.
                nativeLibraries.inject(FileSystemPath.of(Path.of(lib).toAbsolutePath().normalize().toString()));
            }
        }
        // Joined with File.pathSeparator, which is ';' on Windows and ':' elsewhere. An empty
        // combined list yields "-Djava.library.path=".
        return JAVA_LIBRARY_PATH_PARAMETER + '='
            + this.nativeLibraries.followedBy(nativeLibraries)
                .map(path -> pathString(paths.programDirectory.path, path, includeNativeLibrariesInModulePath))
                .toString(File.pathSeparator);
    }

    /**
     * The option name chosen here is what lets applyLine restore startWithClasspath on reading.
     */
    private @NotNull String resourcesParameter(boolean nativeLibrariesAreInModulePath) {
        return (startWithClasspath ? CLASS_PATH_PARAMETER : MODULE_PATH_OPTION) + '=' + resources.map(
            path -> pathString(paths.programDirectory.path, path.toFileSystemPath(), nativeLibrariesAreInModulePath)
        ).toString(File.pathSeparator);
    }

    /**
     * A relative form is used only when the flag is set and subPathTo returns non-null; otherwise
     * the full path string is kept. The builder resolves entries against the same program
     * directory, so either form reads back.
     */
    private static @NotNull String pathString(@NotNull DirectoryPath directory, @NotNull FileSystemPath path, boolean nativeLibrariesAreInModulePath) {
        String pathString = path.toString();
        if (nativeLibrariesAreInModulePath) {
            RelativeFileSystemPath relativePath = directory.subPathTo(path);
            if (relativePath != null) {
                pathString = relativePath.toString();
            }
        }
        return pathString;
    }

    /**
     * Standard Base64 alphabet, matched by Base64.getDecoder in applyLine.
     */
    private String encodeBase64(@NotNull String string) {
        return Base64.getEncoder().encodeToString(string.getBytes(StandardCharsets.UTF_8));
    }
}
