/*
 * Checks how ProgramDirectory names and builds launch commands for its two executables, which sit
 * in the installation's ".bin" directory, on each operating system. On Linux both executables run
 * directly, with their arguments passed unchanged. On Windows the admin executable runs through
 * cmd.exe /c as a single quoted string. On macOS the main executable is opened as an app, and the
 * admin executable is wrapped in an osascript call that asks for administrator privileges.
 */
package com.calnolio.program;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.file.DirectoryPath;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ProgramDirectoryTest {

    @TempDir
    Path installation;

    /**
     * Expected executable path: installation directory, then ".bin", then the given name.
     */
    private String bin(String name) {
        return installation.resolve(".bin").resolve(name).toString();
    }

    @Test
    void linuxRunsTheExecutablesWithTheirArguments() {
        ProgramDirectory dir = new ProgramDirectory(DirectoryPath.of(installation.toString()), OperatingSystem.LINUX);
        // On Linux, arguments containing a space or a double quote still come out as one array
        // element each, with no added quoting.
        assertAll(
            () -> assertEquals("CalnoLio", dir.getCalnoLioExeFileName()),
            () -> assertEquals("CalnoLioAdmin", dir.getCalnoLioAdminExeFileName()),
            () -> assertArrayEquals(new String[]{bin("CalnoLio"), "a", "b c"},
                dir.createProcessBuilderCommandForCalnoLioExe(ObjectIterable.of("a", "b c"))),
            () -> assertArrayEquals(new String[]{bin("CalnoLioAdmin"), "install", "x\"y"},
                dir.createProcessBuilderCommandForCalnoLioAdminExe(ObjectIterable.of("install", "x\"y"))));
    }

    @Test
    void windowsRunsTheAdminExecutableThroughCmdWithQuotedArguments() {
        ProgramDirectory dir = new ProgramDirectory(DirectoryPath.of(installation.toString()), OperatingSystem.WINDOWS);
        // On Windows only the admin command is quoted: each part is wrapped in double quotes, an
        // inner quote is doubled (b"c becomes "b""c"), and the whole string is wrapped in quotes
        // once more for cmd.exe /c.
        assertAll(
            () -> assertEquals("CalnoLio.exe", dir.getCalnoLioExeFileName()),
            () -> assertEquals("CalnoLioAdmin.exe", dir.getCalnoLioAdminExeFileName()),
            () -> assertArrayEquals(new String[]{bin("CalnoLio.exe"), "a"},
                dir.createProcessBuilderCommandForCalnoLioExe(ObjectIterable.of("a"))),
            () -> assertArrayEquals(new String[]{"cmd.exe", "/c", "\"\"" + bin("CalnoLioAdmin.exe") + "\" \"a\" \"b\"\"c\"\""},
                dir.createProcessBuilderCommandForCalnoLioAdminExe(ObjectIterable.of("a", "b\"c"))));
    }

    @Test
    void macOsOpensTheAppAndRunsTheAdminExecutableThroughOsascript() {
        ProgramDirectory dir = new ProgramDirectory(DirectoryPath.of(installation.toString()), OperatingSystem.MAC_OS);
        // On macOS each shell word is single-quoted and an inner ' becomes '\''. AppleScript then
        // escapes \ and " with a backslash. For example, it's becomes 'it'\''s' and then
        // 'it'\\''s', while q"x becomes 'q\"x'.
        assertAll(
            () -> assertEquals("CalnoLio.app", dir.getCalnoLioExeFileName()),
            () -> assertEquals("CalnoLioAdmin", dir.getCalnoLioAdminExeFileName()),
            () -> assertArrayEquals(new String[]{"open", bin("CalnoLio.app"), "-n", "--args", "a"},
                dir.createProcessBuilderCommandForCalnoLioExe(ObjectIterable.of("a"))),
            // the shell sees 'it'\''s' 'q"x' 'b\s' once AppleScript has unescaped its string
            () -> assertArrayEquals(new String[]{"/usr/bin/osascript", "-e",
                    "do shell script \"'" + bin("CalnoLioAdmin") + "' 'it'\\\\''s' 'q\\\"x' 'b\\\\s'\" with prompt"
                        + " \"The CalnoLio software is to be installed.\n"
                        + "Please enter the administrator password to permit the installation!\""
                        + " with administrator privileges"},
                dir.createProcessBuilderCommandForCalnoLioAdminExe(ObjectIterable.of("it's", "q\"x", "b\\s"))),
            // the executable's own path is quoted the same way
            () -> assertTrue(new ProgramDirectory(DirectoryPath.of(installation.resolve("O'Brien").toString()), OperatingSystem.MAC_OS)
                .createProcessBuilderCommandForCalnoLioAdminExe(ObjectIterable.of("a"))[2]
                .startsWith("do shell script \"'" + installation + "/O'\\\\''Brien/.bin/CalnoLioAdmin' 'a'\"")));
    }
}
