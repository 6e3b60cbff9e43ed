package com.calnolio.program;

import com.calnolio.base.misc.OperatingSystem;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that an external command is among the commands allowed to be run.
 */
public final class ExternalCommandApprover {

    public static final String SC_EXE = "sc.exe";
    public static final String SYSTEMCTL = "systemctl";
    public static final String KILL = "kill";
    public static final String BIN_SH = "/bin/sh";
    public static final String CMD_EXE = "cmd.exe";
    public static final String CMD_SLASH_C = "/c";
    public static final String EXPLORER_EXE = "explorer.exe";
    public static final String EXPLORER_OPEN_PREFIX = "/open,";
    public static final String WINDOWS_CALNOLIO_SOFTWARE_MANAGER_EXE = "CalnoLioSoftwareManager.exe";
    public static final String LINUX_CALNOLIO_SOFTWARE_MANAGER_EXE = "CalnoLioSoftwareManager";
    public static final String OSASCRIPT = "/usr/bin/osascript";
    public static final String OSASCRIPT_SWITCH_MINUS_E = "-e";
    public static final String OSASCRIPT_DO_SHELL_SCRIPT_PREFIX = "do shell script \"";
    public static final String MACOS_OPEN = "open";
    public static final String MACOS_OPEN_SWITCH_MINUS_N = "-n";
    public static final String MACOS_OPEN_SWITCH_MINUS_MINUS_ARGS = "--args";
    /**
     * Must stay lowercase, because the argument is lowercased before the lookup.
     */
    private static final Set<String> SC_SUBCOMMANDS = Set.of("create",
                                                             "description",
                                                             "delete",
                                                             "queryex",
                                                             "start",
                                                             "stop",
                                                             "config",
                                                             "sdset",
                                                             "qc");
    private static final Set<String> SYSTEMCTL_ACTIONS = Set.of("enable",
                                                                "disable",
                                                                "start",
                                                                "stop",
                                                                "restart",
                                                                "daemon-reload");

    /**
     * Each prefix ends with a space so that only whole command words match.
     */
    private static final List<String> SHOW_COMMAND_PREFIXES = List.of("systemctl list-unit-files ",
                                                                      "ps -o pid,command -e ",
                                                                      "systemctl show ");

    /**
     * Holds only static checks and is never instantiated.
     */
    private ExternalCommandApprover() {
    }

    /**
     * @param toCheck The process builder to check.
     * @param os The operating system to check for.
     * @param approvers List of functions that check if an invocation is allowed, each returns true for an allowed
     *                  invocation.
     * @return The given process builder.
     * @throws IllegalStateException If the command is not allowed.
     */
    @NotNull
    static ProcessBuilder checkAllowed(@NotNull ProcessBuilder toCheck,
                                       @NotNull OperatingSystem os,
                                       @NotNull List<@NotNull BiFunction<@NotNull ProcessBuilder, @NotNull OperatingSystem, Boolean>> approvers) {
        // Approvers are tried in list order, and the first one returning true approves the
        // command. A command is rejected only when every approver returns false, so an empty list
        // rejects everything.
        for (var approvalFun : approvers) {
            if (approvalFun.apply(toCheck, os)) {
                // allow this command
                return toCheck;
            }
        }

        // no approval found, disallow command
        throw new IllegalStateException("Command not allowed: " + toCheck.command());
    }

    /**
     * @param toCheck The process builder to check.
     * @return The given process builder.
     * @throws IllegalStateException If the command is not allowed.
     */
    @NotNull
    public static ProcessBuilder checkAllowedCommandAndParameters(@NotNull ProcessBuilder toCheck) {
        // Throws IllegalStateException instead of returning false, so callers can wrap a
        // ProcessBuilder inline before starting it.
        return checkAllowed(toCheck, OperatingSystem.get(), APPROVERS);
    }

    /**
     * Built once at class initialisation for the operating system seen then.
     * checkAllowedCommandAndParameters still passes the current OperatingSystem.get() on every
     * call.
     */
    @NotNull
    private static final List<@NotNull BiFunction<@NotNull ProcessBuilder, @NotNull OperatingSystem, Boolean>> APPROVERS =
            approversFor(OperatingSystem.get());

    @NotNull
    static List<@NotNull BiFunction<@NotNull ProcessBuilder, @NotNull OperatingSystem, Boolean>>
            approversFor(@NotNull OperatingSystem os) {
        var approvers =
                new ArrayList<BiFunction<ProcessBuilder, OperatingSystem, Boolean>>();

        // The java launcher is approved on every operating system. An operating system other than
        // Windows, Linux or macOS gets only this approver.
        approvers.add(ExternalCommandApprover::isJavaLauncher);
        if (OperatingSystem.WINDOWS == os) {
            approvers.add(ExternalCommandApprover::isWindowsAdminCmd);
            approvers.add(ExternalCommandApprover::isCalnoLioCommand);
            approvers.add(ExternalCommandApprover::isWindowsScCommand);
            approvers.add(ExternalCommandApprover::isWindowsExplorerOpen);
            approvers.add(ExternalCommandApprover::isSoftwareManager);
        } else if (OperatingSystem.LINUX == os) {
            approvers.add(ExternalCommandApprover::isCalnoLioAdminCommand);
            approvers.add(ExternalCommandApprover::isCalnoLioCommand);
            approvers.add(ExternalCommandApprover::isLinuxLdd);
            approvers.add(ExternalCommandApprover::isSoftwareManager);
            approvers.add(ExternalCommandApprover::isSystemctlAction);
            approvers.add(ExternalCommandApprover::isKillCommand);
            approvers.add(ExternalCommandApprover::isShellShowCommand);
        } else if (OperatingSystem.MAC_OS == os) {
            approvers.add(ExternalCommandApprover::isMacOsAdminOsascript);
            approvers.add(ExternalCommandApprover::isMacOpenWithArgs);
            approvers.add(ExternalCommandApprover::isMacOpenNewInstance);
        }

        // Unmodifiable, so the shared APPROVERS list cannot gain entries after startup.
        return Collections.unmodifiableList(approvers);
    }

    private static boolean isJavaLauncher(@NotNull ProcessBuilder toCheck,
                                          @NotNull OperatingSystem os) {
        var javaBinDir = Path.of(System.getProperty("java.home"), "bin");
        if (!javaBinDir.toFile().isDirectory()) {
            // java home not set or not existing
            return false;
        }

        // Only Windows names the launcher java.exe.
        var javaLauncherSuffix = (OperatingSystem.WINDOWS == os) ? ".exe" : "";
        var javaLauncherExe = javaBinDir.resolve("java" + javaLauncherSuffix);
        if (!javaLauncherExe.toFile().canExecute()) {
            // java launcher missing or not executable
            return false;
        }
        // The first element must equal this absolute path exactly. A relative path or another
        // spelling of the same launcher is rejected.
        var javaExeAbsolutePath = javaLauncherExe.toAbsolutePath().toString();

        // The launcher alone, with no arguments, is not approved.
        if (toCheck.command().size() < 2) {
            // too short
            return false;
        }
        if (!toCheck.command().get(0).equals(javaExeAbsolutePath)) {
            // not the java launcher
            return false;
        }

        // allow everything after the literal java launcher
        return true;
    }

    private static boolean isCalnoLioAdminCommand(@NotNull ProcessBuilder toCheck,
                                                 @SuppressWarnings("unused") @NotNull OperatingSystem os) {
        var adminExePathString = ProgramPaths.get().programDirectory.binDirectory
                .filePathOf(ProgramPaths.get().programDirectory.getCalnoLioAdminExeFileName())
                .toString();

        if (toCheck.command().size() < 2) {
            // too short
            return false;
        }
        if (!toCheck.command().get(0).equals(adminExePathString)) {
            // not the admin exe
            return false;
        }

        // allow everything after the literal CalnoLioAdmin executable
        return true;
    }

    private static boolean isMacOsAdminOsascript(@NotNull ProcessBuilder toCheck,
                                                 @SuppressWarnings("unused") @NotNull OperatingSystem os) {
        var adminExePathString = ProgramPaths.get().programDirectory.binDirectory
                .filePathOf(ProgramPaths.get().programDirectory.getCalnoLioAdminExeFileName())
                .toString();

        // Exactly osascript, -e and one script, with nothing after the script.
        if (toCheck.command().size() != 3) {
            // has the wrong arguments
            return false;
        }

        if (!toCheck.command().get(0).equals(OSASCRIPT)) {
            // not osascript
            return false;
        }
        if (!toCheck.command().get(1).equals(OSASCRIPT_SWITCH_MINUS_E)) {
            // not the -e switch
            return false;
        }
        // The path is escaped for an AppleScript string and wrapped in shell single quotes, so
        // callers must build the script the same way. Backslashes are doubled first so the
        // backslashes added for quotes are not doubled again. For example, it's becomes
        // 'it'\\''s', which the shell reads as it's. The trailing "' " means the path must end
        // exactly there.
        if (!toCheck.command().get(2).startsWith(OSASCRIPT_DO_SHELL_SCRIPT_PREFIX + "'" + adminExePathString.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "'\\\\''") + "' ")) {
            // (after a "do shell script", followed by quotes) admin is not the first command to run
            return false;
        }

        // allow everything after the literal CalnoLioAdmin executable
        return true;
    }

    private static boolean isWindowsAdminCmd(@NotNull ProcessBuilder toCheck,
                                             @SuppressWarnings("unused") @NotNull OperatingSystem os) {
        var adminExePathString = ProgramPaths.get().programDirectory.binDirectory
                .filePathOf(ProgramPaths.get().programDirectory.getCalnoLioAdminExeFileName())
                .toString();

        if (toCheck.command().size() != 3) {
            // has the wrong arguments
            return false;
        }

        if (!toCheck.command().get(0).equals(CMD_EXE)) {
            // not cmd.exe
            return false;
        }
        if (!toCheck.command().get(1).equals(CMD_SLASH_C)) {
            // not the /c switch
            return false;
        }
        // The script must start with two quotes, then the admin path, then a quote and a space.
        // That closing quote plus space stops a longer path that merely starts with the admin path
        // from matching.
        if (!toCheck.command().get(2).startsWith("\"\"" + adminExePathString + "\" ")) {
            // (after a double quote) admin is not the first command to run
            return false;
        }

        // allow everything after the literal CalnoLioAdmin executable
        return true;
    }

    private static boolean isSoftwareManager(@NotNull ProcessBuilder toCheck,
                                             @NotNull OperatingSystem os) {
        // Looked up in the program directory itself, not in its bin directory. Every non-Windows
        // system uses the name without .exe.
        var comparisonValue =
                ProgramPaths.get().programDirectory.path.filePathOf(
                        (OperatingSystem.WINDOWS == os)
                                ? WINDOWS_CALNOLIO_SOFTWARE_MANAGER_EXE
                                : LINUX_CALNOLIO_SOFTWARE_MANAGER_EXE
                ).toString();

        // Approved only when started with no arguments at all.
        if (toCheck.command().size() != 1) {
            // unknown arguments
            return false;
        }

        if (!toCheck.command().get(0).equals(comparisonValue)) {
            // not the software manager
            return false;
        }

        return true;
    }

    private static boolean isMacOpenNewInstance(@NotNull ProcessBuilder toCheck,
                                                @SuppressWarnings("unused") @NotNull OperatingSystem os) {
        // Compared against the program directory's parent's parent, as a string.
        var installDirectoryString =
                ProgramPaths.get().programDirectory.path.parent().parent().toString();

        if (toCheck.command().size() != 3) {
            // has the wrong arguments
            return false;
        }

        if (!toCheck.command().get(0).equals(MACOS_OPEN)) {
            // not open
            return false;
        }
        if (!toCheck.command().get(1).equals(installDirectoryString)) {
            // not the installation directory
            return false;
        }
        if (!toCheck.command().get(2).equals(MACOS_OPEN_SWITCH_MINUS_N)) {
            // no -n at third position
            return false;
        }

        return true;
    }

    private static boolean isCalnoLioCommand(@NotNull ProcessBuilder toCheck,
                                            @NotNull @SuppressWarnings("unused") OperatingSystem os) {
        var exePathString = ProgramPaths.get().programDirectory.binDirectory
                .filePathOf(ProgramPaths.get().programDirectory.getCalnoLioExeFileName())
                .toString();

        if (toCheck.command().size() < 2) {
            // too short
            return false;
        }
        if (!toCheck.command().get(0).equals(exePathString)) {
            // not CalnoLio
            return false;
        }

        // allow everything after the literal CalnoLio executable
        return true;
    }

    private static boolean isMacOpenWithArgs(@NotNull ProcessBuilder toCheck,
                                             @NotNull @SuppressWarnings("unused") OperatingSystem os) {
        var exePathString = ProgramPaths.get().programDirectory.binDirectory
                .filePathOf(ProgramPaths.get().programDirectory.getCalnoLioExeFileName())
                .toString();

        // At least five elements, so at least one argument follows --args.
        if (toCheck.command().size() <= 4) {
            // too short
            return false;
        }
        if (!toCheck.command().get(0).equals(MACOS_OPEN)) {
            // not open
            return false;
        }
        if (!toCheck.command().get(1).equals(exePathString)) {
            // not CalnoLio
            return false;
        }
        if (!toCheck.command().get(2).equals(MACOS_OPEN_SWITCH_MINUS_N)) {
            // no -n at third position
            return false;
        }
        if (!toCheck.command().get(3).equals(MACOS_OPEN_SWITCH_MINUS_MINUS_ARGS)) {
            // no --args at fourth position
            return false;
        }

        return true;
    }

    private static boolean isWindowsExplorerOpen(@NotNull ProcessBuilder toCheck,
                                                 @SuppressWarnings("unused") @NotNull OperatingSystem os) {
        if (toCheck.command().size() < 2) {
            // too short
            return false;
        }
        // The executable must be the bare name explorer.exe in any letter case. A full path to it
        // is rejected.
        if (!toCheck.command().get(0).toLowerCase(Locale.ROOT).equals(EXPLORER_EXE)) {
            // not explorer.exe
            return false;
        }

        // Only the start of the argument is checked, in any case; whatever follows "/open," is not
        // examined. Further arguments are allowed too.
        if (!toCheck.command().get(1).toLowerCase(Locale.ROOT).startsWith(EXPLORER_OPEN_PREFIX)) {
            // no /open switch
            return false;
        }

        // allow everything after the /open switch
        return true;
    }

    private static boolean isWindowsScCommand(@NotNull ProcessBuilder toCheck,
                                              @SuppressWarnings("unused") @NotNull OperatingSystem os) {
        if (toCheck.command().size() < 2) {
            // too short
            return false;
        }
        // Bare name only, in any case. A full path to sc.exe is rejected.
        if (!toCheck.command().get(0).toLowerCase(Locale.ROOT).equals(SC_EXE)) {
            // not sc.exe
            return false;
        }

        // The subcommand is lowercased before lookup, so SC_SUBCOMMANDS must hold only lowercase
        // entries.
        if (!SC_SUBCOMMANDS.contains(toCheck.command().get(1).toLowerCase(Locale.ROOT))) {
            // not a sc.exe subcommand we support/need
            return false;
        }

        // allow everything after the literal sc.exe subcommand
        return true;
    }

    private static boolean isLinuxLdd(@NotNull ProcessBuilder toCheck,
                                      @SuppressWarnings("unused") @NotNull OperatingSystem os) {
        if (toCheck.command().size() < 2) {
            // too short
            return false;
        }
        // Exact, case-sensitive bare name. ProcessBuilder resolves a bare name through PATH, and
        // any arguments are allowed.
        if (!toCheck.command().get(0).equals("ldd")) {
            // not ldd
            return false;
        }

        // allow everything after the literal ldd executable
        return true;
    }

    private static boolean isSystemctlAction(@NotNull ProcessBuilder toCheck,
                                             @SuppressWarnings("unused") @NotNull OperatingSystem os) {
        if (toCheck.command().size() < 2) {
            // too short
            return false;
        }
        if (!toCheck.command().get(0).equals(SYSTEMCTL)) {
            // not systemctl exe
            return false;
        }

        // allow optional "quiet"
        var offset = 1;
        // Safe to read because size is at least 2. Only one --quiet is skipped, and only directly
        // after systemctl.
        if (toCheck.command().get(offset).equals("--quiet")) {
            offset++;
        }

        // "systemctl --quiet" with nothing after it ends up here with offset 2 and is rejected.
        if (toCheck.command().size() <= offset) {
            // too short
            return false;
        }
        // Case-sensitive match. Anything after the action, such as unit names, is not examined.
        if (!SYSTEMCTL_ACTIONS.contains(toCheck.command().get(offset))) {
            // unknown action
            return false;
        }

        return true;
    }

    private static boolean isKillCommand(@NotNull ProcessBuilder toCheck,
                                         @SuppressWarnings("unused") @NotNull OperatingSystem os) {
        if (toCheck.command().size() < 2) {
            // too short
            return false;
        }
        // Any arguments to kill are approved; only the executable name is checked.
        if (!toCheck.command().get(0).equals(KILL)) {
            // not kill
            return false;
        }

        return true;
    }

    /**
     * Allows {@code /bin/sh -c <script>} where the script starts with one of the known query command prefixes.
     */
    private static boolean isShellShowCommand(@NotNull ProcessBuilder toCheck,
                                              @SuppressWarnings("unused") @NotNull OperatingSystem os) {
        // More than three elements is also accepted; only the first three are examined.
        if (toCheck.command().size() < 3) {
            // too short
            return false;
        }
        if (!toCheck.command().get(0).equals(BIN_SH)) {
            // not /bin/sh
            return false;
        }
        if (!toCheck.command().get(1).equals("-c")) {
            // not "-c" option
            return false;
        }

        // Only the start of the script is compared. The trailing space in each prefix means
        // "systemctl showx" does not match "systemctl show ".
        var hasValidSystemctlCall =
                SHOW_COMMAND_PREFIXES.stream().anyMatch(p -> toCheck.command().get(2).startsWith(p));
        if (!hasValidSystemctlCall) {
            // not a known command call
            return false;
        }

        return true;
    }
}
