/*
 * Checks external processes against an allow-list before they are launched. A ProcessBuilder's
 * argument list is offered to a chain of predicates, and the first one that accepts it makes
 * checkAllowedCommandAndParameters return the same builder; if none accepts it, an
 * IllegalStateException is thrown. The chain is built once, for the operating system reported at
 * class load. Windows, Linux and macOS each accept only their own command shapes, and every system
 * also accepts the running runtime's Java launcher. Most predicates compare the first argument
 * with an absolute path read from ProgramPaths on each call, then check fixed switches, action
 * words or string prefixes in the later arguments.
 */
package com.calnolio.program;

import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.file.DirectoryPath;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public final class ExternalCommandApprover {

  public static final String SC_EXE = "sc.exe";
  public static final String SYSTEMCTL = "systemctl";
  public static final String SYSTEMD_RUN = "systemd-run";
  public static final String KILL = "kill";
  public static final String BIN_SH = "/bin/sh";
  public static final String CMD_EXE = "cmd.exe";
  public static final String CMD_SLASH_C = "/c";
  public static final String EXPLORER_EXE = "explorer.exe";
  public static final String EXPLORER_OPEN_PREFIX = "/open,";
  public static final String WINDOWS_CALNOLIO_SOFTWARE_MANAGER_EXE    = "CalnoLioSoftwareManager.exe";
  public static final String LINUX_CALNOLIO_SOFTWARE_MANAGER_EXE      = "CalnoLioSoftwareManager";
  public static final String OSASCRIPT = "/usr/bin/osascript";
  public static final String OSASCRIPT_SWITCH_MINUS_E = "-e";
  /**
   * Only the opening part of the AppleScript string literal; the rest of the literal is checked in
   * isOsascriptCommand.
   */
  public static final String OSASCRIPT_DO_SHELL_SCRIPT_PREFIX = "do shell script \"";
  public static final String MACOS_OPEN = "open";
  public static final String MACOS_OPEN_SWITCH_MINUS_N = "-n";
  public static final String MACOS_OPEN_SWITCH_MINUS_MINUS_ARGS = "--args";

  // The following constants are needed to allow external program usage for taxonomy updates
  public static final String WINDOWS_JAVA_EXE = "java.exe";
  public static final String JAR_SWITCH = "-jar";
  // and checking for versioned taxonomy update jar files
  private static final Pattern VERSIONED_TAXONOMY_JAR_PATTERN = Pattern.compile("Eric_Taxonomy.+_32\\.jar", Pattern.CASE_INSENSITIVE);

  /**
   * The second argument is lower-cased before the lookup, so every entry here must stay lower
   * case.
   */
  private static final Set<String> SC_ACTIONS = Set.of("create", "description", "delete", "queryex",
                                                   "start", "stop", "config", "sdset", "qc");
  /**
   * Lookup is case-sensitive, unlike SC_ACTIONS.
   */
  private static final Set<String> SYSTEMCTL_ACTIONS = Set.of("enable", "disable", "start",
                                                              "stop", "restart", "daemon-reload");
  /**
   * Each prefix ends in a space, so a script equal to a bare prefix such as "systemctl show"
   * without the trailing space is rejected.
   */
  private static final List<String> SHELL_COMMAND_PREFIXES = List.of("systemctl list-unit-files ",
                                                                "ps -o pid,command -e ",
                                                                "systemctl show ");
  /**
   * Compared token by token as the exact leading sublist; the admin program must come straight
   * after the "--".
   */
  private static final List<String> SYSTEMD_RUN_PREFIX = List.of(SYSTEMD_RUN, "--scope", "--collect",
                                                                 "--quiet", "--");

  /**
   * Evaluated once, during class initialisation, so the set of predicates is fixed for the life of
   * the JVM.
   */
  @NotNull private static final List<@NotNull BiFunction<@NotNull ProcessBuilder, @NotNull OperatingSystem, Boolean>> APPROVERS = buildApprovers(OperatingSystem.get());

  private ExternalCommandApprover() {}

  /**
   * Returns the builder unchanged on the first acceptance, so the order of the list affects only
   * which predicate answers. An empty list rejects every command. Taking the list and OS as
   * parameters lets callers supply their own chain.
   */
  @NotNull
  static ProcessBuilder checkAllowed(@NotNull ProcessBuilder command, @NotNull OperatingSystem os, @NotNull List<@NotNull BiFunction<@NotNull ProcessBuilder, @NotNull OperatingSystem, Boolean>> approvers) {
    for (@NotNull BiFunction<@NotNull ProcessBuilder, @NotNull OperatingSystem, Boolean> approver : approvers) {
      if (approver.apply(command, os)) {
        return command;
      }
    }
    // The message carries the full argument list so the rejected command can be identified.
    throw new IllegalStateException("Command not allowed: " + command.command());
  }

  @NotNull
  public static ProcessBuilder checkAllowedCommandAndParameters(@NotNull ProcessBuilder command) {
    // The os argument is read again here, while APPROVERS keeps the predicates chosen at class
    // load.
    return checkAllowed(command, OperatingSystem.get(), APPROVERS);
  }

  @NotNull
  static List<@NotNull BiFunction<@NotNull ProcessBuilder, @NotNull OperatingSystem, Boolean>> buildApprovers(@NotNull OperatingSystem os) {
    final @NotNull List<@NotNull BiFunction<@NotNull ProcessBuilder, @NotNull OperatingSystem, Boolean>> result = new ArrayList<>();

    // Added for every operating system, including any value matched by none of the branches below.
    result.add(ExternalCommandApprover::isJavaHomeCommand);
    if (OperatingSystem.WINDOWS == os) {
      result.add(ExternalCommandApprover::isJavaJarCommand);
      result.add(ExternalCommandApprover::isCmdStartCommand);
      result.add(ExternalCommandApprover::isCalnoLioCommand);
      result.add(ExternalCommandApprover::isScCommand);
      result.add(ExternalCommandApprover::isExplorerCommand);
      result.add(ExternalCommandApprover::isSoftwareManagerCommand);
    } else if (OperatingSystem.LINUX == os) {
      result.add(ExternalCommandApprover::isCalnoLioAdminCommand);
      result.add(ExternalCommandApprover::isAdminCommandWithPrefix);
      result.add(ExternalCommandApprover::isCalnoLioCommand);
      result.add(ExternalCommandApprover::isLddCommand);
      result.add(ExternalCommandApprover::isSoftwareManagerCommand);
      result.add(ExternalCommandApprover::isSystemctlCommand);
      result.add(ExternalCommandApprover::isKillCommand);
      result.add(ExternalCommandApprover::isShellCommand);
    } else if (OperatingSystem.MAC_OS == os) {
      result.add(ExternalCommandApprover::isOsascriptCommand);
      result.add(ExternalCommandApprover::isMacOpenArgsCommand);
      result.add(ExternalCommandApprover::isMacOpenCommand);
    }
    // Callers get a read-only view, so the shared APPROVERS chain cannot be altered.
    return Collections.unmodifiableList(result);
  }

  /**
   * Accepts only when java.home/bin holds an executable "java" ("java.exe" on Windows). Its
   * absolute path must equal the first argument exactly, and at least one more argument is
   * required. For example, java.home "/opt/jdk" on Linux gives "/opt/jdk/bin/java".
   */
  private static boolean isJavaHomeCommand(@NotNull ProcessBuilder pb, @NotNull OperatingSystem os) {
    final Path binDir = Path.of(System.getProperty("java.home"), "bin");
    if (!binDir.toFile().isDirectory()) {
      return false;
    }
    final String suffix = OperatingSystem.WINDOWS == os ? ".exe" : "";
    final Path javaProgram = binDir.resolve("java" + suffix);
    if (!javaProgram.toFile().canExecute()) {
      return false;
    }
    final String javaProg = javaProgram.toAbsolutePath().toString();
    return (pb.command().size() >= 2) && pb.command().get(0).equals(javaProg);
  }

  /**
   * Needs at least four arguments: "java.exe" from any directory (case ignored), the exact "-jar",
   * a jar whose base name fits VERSIONED_TAXONOMY_JAR_PATTERN, and at least one more argument,
   * which is not inspected.
   */
  private static boolean isJavaJarCommand(@NotNull ProcessBuilder pb, @NotNull OperatingSystem os) {
    if (OperatingSystem.WINDOWS != os) {
      return false;
    }
    final List<String> command = pb.command();
    if (command.size() < 4) {
      return false;
    }
    if (!baseName(command.get(0)).equalsIgnoreCase(WINDOWS_JAVA_EXE)) {
      return false;
    }
    if (!command.get(1).equals(JAR_SWITCH)) {
      return false;
    }
    return VERSIONED_TAXONOMY_JAR_PATTERN.matcher(baseName(command.get(2))).matches();
  }

  @NotNull
  private static String baseName(@NotNull String name) {
    // Takes the text after the last '/' or '\', whichever comes later. "C:\jre\bin\java.exe" gives
    // "java.exe". With neither separator, both indexes are -1, so substring(0) returns the whole
    // name.
    return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
  }

  private static boolean isCalnoLioAdminCommand(@NotNull ProcessBuilder pb, @SuppressWarnings("unused") @NotNull OperatingSystem unused) {
    // Resolved on every call, so it follows the current ProgramPaths; at least one argument must
    // follow the program.
    final String calnoLioAdminProg = ProgramPaths.get().programDirectory.binDirectory.filePathOf(ProgramPaths.get().programDirectory.getCalnoLioAdminExeFileName()).toString();
    return (pb.command().size() >= 2) && pb.command().get(0).equals(calnoLioAdminProg);
  }

  // if a command is to be run within a new cgroup as a transient scope, it has to be started with systemd-run
  private static boolean isAdminCommandWithPrefix(@NotNull ProcessBuilder pb, @SuppressWarnings("unused") @NotNull OperatingSystem unused) {
    final List<String> command = pb.command();
    // The five prefix tokens, the admin program and at least one argument give a minimum of seven
    // entries.
    if (command.size() < (SYSTEMD_RUN_PREFIX.size() + 2)) {
      return false;
    }
    if (!command.subList(0, SYSTEMD_RUN_PREFIX.size()).equals(SYSTEMD_RUN_PREFIX)) {
      return false;
    }
    final String calnoLioAdminProg = ProgramPaths.get().programDirectory.binDirectory.filePathOf(ProgramPaths.get().programDirectory.getCalnoLioAdminExeFileName()).toString();
    return command.get(SYSTEMD_RUN_PREFIX.size()).equals(calnoLioAdminProg);
  }

  private static boolean isOsascriptCommand(@NotNull ProcessBuilder pb, @SuppressWarnings("unused") @NotNull OperatingSystem unused) {
    final String calnoLioAdminProg = ProgramPaths.get().programDirectory.binDirectory.filePathOf(ProgramPaths.get().programDirectory.getCalnoLioAdminExeFileName()).toString();
    // Exactly three arguments: osascript, "-e" and a single script.
    if (pb.command().size() != 3) {
      return false;
    }
    if (!pb.command().get(0).equals(OSASCRIPT)) {
      return false;
    }
    if (!pb.command().get(1).equals(OSASCRIPT_SWITCH_MINUS_E)) {
      return false;
    }
    // The quoted admin path must open the script, followed by a space. Backslashes are doubled
    // first, so the backslashes added for '"' and "'" are not doubled again. A "'" becomes '\''
    // inside the AppleScript string, which the shell reads as closing the quote, adding an escaped
    // quote and reopening.
    return pb.command().get(2).startsWith(OSASCRIPT_DO_SHELL_SCRIPT_PREFIX + "'" + calnoLioAdminProg.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "'\\\\''") + "' ");
  }

  private static boolean isCmdStartCommand(@NotNull ProcessBuilder pb, @SuppressWarnings("unused") @NotNull OperatingSystem unused) {
    final String calnoLioAdminProg = ProgramPaths.get().programDirectory.binDirectory.filePathOf(ProgramPaths.get().programDirectory.getCalnoLioAdminExeFileName()).toString();
    if (pb.command().size() != 3) {
      return false;
    }
    if (!pb.command().get(0).equals(CMD_EXE)) {
      return false;
    }
    if (!pb.command().get(1).equals(CMD_SLASH_C)) {
      return false;
    }
    // The third argument must start with two quotes, the path, a closing quote and a space, as in
    // ""C:\dir\admin.exe" arg"; the text after the space is not checked.
    return pb.command().get(2).startsWith("\"\"" + calnoLioAdminProg + "\" ");
  }

  private static boolean isSoftwareManagerCommand(@NotNull ProcessBuilder pb, @NotNull OperatingSystem os) {
    final DirectoryPath programDir = ProgramPaths.get().programDirectory.path;
    // Any system other than Windows uses the name without extension.
    final String softwareManagerExecutable = OperatingSystem.WINDOWS == os ? WINDOWS_CALNOLIO_SOFTWARE_MANAGER_EXE : LINUX_CALNOLIO_SOFTWARE_MANAGER_EXE;
    final String softwareManagerProg = programDir.filePathOf(softwareManagerExecutable).toString();
    // Exactly one argument, so the software manager is accepted only when started with no
    // parameters.
    return (pb.command().size() == 1) && (pb.command().get(0).equals(softwareManagerProg));
  }

  private static boolean isMacOpenCommand(@NotNull ProcessBuilder pb, @SuppressWarnings("unused") @NotNull OperatingSystem unused) {
    // Two directory levels above the program directory. The command must be exactly "open", that
    // path and "-n", with nothing after.
    final String calnoLioProg = ProgramPaths.get().programDirectory.path.parent().parent().toString();
    if (pb.command().size() != 3) {
      return false;
    }
    if (!pb.command().get(0).equals(MACOS_OPEN)) {
      return false;
    }
    if (!pb.command().get(1).equals(calnoLioProg)) {
      return false;
    }
    return pb.command().get(2).equals(MACOS_OPEN_SWITCH_MINUS_N);
  }

  private static boolean isCalnoLioCommand(@NotNull ProcessBuilder pb, @SuppressWarnings("unused") @NotNull OperatingSystem unused) {
    final String calnoLioProg = ProgramPaths.get().programDirectory.binDirectory.filePathOf(ProgramPaths.get().programDirectory.getCalnoLioExeFileName()).toString();
    return (pb.command().size() >= 2) && pb.command().get(0).equals(calnoLioProg);
  }

  private static boolean isMacOpenArgsCommand(@NotNull ProcessBuilder pb, @SuppressWarnings("unused") @NotNull OperatingSystem unused) {
    final String calnoLioProg = ProgramPaths.get().programDirectory.binDirectory.filePathOf(ProgramPaths.get().programDirectory.getCalnoLioExeFileName()).toString();
    // At least five arguments: "open", the program executable (the bin path here, not the
    // directory used by isMacOpenCommand), "-n", "--args" and at least one argument passed on.
    if (pb.command().size() <= 4) {
      return false;
    }
    if (!pb.command().get(0).equals(MACOS_OPEN)) {
      return false;
    }
    if (!pb.command().get(1).equals(calnoLioProg)) {
      return false;
    }
    if (!pb.command().get(2).equals(MACOS_OPEN_SWITCH_MINUS_N)) {
      return false;
    }
    return pb.command().get(3).equals(MACOS_OPEN_SWITCH_MINUS_MINUS_ARGS);
  }

  private static boolean isExplorerCommand(@NotNull ProcessBuilder pb, @SuppressWarnings("unused") @NotNull OperatingSystem unused) {
    //noinspection SimplifiableIfStatement
    if (pb.command().size() < 2) {
      return false;
    }
    // Only the bare name "explorer.exe" (case ignored) is accepted; a path in front of it fails.
    if (!pb.command().get(0).toLowerCase(Locale.ROOT).equals(EXPLORER_EXE)) {
      return false;
    }
    // "/OPEN,C:\x" passes too, because the case is ignored; arguments after the second are not
    // checked.
    return pb.command().get(1).toLowerCase(Locale.ROOT).startsWith(EXPLORER_OPEN_PREFIX);
  }

  private static boolean isScCommand(@NotNull ProcessBuilder pb, @SuppressWarnings("unused") @NotNull OperatingSystem unused) {
    //noinspection SimplifiableIfStatement
    if (pb.command().size() < 2) {
      return false;
    }
    if (!pb.command().get(0).toLowerCase(Locale.ROOT).equals(SC_EXE)) {
      return false;
    }
    // Both the program name and the action are lower-cased, so "SC.EXE Start" is accepted.
    return SC_ACTIONS.contains(pb.command().get(1).toLowerCase(Locale.ROOT));
  }

  private static boolean isLddCommand(@NotNull ProcessBuilder pb, @SuppressWarnings("unused") @NotNull OperatingSystem unused) {
    //noinspection SimplifiableIfStatement
    if (pb.command().size() < 2) {
      return false;
    }
    // Bare "ldd" with at least one argument; the arguments themselves are not inspected.
    return pb.command().get(0).equals("ldd");
  }

  private static boolean isSystemctlCommand(@NotNull ProcessBuilder pb, @SuppressWarnings("unused") @NotNull OperatingSystem unused) {
    if (pb.command().size() < 2) {
      return false;
    }
    if (!pb.command().get(0).equals(SYSTEMCTL)) {
      return false;
    }
    // An optional "--quiet" directly after "systemctl" is skipped. "systemctl --quiet restart x"
    // checks "restart" at index 2.
    int i = 1;
    if (pb.command().get(i).equals("--quiet")) {
      i++;
    }
    // Stops ["systemctl", "--quiet"] from reading past the end of the list.
    if (pb.command().size() <= i) {
      return false;
    }
    return SYSTEMCTL_ACTIONS.contains(pb.command().get(i));
  }

  private static boolean isKillCommand(@NotNull ProcessBuilder pb, @SuppressWarnings("unused") @NotNull OperatingSystem unused) {
    //noinspection SimplifiableIfStatement
    if (pb.command().size() < 2) {
      return false;
    }
    // Bare "kill" with at least one argument; signals and process ids are not inspected.
    return pb.command().get(0).equals(KILL);
  }

  private static boolean isShellCommand(@NotNull ProcessBuilder pb, @SuppressWarnings("unused") @NotNull OperatingSystem unused) {
    if (pb.command().size() < 3) {
      return false;
    }
    if (!pb.command().get(0).equals(BIN_SH)) {
      return false;
    }
    if (!pb.command().get(1).equals("-c")) {
      return false;
    }
    // Only the script at index 2 is matched against the prefixes; any arguments after it are
    // accepted unchecked.
    return SHELL_COMMAND_PREFIXES.stream().anyMatch(prefix -> pb.command().get(2).startsWith(prefix));
  }

}
