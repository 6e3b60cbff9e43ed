/*
 * Derives the standard subdirectories of an installation from its root path. It also builds the
 * operating-system-specific command arrays that start the CalnoLio and CalnoLioAdmin executables
 * from the .bin directory. The constructor fixes every path once, while computerInfo lazily loads
 * and caches data from the .computer directory under the object's lock. Each launch helper
 * switches on operatingSystem, and any value other than Windows, Linux or macOS throws
 * IllegalStateException.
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
 * Directories of a program installation and the commands that launch its executables.
 */
public final class ProgramDirectory {

    @NotNull
    public final DirectoryPath path;
    /**
     * publicKeysDirectory is set to the very same path as computerDirectory in the constructor.
     */
    @NotNull
    public final DirectoryPath computerDirectory, publicKeysDirectory;
    @NotNull
    public final DirectoryPath binDirectory;

    @NotNull
    public final DirectoryPath jdkDirectory;

    @NotNull
    public final DirectoryPath resourceDirectory;

    @NotNull
    final FilePath managerFilePath;

    @NotNull
    final OperatingSystem operatingSystem;

    /**
     * Filled on the first successful computerInfo call and guarded by this object's monitor.
     */
    @Nullable
    private ComputerInfo cachedComputerInfo;

    public ComputerInfo computerInfo() {
        // The whole check-and-load runs under the lock, so concurrent callers trigger at most one
        // successful load. When loading fails, the IOException is wrapped and the cache stays
        // null, so a later call tries again.
        synchronized (this) {
            if (cachedComputerInfo == null) {
                try {
                    cachedComputerInfo = ComputerInfo.load(computerDirectory);
                } catch (IOException e) {
                    throw new IllegalStateException("Failed to read computer.ln1 .", e);
                }
            }
            return cachedComputerInfo;
        }
    }

    ProgramDirectory(@NotNull DirectoryPath path, @NotNull OperatingSystem operatingSystem) {
        this.path = path;
        this.operatingSystem = operatingSystem;
        this.computerDirectory = path.directoryPathOf(".computer");
        this.publicKeysDirectory = this.computerDirectory;
        this.binDirectory = path.directoryPathOf(".bin");
        this.jdkDirectory = path.directoryPathOf(".jdk");
        this.resourceDirectory = path.directoryPathOf(".resource");
        this.managerFilePath = this.computerDirectory.filePathOf("manager.ln13");
    }

    @NotNull
    public String getCalnoLioExeFileName() {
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

    public String[] createProcessBuilderCommandForCalnoLioExe(ObjectIterable<String> parameters) {
        String exePath = binDirectory.filePathOf(getCalnoLioExeFileName()).toString();
        WList<String> command = WList.of();
        // On Windows and Linux the executable runs directly, with the parameters after it. On
        // macOS the .app bundle starts through open, where -n asks for a new instance and --args
        // forwards the remaining parameters to the application. Parameters are appended unchanged
        // in every case.
        switch (operatingSystem) {
            case WINDOWS:
            case LINUX:
                command.inject(exePath);
                break;
            case MAC_OS:
                command.inject("open");
                command.inject(exePath);
                command.inject("-n");
                command.inject("--args");
                break;
            default:
                throw new IllegalStateException("Unsupported OS!");
        }
        command.injectAll(parameters);
        return command.toArray(String.class);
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

    public String[] createProcessBuilderCommandForCalnoLioAdminExe(ObjectIterable<String> parameters) {
        String exePath = binDirectory.filePathOf(getCalnoLioAdminExeFileName()).toString();
        WList<String> command = WList.of();
        // The admin executable is reached through cmd.exe on Windows and through osascript with
        // administrator privileges on macOS, where a password prompt appears. On Linux the
        // executable and its parameters are passed directly.
        switch (operatingSystem) {
            case WINDOWS:
                command.inject("cmd.exe");
                command.inject("/c");
                // cmd.exe /c strips one outer pair of quotes from its command text, so the line is
                // wrapped once more to keep the quoted executable path intact. Each parameter has
                // embedded quotes doubled and is then quoted, so a"b becomes "a""b".
                String cmdString = "\"";
                cmdString += "\"" + exePath + "\"";
                String paramsString = parameters
                        .map(x -> x.replace("\"", "\"\""))
                        .map(x -> "\"" + x + "\"")
                        .toString(" ", " ", "\"");
                cmdString += paramsString;
                command.inject(cmdString);
                break;
            case LINUX:
                command.inject(exePath);
                command.injectAll(parameters);
                break;
            case MAC_OS:
                command.inject("/usr/bin/osascript");
                // The whole AppleScript travels as a single -e argument. Backslashes are escaped
                // before quotes so the added escapes are not doubled again. For example, it's
                // becomes 'it'\''s' once AppleScript has unescaped the literal and handed it to
                // the shell.
                command.inject("-e");
                // escape for the AppleScript string literal, and close/reopen the shell single quotes around '
                String shellCommandString = "do shell script \""
                        + "'" + exePath.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "'\\\\''") + "'"
                        + parameters
                        .map(x -> x.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "'\\\\''"))
                        .map(x -> "'" + x + "'")
                        .toString(" ", " ", "")
                        + "\" with prompt"
                        + " \"The CalnoLio software is to be installed.\n"
                        + "Please enter the administrator password to permit the installation!\""
                        + " with administrator privileges";
                command.inject(shellCommandString);
                break;
            default:
                throw new IllegalStateException("Unsupported OS!");
        }
        return command.toArray(String.class);
    }
}
