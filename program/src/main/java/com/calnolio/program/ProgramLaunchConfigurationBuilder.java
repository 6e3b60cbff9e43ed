/*
 * Gathers launch settings in mutable fields, either from setter calls or from a line-based file,
 * and turns them into an immutable ProgramLaunchConfiguration. parseFile splits each non-empty
 * line at its first '=' and routes it by key. "jdkParameter" values are split again by applyLine,
 * which maps recognized JVM options to typed fields and keeps everything else as a free JDK
 * parameter. The JVM library path is turned back into a JdkId by walking up to the directory just
 * below the program's JDK directory. List setters append, so repeated lines or calls accumulate;
 * scalar setters overwrite, so the last one wins.
 */
package com.calnolio.program;

import static com.calnolio.program.ProgramLaunchConfiguration.CLASS_PATH_PARAMETER;
import static com.calnolio.program.ProgramLaunchConfiguration.JAVA_LIBRARY_PATH_PARAMETER;
import static com.calnolio.program.ProgramLaunchConfiguration.JDK_LIBRARY_PATH_KEY;
import static com.calnolio.program.ProgramLaunchConfiguration.JDK_MODULE_MAIN_PARAMETER;
import static com.calnolio.program.ProgramLaunchConfiguration.JDK_PARAMETER_KEY;
import static com.calnolio.program.ProgramLaunchConfiguration.MAIN_CLASS_KEY;
import static com.calnolio.program.ProgramLaunchConfiguration.MAIN_CLASS_PARAMETER_KEY;
import static com.calnolio.program.ProgramLaunchConfiguration.MODULE_PATH_OPTION;
import static com.calnolio.program.ProgramLaunchConfiguration.PROGRAM_ENVIRONMENT_PARAMETER;
import static com.calnolio.program.ProgramLaunchConfiguration.PROGRAM_ENVIRONMENT_STRING_PARAMETER;
import static com.calnolio.program.ProgramLaunchConfiguration.RELEASE_LABEL_PARAMETER;
import static com.calnolio.program.ProgramLaunchConfiguration.SW_MANAGER_RELEASE_ID_PARAMETER;
import static com.calnolio.program.ProgramLaunchConfiguration.VERSION_KEY;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileSystemPath;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.jetbrains.annotations.Nullable;

public final class ProgramLaunchConfigurationBuilder {

    public static ProgramLaunchConfigurationBuilder of(ProgramPaths paths) {
        return new ProgramLaunchConfigurationBuilder(paths);
    }

    private final ProgramPaths paths;
    /**
     * Defaults to 2, so a file without a version line still passes build; only an explicit 0 is
     * rejected.
     */
    private int version = 2;
    private @Nullable SwReleaseId softwareManagerSwReleaseId;
    private @Nullable String softwareManagerSwReleaseLabel;
    private @Nullable JdkId jdkId;
    private final IListBuilder<String> jdkParameters = IListBuilder.of();
    private @Nullable String mainModule;
    private @Nullable String mainClass;
    private final IListBuilder<String> mainClassArguments = IListBuilder.of();
    private @Nullable ProgramEnvironment programEnvironment;
    private @Nullable String programEnvironmentString;
    private final IListBuilder<FilePath> resources = IListBuilder.of();
    private final IListBuilder<FileSystemPath> nativeLibraries = IListBuilder.of();
    private @Nullable String systemNativeLibraries;

    /**
     * Defaults to false, meaning module-path mode, in which build requires a main module.
     */
    private boolean startWithClasspath;

    private ProgramLaunchConfigurationBuilder(ProgramPaths paths) {
        this.paths = paths;
    }

    public ProgramLaunchConfigurationBuilder version(int version) {
        this.version = version;
        return this;
    }

    public ProgramLaunchConfigurationBuilder softwareManagerSwReleaseId(SwReleaseId softwareManagerSwReleaseId) {
        this.softwareManagerSwReleaseId = softwareManagerSwReleaseId;
        return this;
    }

    public ProgramLaunchConfigurationBuilder softwareManagerSwReleaseLabel(String softwareManagerSwReleaseLabel) {
        this.softwareManagerSwReleaseLabel = softwareManagerSwReleaseLabel;
        return this;
    }

    public ProgramLaunchConfigurationBuilder jdkId(JdkId jdkId) {
        this.jdkId = jdkId;
        return this;
    }

    /**
     * Appends to what earlier calls or lines added instead of replacing it.
     */
    public ProgramLaunchConfigurationBuilder jdkParameters(ObjectIterable<String> jdkParameters) {
        this.jdkParameters.injectAll(jdkParameters);
        return this;
    }

    public ProgramLaunchConfigurationBuilder mainModule(String mainModule) {
        this.mainModule = mainModule;
        return this;
    }

    public ProgramLaunchConfigurationBuilder mainClass(String mainClass) {
        this.mainClass = mainClass;
        return this;
    }

    public ProgramLaunchConfigurationBuilder mainClassArguments(ObjectIterable<String> mainClassParameters) {
        this.mainClassArguments.injectAll(mainClassParameters);
        return this;
    }

    public ProgramLaunchConfigurationBuilder programEnvironment(ProgramEnvironment programEnvironment) {
        this.programEnvironment = programEnvironment;
        return this;
    }

    public ProgramLaunchConfigurationBuilder programEnvironmentString(String programEnvironmentString) {
        this.programEnvironmentString = programEnvironmentString;
        return this;
    }

    public ProgramLaunchConfigurationBuilder resources(ObjectIterable<FilePath> resources) {
        this.resources.injectAll(resources);
        return this;
    }

    public ProgramLaunchConfigurationBuilder nativeLibraries(ObjectIterable<FileSystemPath> nativeLibraries) {
        this.nativeLibraries.injectAll(nativeLibraries);
        return this;
    }

    /**
     * nativeFiles and nativeDirectories convert to FileSystemPath and append to the same list as
     * nativeLibraries, so call order is the output order.
     */
    public ProgramLaunchConfigurationBuilder nativeFiles(ObjectIterable<FilePath> nativeLibraries) {
        this.nativeLibraries.injectAll(nativeLibraries.map(FilePath::toFileSystemPath));
        return this;
    }

    public ProgramLaunchConfigurationBuilder nativeDirectories(ObjectIterable<DirectoryPath> nativeLibraries) {
        this.nativeLibraries.injectAll(nativeLibraries.map(DirectoryPath::toFileSystemPath));
        return this;
    }

    public ProgramLaunchConfigurationBuilder systemNativeLibraries(String systemNativeLibraries) {
        this.systemNativeLibraries = systemNativeLibraries;
        return this;
    }

    /**
     * The last call wins. While parsing, the last --module-path or -Djava.class.path line sets the
     * mode, but the resources from every such line accumulate.
     */
    public ProgramLaunchConfigurationBuilder startWithClasspath(boolean startWithClasspath) {
        this.startWithClasspath = startWithClasspath;
        return this;
    }

    /**
     * Checks run in this order, so with several fields missing only the first failure is reported.
     */
    public ProgramLaunchConfiguration build() {
        if (version == 0) {
            throw new IllegalStateException("No valid version was provided!");
        }
        if (mainClass == null) {
            throw new IllegalStateException("No valid main class was provided!");
        }
        // A main module is required only in module-path mode; classpath mode may leave it null.
        if (mainModule == null && !startWithClasspath) {
            throw new IllegalStateException("No valid main module was provided!");
        }
        if (jdkId == null) {
            throw new IllegalStateException("No valid JdkId was provided!");
        }
        return new ProgramLaunchConfiguration(
            paths,
            version,
            jdkId,
            softwareManagerSwReleaseId,
            mainClass,
            programEnvironment,
            programEnvironmentString,
            systemNativeLibraries,
            mainModule,
            resources.build(),
            nativeLibraries.build(),
            jdkParameters.build(),
            mainClassArguments.build(),
            softwareManagerSwReleaseLabel,
            startWithClasspath
        );
    }

    /**
     * Applies the configuration described in the given configuration file.
     *
     * @param file
     *     the file to parse.
     */
    ProgramLaunchConfigurationBuilder parseFile(FilePath file) throws IOException {
        for (final String line : file.readAllLines()) {
            // Only truly empty lines are skipped. A whitespace-only line has no '=' and fails
            // below.
            if (line.isEmpty()) {
                continue;
            }
            final var assignment = splitAssignment(line);
            if (assignment == null) {
                // A line without '=' stops parsing with IllegalStateException, not IOException,
                // and fields set by earlier lines stay on the builder.
                throw new IllegalStateException("No assignment in line '" + line + "'");
            }
            // Keys not listed here match no case and are ignored without error.
            switch (assignment.key()) {
                case JDK_PARAMETER_KEY -> applyLine(this, assignment.value());
                case MAIN_CLASS_PARAMETER_KEY -> mainClassArguments(ObjectIterable.of(assignment.value()));
                case MAIN_CLASS_KEY -> mainClass(assignment.value());
                // Resolved through the program directory, so the relative form that toString can
                // write reads back correctly.
                case JDK_LIBRARY_PATH_KEY -> jdkId(jdkIdOf(paths.programDirectory.path.filePathOf(assignment.value())));
                // A non-numeric value throws NumberFormatException; "0" parses but is then
                // rejected by build.
                case VERSION_KEY -> version(Integer.parseInt(assignment.value()));
            }
        }
        return this;
    }

    /**
     * builder is always this at the call site. The value is split again at its first '=', so
     * "-Dfoo=a=b" gives the key "-Dfoo" and the value "a=b".
     */
    private void applyLine(ProgramLaunchConfigurationBuilder builder, String line) throws IOException {
        final var assignment = splitAssignment(line);
        if (assignment == null) {
            // Options without '=', such as "-Xmx2g", become free JDK parameters unchanged.
            builder.jdkParameters(ObjectIterable.of(line));
            return;
        }
        switch (assignment.key()) {
            // For example "-Djava.library.path=a:b" on Linux appends program-directory entries for
            // a and b.
            case JAVA_LIBRARY_PATH_PARAMETER -> builder.nativeLibraries(
                ObjectIterable.of(assignment.value().split(File.pathSeparator))
                    .map(paths.programDirectory.path::fileSystemPathOf)
            );
            // For example "-Djava.class.path=x.jar:y.jar" switches to classpath mode and appends
            // two resources resolved against the program directory.
            case MODULE_PATH_OPTION, CLASS_PATH_PARAMETER -> builder.startWithClasspath(CLASS_PATH_PARAMETER.equals(assignment.key())).resources(
                ObjectIterable.of(assignment.value().split(File.pathSeparator))
                    .map(paths.programDirectory.path::filePathOf)
            );
            case JDK_MODULE_MAIN_PARAMETER -> builder.mainModule(assignment.value());
            case PROGRAM_ENVIRONMENT_PARAMETER -> builder.programEnvironment(
                ProgramEnvironment.decodeFromBase64(assignment.value())
            );
            // Reverses encodeBase64. Malformed Base64 throws IllegalArgumentException from the
            // decoder.
            case PROGRAM_ENVIRONMENT_STRING_PARAMETER -> builder.programEnvironmentString(
                new String(Base64.getDecoder().decode(assignment.value()), StandardCharsets.UTF_8)
            );
            case SW_MANAGER_RELEASE_ID_PARAMETER -> builder.softwareManagerSwReleaseId(
                SwReleaseId.of(assignment.value())
            );
            case RELEASE_LABEL_PARAMETER -> builder.softwareManagerSwReleaseLabel(assignment.value());
            // Keeps the whole text, key included, such as "-Dfile.encoding=UTF-8".
            default -> builder.jdkParameters(ObjectIterable.of(line));
        }
    }

    /**
     * Starts from the library file's folder. For example, <jdkDirectory>/X/lib/server/libjvm.so
     * climbs to X, and "X" is parsed. A parse failure is rewrapped as IOException.
     */
    private JdkId jdkIdOf(FilePath jdkLibraryPath) throws IOException {
        try {
            return JdkId.parse(jdkNameOf(jdkLibraryPath.parent()));
        } catch (IllegalArgumentException e) {
            throw new IOException("Could not extract JDK from " + jdkLibraryPath, e);
        }
    }

    /**
     * Recursive. Because the match uses equals against jdkDirectory, the library path must resolve
     * to that same form, or the walk reaches the root and fails.
     */
    private String jdkNameOf(DirectoryPath jdkPath) throws IOException {
        if (jdkPath.isRoot()) {
            throw new IOException("Could not extract JDK from " + jdkPath);
        }
        final var parent = jdkPath.parent();
        if (parent.equals(this.paths.programDirectory.jdkDirectory)) {
            return jdkPath.name();
        } else {
            return jdkNameOf(parent);
        }
    }

    /**
     * Takes a <code>line</code> of the format <code>"key=value"</code> and returns the <code>key</code> and <code>value</code>.
     * If no <code>key</code> and <code>value</code> could be identified, returns <code>null</code>.
     */
    private static @Nullable RMap.Entry<String, String> splitAssignment(String line) {
        // Splits at the first '=' only, so later '=' stay in the value; "=x" yields an empty key.
        final var equalIndex = line.indexOf('=');
        if (equalIndex < 0) {
            return null;
        }
        return RMap.Entry.of(line.substring(0, equalIndex), line.substring(equalIndex + 1));
    }
}
