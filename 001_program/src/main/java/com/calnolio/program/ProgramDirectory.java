/*
 * Lays out a program installation directory and builds the commands that start its executables.
 * The constructor derives every subdirectory and the manager file from one root path. The stored
 * operating system selects the executable names and the shape of the launch command for each
 * platform. computerInfo loads ComputerInfo lazily from the computer directory and caches it for
 * later calls.
 */
package com.calnolio.program;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines the structure of the program directory.
 */
public final class ProgramDirectory {

    /**
     * publicKeysDirectory is the same path as computerDirectory, so the public keys and
     * manager.ln13 share that directory.
     */
    ProgramDirectory(
        @NotNull final DirectoryPath path,
        @NotNull final OperatingSystem operatingSystem) {
        this.path = path;
        this.operatingSystem = operatingSystem;
        computerDirectory = path.directoryPathOf(".computer");
        publicKeysDirectory = computerDirectory;
        binDirectory = path.directoryPathOf(".bin");
        jdkDirectory = path.directoryPathOf(".jdk");
        resourceDirectory = path.directoryPathOf(".resource");
        managerFile = computerDirectory.filePathOf("manager.ln13");
    }

    /**
     * Synchronized so that concurrent first calls load the file only once. On an IOException
     * nothing is cached, so a later call tries again.
     */
    public synchronized ComputerInfo computerInfo() {
        if (cachedComputerInfo == null) {
            try {
                cachedComputerInfo = ComputerInfo.load(computerDirectory);
            } catch (final IOException exception) {
                throw new IllegalStateException("Failed to read computer.ln1 .", exception);
            }
        }
        return cachedComputerInfo;
    }

    @NotNull
    public String getCalnoLioExeFileName() {
        // On macOS the name is an ".app" bundle rather than a plain binary, which is why the
        // launch command below differs.
        switch (operatingSystem) {
            case WINDOWS:
                return "CalnoLio.exe";
            case LINUX:
                return "CalnoLio";
            case MAC_OS:
                return "CalnoLio.app";
            default:
                throw new IllegalStateException("Unsupported OS!");
        }
    }

    /**
     * On Windows and Linux the binary is run directly with the arguments. On macOS, "open -n"
     * starts a new instance of the bundle, and the arguments after "--args" are passed to it. The
     * file name method throws for an unsupported OS before the switch is reached.
     */
    public String[] createProcessBuilderCommandForCalnoLioExe(final ObjectIterable<String> arguments) {
        final var filePath = binDirectory.filePathOf(getCalnoLioExeFileName()).toString();
        final var commandBuilder = WList.<String>of();

        switch (operatingSystem) {
            case WINDOWS:
            case LINUX:
                commandBuilder.inject(filePath);
                break;
            case MAC_OS:
                commandBuilder.inject("open");
                commandBuilder.inject(filePath);
                commandBuilder.inject("-n");
                commandBuilder.inject("--args");
                break;
            default:
                throw new IllegalStateException("Unsupported OS!");
        }

        commandBuilder.injectAll(arguments);
        return commandBuilder.toArray(String.class);
    }

    @NotNull
    public String getCalnoLioAdminExeFileName() {
        switch (operatingSystem) {
            case WINDOWS:
                return "CalnoLioAdmin.exe";
            case LINUX:
            case MAC_OS:
                return "CalnoLioAdmin";
            default:
                throw new IllegalStateException("Unsupported OS!");
        }
    }

    public String[] createProcessBuilderCommandForCalnoLioAdminExe(final ObjectIterable<String> arguments) {
        final var filePath = binDirectory.filePathOf(getCalnoLioAdminExeFileName()).toString();
        final var commandBuilder = WList.<String>of();

        switch (operatingSystem) {
            case WINDOWS:
                commandBuilder.inject("cmd");
                commandBuilder.inject("/c");
                // cmd /c gets a single string: the path in its own quotes, each argument quoted
                // with inner quotes doubled (a"b becomes "a""b"), and one extra outer pair,
                // because cmd strips the first and last quote of such a line.
                commandBuilder.inject("\"\"" + filePath + "\"" + arguments.map(it -> it.replace("\"", "\"\"")).map(it -> "\"" + it + "\"").toString(" ", " ", "\""));
                break;
            case LINUX:
                // The Linux command passes the arguments unquoted, since ProcessBuilder hands each
                // element over as a separate argument.
                commandBuilder.inject(filePath);
                commandBuilder.injectAll(arguments);
                break;
            case MAC_OS:
                // Runs the executable with administrator privileges through an AppleScript "do shell script";
                // each argument is single-quoted for the shell and then escaped for the AppleScript string.
                commandBuilder.inject("/usr/bin/osascript");
                commandBuilder.inject("-e");
                // The order of the replaces matters. First each ' becomes '\'' for the shell, then
                // backslashes are doubled and double quotes escaped for the AppleScript literal,
                // so the inserted backslash is itself doubled. For example, it's becomes it'\''s
                // and then it'\\''s.
                commandBuilder.inject("do shell script \"" + "'" + filePath.replace("'", "'\\''").replace("\\", "\\\\").replace("\"", "\\\"") + "'" + arguments.map(it -> it.replace("'", "'\\''").replace("\\", "\\\\").replace("\"", "\\\"")).map(it -> "'" + it + "'").toString(" ", " ", "") + "\" with prompt \"The CalnoLio software is to be installed." + "\nPlease enter the administrator password to permit the installation!" + "\" with administrator privileges");
                break;
            default:
                throw new IllegalStateException("Unsupported OS!");
        }

        return commandBuilder.toArray(String.class);
    }

    /**
     * The path of the program directory.
     */
    @NotNull
    public final DirectoryPath path;

    /**
     * The computer directory.
     */
    @NotNull
    public final DirectoryPath computerDirectory;

    /**
     * The public keys are stored in the computer directory.
     */
    @NotNull
    public final DirectoryPath publicKeysDirectory;

    /**
     * The start files are stored in the bin directory.
     */
    @NotNull
    public final DirectoryPath binDirectory;

    /**
     * The jdk files are stored in the jdk directory.
     */
    @NotNull
    public final DirectoryPath jdkDirectory;

    /**
     * The resource files are stored in the resource directory.
     */
    @NotNull
    public final DirectoryPath resourceDirectory;

    /**
     * The manager file is stored in the computer directory.
     */
    @NotNull
    final FilePath managerFile;

    /**
     * Chooses the executable names and command shapes. Values other than WINDOWS, LINUX and MAC_OS
     * cause IllegalStateException.
     */
    @NotNull
    private final OperatingSystem operatingSystem;

    /**
     * Only read or written inside the synchronized computerInfo. It stays null until the first
     * successful load.
     */
    @Nullable
    private ComputerInfo cachedComputerInfo;
}
