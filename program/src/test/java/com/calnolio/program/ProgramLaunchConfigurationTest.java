/*
 * Checks that a ProgramLaunchConfiguration built with the builder and written by toString parses
 * back from a file with every field intact. It covers absolute output, output with relative paths
 * and the legacy environment form, and a class path start. Setup runs once: it builds a minimal
 * environment around the static temporary installation, stores it in the system property, then
 * calls ProgramPaths.get. Every test resolves its paths through the shared paths, and
 * writeAndParse rewrites the same notes.cfg each time.
 */
package com.calnolio.program;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ProgramLaunchConfigurationTest {

    /**
     * Static, so the directory lasts for the whole class and matches the paths set up once.
     */
    @TempDir
    static Path installation;

    static ProgramPaths paths;
    static ProgramEnvironment environment;

    @BeforeAll
    static void setEnvironment() {
        DirectoryPath dir = DirectoryPath.of(installation.toString());
        environment = ProgramEnvironment.of(IList.of(), false, SwReleaseId.of("3.1+45"), null,
            dir.filePathOf("notes-1.2+7.ln6"), dir, "notes", "Notes", "localhost", "localhost",
            ProxySettings.of(ProxySettings.Type.NONE, null, null, null), dir.filePathOf("notes.ln9"), "en", 1.0,
            null, null, null, null, null);
        // Stores the environment in the property that ProgramEnvironment.get reads, before
        // ProgramPaths.get is called.
        System.setProperty(ProgramEnvironment.SYSTEM_PROPERTY_NAME, environment.encodeToBase64());
        paths = ProgramPaths.get();
    }

    /**
     * The base builder has a JDK id, two jars, one native directory and a main class. Callers
     * still add a main module or a class path start, because build refuses a main class alone.
     */
    private static ProgramLaunchConfigurationBuilder builder() {
        DirectoryPath resources = paths.programDirectory.resourceDirectory;
        return ProgramLaunchConfigurationBuilder.of(paths)
            .jdkId(JdkId.parse("openjdk-17.0.2.1+8"))
            .resources(ObjectIterable.of(resources.filePathOf("notes-1.2.jar"), resources.filePathOf("base-2.0.jar")))
            .nativeDirectories(ObjectIterable.of(resources.directoryPathOf("native")))
            .mainClass("com.example.notes.Main");
    }

    /**
     * Every call overwrites the same notes.cfg, so each test parses only what it last wrote.
     */
    private static ProgramLaunchConfiguration writeAndParse(String content) throws IOException {
        FilePath file = FilePath.of(Files.writeString(installation.resolve("notes.cfg"), content).toString());
        return ProgramLaunchConfiguration.parse(paths, file);
    }

    @Test
    void parsesBackWhatItWrote() throws IOException {
        ProgramLaunchConfiguration written = builder()
            .version(3)
            .softwareManagerSwReleaseId(SwReleaseId.of("3.1+45"))
            .softwareManagerSwReleaseLabel("stable")
            .jdkParameters(ObjectIterable.of("-Xmx512m", "-Dnotes.mode=fast"))
            .mainModule("com.example.notes")
            .mainClassArguments(ObjectIterable.of("--verbose", "a b"))
            .programEnvironment(environment)
            .programEnvironmentString("plain environment")
            .build();
        // With both flags false, every field set above must come back unchanged.
        ProgramLaunchConfiguration parsed = writeAndParse(written.toString(false, false));
        assertAll(
            () -> assertEquals(3, parsed.version),
            () -> assertEquals(JdkId.parse("openjdk-17.0.2.1+8"), parsed.jdkId),
            () -> assertEquals(SwReleaseId.of("3.1+45"), parsed.softwareManagerSwReleaseId),
            () -> assertEquals("stable", parsed.softwareManagerSwReleaseLabel),
            () -> assertEquals(written.resources, parsed.resources),
            () -> assertEquals(written.nativeLibraries, parsed.nativeLibraries),
            () -> assertEquals(IList.of("-Xmx512m", "-Dnotes.mode=fast"), parsed.jdkParameters),
            () -> assertEquals("com.example.notes", parsed.mainModule),
            () -> assertEquals("com.example.notes.Main", parsed.mainClass),
            () -> assertEquals(IList.of("--verbose", "a b"), parsed.mainClassArguments),
            () -> assertEquals(environment, parsed.programEnvironment),
            () -> assertEquals("plain environment", parsed.programEnvironmentString),
            () -> assertFalse(parsed.startWithClasspath));
    }

    @Test
    void parsesBackRelativePathsAndTheLegacyEnvironment() throws IOException {
        ProgramLaunchConfiguration written = builder().mainModule("com.example.notes").programEnvironment(environment).build();
        // With both flags true, the text holds no installation path and carries the environment in
        // its legacy encode(true) form, which parse still decodes.
        String content = written.toString(true, true);
        assertFalse(content.contains(installation.toString()), content);
        assertTrue(content.contains(ProgramLaunchConfiguration.PROGRAM_ENVIRONMENT_PARAMETER + "=" + environment.encode(true) + "\n"), content);
        ProgramLaunchConfiguration parsed = writeAndParse(content);
        assertAll(
            () -> assertEquals(written.jdkId, parsed.jdkId),
            () -> assertEquals(written.resources, parsed.resources),
            () -> assertEquals(written.nativeLibraries, parsed.nativeLibraries),
            () -> assertEquals(environment, parsed.programEnvironment));
    }

    @Test
    void parsesBackAClassPathConfiguration() throws IOException {
        // A class path start needs no main module: build accepts it and parse returns a null
        // mainModule.
        ProgramLaunchConfiguration written = builder().startWithClasspath(true).build();
        ProgramLaunchConfiguration parsed = writeAndParse(written.toString());
        assertAll(
            () -> assertTrue(parsed.startWithClasspath),
            () -> assertNull(parsed.mainModule),
            () -> assertEquals(written.resources, parsed.resources));
    }

    @Test
    void buildRefusesAMissingMainClassMainModuleOrJdkId() {
        // Each builder lacks exactly one of main module, main class or JDK id.
        assertAll(
            () -> assertThrows(IllegalStateException.class, () -> ProgramLaunchConfigurationBuilder.of(paths)
                .jdkId(JdkId.parse("openjdk-17.0.2+8")).mainModule("m").build()),
            () -> assertThrows(IllegalStateException.class, () -> ProgramLaunchConfigurationBuilder.of(paths)
                .jdkId(JdkId.parse("openjdk-17.0.2+8")).mainClass("m.Main").build()),
            () -> assertThrows(IllegalStateException.class, () -> ProgramLaunchConfigurationBuilder.of(paths)
                .mainModule("m").mainClass("m.Main").build()));
    }

    @Test
    void parseRefusesABadJdkLibraryPathAndALineWithoutAssignment() {
        String valid = builder().mainModule("com.example.notes").build().toString();
        // Three changes to valid text: a JDK id that does not parse and a library path without the
        // "/.jdk/" segment fail with IOException, while an extra line with no "=" fails with
        // IllegalStateException.
        assertAll(
            () -> assertThrows(IOException.class, () -> writeAndParse(valid.replace("openjdk-17.0.2.1+8", "openjdk17"))),
            () -> assertThrows(IOException.class, () -> writeAndParse(valid.replace("/.jdk/", "/jdk/"))),
            () -> assertThrows(IllegalStateException.class, () -> writeAndParse(valid + "no assignment\n")));
    }
}
